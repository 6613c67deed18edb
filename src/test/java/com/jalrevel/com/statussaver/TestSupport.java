package com.jalrevel.com.statussaver;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.karumi.dexter.DexterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: status files and waiting for the app's background work. */
class TestSupport {

    static File statuses() throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        folder.mkdirs();
        setUpNativeGraphics();
        return folder;
    }

    /**
     * Robolectric's native graphics set up their JNI constants on the first decode from a file
     * descriptor. When that first decode ran on a Glide thread (a video's thumbnail), the process
     * now and then aborted ("Class not found: java/nio/FloatBuffer"); one such decode here, on the
     * test's thread, sets them up first.
     */
    private static void setUpNativeGraphics() throws IOException {
        File png = File.createTempFile("pixel", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileInputStream in = new FileInputStream(png)) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        }
    }

    /** Writes a one-colour PNG of the given size into the statuses folder. */
    static File image(String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(statuses(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Makes writes to the given file fail as on a full storage: it becomes a link to /dev/full. */
    static void full(File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.createSymbolicLink(file.toPath(), Paths.get("/dev/full"));
    }

    /** Makes every media store insert give no row, so that MediaStore's insertImage gives null. */
    static void mediaStoreRefuses() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return null;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** Runs the main looper, letting background threads post to it, until done or 10 s pass. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the permission request that Dexter started with a denial. */
    static void deny(Intent dexterIntent, String permission) throws InterruptedException {
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, dexterIntent).setup().get();
        dexter.onRequestPermissionsResult(42, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        idleUntil(() -> true);
    }

    /** Starts the home screen, shows the page of the given fragment type and returns its view. */
    static View page(Class<? extends Fragment> type, int position) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(position == 0 ? R.id.home_image : R.id.home_vids).performClick();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Does what a pull on the list does: the layout starts refreshing and tells its listener. */
    static void pullToRefresh(View page) {
        SwipeRefreshLayout swiper = page.findViewById(R.id.swiper);
        swiper.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swiper, "mListener").onRefresh();
    }

    /** The class name of the activity that an intent the app sends resolves to. */
    static String resolve(Intent intent) {
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }
}
