/*
 * Pumps the main looper in fixed steps and saves a picture of the screen; nothing is asserted. The
 * status files are copied before the activity is built, so its first load already sees them.
 */
package com.jalrevel.com.statussaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The app's start under Robolectric, its host here (not one of the tests): copies the files of the
 * folder named by -Dstatuses into the statuses folder, starts the launcher activity, lets the
 * pages load and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        File statuses = TestSupport.statuses();
        // The property must name an existing folder; if it is missing or not a folder, the loop
        // throws NullPointerException.
        for (File file : new File(System.getProperty("statuses")).listFiles()) {
            // Copying without a replace option throws if a file of that name is already in the
            // statuses folder.
            Files.copy(file.toPath(), new File(statuses, file.getName()).toPath());
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is taken from the manifest's launch intent rather than named here,
        // and is built with that intent.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // 30 rounds of 100 ms looper time plus 50 ms real sleep: 3 s of simulated time, about 1.5
        // s of wall time, for background loads to post their results.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size as laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
