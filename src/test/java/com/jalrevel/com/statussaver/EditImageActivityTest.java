/*
 * Robolectric tests that drive EditImageActivity through its buttons and check the bitmap its
 * image view shows, the PNG files it writes to SaverStatus/Images and the intents it starts. Each
 * test makes a small solid-colour picture with TestSupport.image, opens the editor on it via
 * open(), and inspects results through shown() and assertFrame().
 */
package com.jalrevel.com.statussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest {

    /**
     * ARGB frame colours; TRANSPARENT_BLACK has alpha 0x80, so matching it in the saved PNG proves
     * transparency is kept.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    private static final int TRANSPARENT_BLACK = 0x80000000;

    private final File images = new File(Environment.getExternalStorageDirectory(), "SaverStatus/Images");

    @Before
    public void grant() {
        // Both storage permissions are held before each test starts the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void framesSavesSharesAndGoesBack() throws Exception {
        EditImageActivity editor = open(TestSupport.image("wide.png", 40, 30, Color.RED));
        assertFrame(editor, 40, 30, Color.RED);
        assertTrue(editor.findViewById(R.id.image).getHeight() > 0);
        // First tap adds a white frame of 300 pixels to the height of the wide picture only: 40x30
        // becomes 40x330.
        paint(editor);
        assertFrame(editor, 40, 330, WHITE);
        // Red at the centre (20, 165) shows the frame surrounds the picture instead of replacing
        // it.
        assertEquals(Color.RED, shown(editor).getPixel(20, 165));
        paint(editor);
        assertFrame(editor, 40, 330, BLACK);
        paint(editor);
        assertFrame(editor, 40, 330, TRANSPARENT_BLACK);

        images.mkdirs();
        editor.findViewById(R.id.save).performClick();
        assertEquals("Saved..", ShadowToast.getTextOfLatestToast());
        File[] saved = images.listFiles();
        assertEquals(1, saved.length);
        // The saved name is a number followed by the original name; stripping the name must leave
        // digits that parse and lie in 18..44.
        int prefix = Integer.parseInt(saved[0].getName().replace("wide.png", ""));
        assertTrue(prefix >= 18 && prefix <= 44);
        // The file holds what was shown at save time: 40x330 with the translucent frame kept at
        // (0, 0).
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(40, png.getWidth());
        assertEquals(330, png.getHeight());
        assertEquals(TRANSPARENT_BLACK, png.getPixel(0, 0));

        editor.findViewById(R.id.share).performClick();
        // The started activity is a chooser; the ACTION_SEND rides in its EXTRA_INTENT.
        Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        editor.findViewById(R.id.back).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void portraitAndSquarePicturesGetTheirOwnFrames() throws Exception {
        // A tall picture takes the 300 pixels on its width instead, and a square one on both
        // sides.
        EditImageActivity portrait = open(TestSupport.image("tall.png", 30, 40, Color.RED));
        paint(portrait);
        assertFrame(portrait, 330, 40, WHITE);
        assertEquals(Color.RED, shown(portrait).getPixel(165, 20));

        EditImageActivity square = open(TestSupport.image("square.png", 30, 30, Color.RED));
        paint(square);
        assertFrame(square, 330, 330, WHITE);
        assertEquals(Color.RED, shown(square).getPixel(165, 165));
    }

    @Test
    public void fourthTapLeavesThePictureAndFifthFramesWhiteAgain() throws Exception {
        EditImageActivity editor = open(TestSupport.image("wide.png", 40, 30, Color.RED));
        paint(editor);
        paint(editor);
        paint(editor);
        // Compared by identity: the fourth tap leaves this very bitmap shown, and the fifth
        // restarts the cycle with white.
        Bitmap third = shown(editor);
        paint(editor);
        assertSame(third, shown(editor));
        paint(editor);
        assertFrame(editor, 40, 330, WHITE);
    }

    @Test
    public void pickReplacesThePictureAndCancelLeavesIt() throws Exception {
        EditImageActivity editor = open(TestSupport.image("wide.png", 40, 30, Color.RED));
        File other = TestSupport.image("tall.png", 30, 40, Color.BLUE);
        editor.findViewById(R.id.pick).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(102, chooser.requestCode);
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // RESULT_OK with a file URI loads that file unframed, 30x40 blue; the next paint frames
        // the new picture.
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        assertFrame(editor, 30, 40, Color.BLUE);
        paint(editor);
        assertFrame(editor, 330, 40, WHITE);

        editor.findViewById(R.id.pick).performClick();
        // Taken before any result arrives, so a cancel and a URI to a nonexistent file must both
        // leave this exact object shown.
        Bitmap before = shown(editor);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertSame(before, shown(editor));

        editor.findViewById(R.id.pick).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(other.getParent(), "missing.png"))));
        assertSame(before, shown(editor));
    }

    @Test
    public void saveCreatesTheMissingFolder() throws Exception {
        // No mkdirs here, so save must create the folder; height 30 shows an unpainted picture is
        // stored unframed.
        EditImageActivity editor = open(TestSupport.image("wide.png", 40, 30, Color.RED));
        editor.findViewById(R.id.save).performClick();
        File[] saved = images.listFiles();
        assertEquals(1, saved.length);
        assertEquals(30, BitmapFactory.decodeFile(saved[0].getPath()).getHeight());
    }

    @Test
    public void saveWhereNoFolderCanBeMadeAndShareWithoutTheMediaStoreSaySo() throws Exception {
        EditImageActivity editor = open(TestSupport.image("wide.png", 40, 30, Color.RED));
        // A regular file at the folder's path makes the folder impossible to create, so saving
        // fails.
        images.getParentFile().mkdirs();
        Files.write(images.toPath(), new byte[0]);
        editor.findViewById(R.id.save).performClick();
        assertEquals("Not saved", ShadowToast.getTextOfLatestToast());

        TestSupport.mediaStoreRefuses();
        editor.findViewById(R.id.share).performClick();
        assertEquals("Not shared", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    private static EditImageActivity open(File image) {
        Intent intent = new Intent("android.intent.action.EditImageActivityPOP")
                .putExtra("IMAGE", image.getPath()).putExtra("NAME", image.getName());
        // setup() runs the activity through create, start and resume, so views are laid out when
        // the tests read them.
        return Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
    }

    private static void paint(EditImageActivity editor) {
        editor.findViewById(R.id.paint).performClick();
    }

    private static Bitmap shown(EditImageActivity editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    /**
     * The corner pixel is frame colour when a frame is drawn and the picture's own colour
     * otherwise.
     */
    private static void assertFrame(EditImageActivity editor, int width, int height, int edge) {
        Bitmap bitmap = shown(editor);
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        assertEquals(edge, bitmap.getPixel(0, 0));
    }
}
