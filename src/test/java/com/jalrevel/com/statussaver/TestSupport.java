package com.jalrevel.com.statussaver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.karumi.dexter.DexterActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: status files and waiting for the app's background work. */
class TestSupport {

    static File statuses() {
        File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        folder.mkdirs();
        return folder;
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
}
