/*
 * Tests the videos page and the video player against files written into the statuses folder. The
 * list tests reach the page through TestSupport.page and wait with idleUntil, because the listing
 * loads off the main thread. The player tests build VideoViewerActivity directly with the extras a
 * list row sends, then click save, share and back. The save outcome is shown by toast text;
 * whether Dexter asks for permission depends on whether WRITE_EXTERNAL_STORAGE was granted before
 * the click.
 */
package com.jalrevel.com.statussaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import FragmentPackage.VidsFragment;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    @Test
    public void listShowsTheVideosEachOpensThePlayerAndRefreshReloads() throws Exception {
        video("a.mp4");
        video("b.3gp");
        // A PNG among the videos: the count of 2 below shows that the page lists only the video
        // files.
        TestSupport.image("c.png", 30, 30, Color.RED);
        View page = TestSupport.page(VidsFragment.class, 1);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Waits until the second row is bound, which means the background load has filled the
        // adapter.
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, list.getAdapter().getItemCount());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
            // The row itself, its thumbnail and its play button must each open the player.
            for (View tap : new View[]{row, row.findViewById(R.id.video), row.findViewById(R.id.play)}) {
                tap.performClick();
                // getNextStartedActivity removes the intent it returns, so each click is checked
                // on its own start.
                Intent open = shadowOf((Activity) page.getContext()).getNextStartedActivity();
                assertEquals(VideoViewerActivity.class.getName(), TestSupport.resolve(open));
                String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
                assertEquals(name, open.getStringExtra("NAME"));
                // The player gets the full path under the statuses folder in "IMAGE" and the bare
                // file name in "NAME".
                assertEquals(new File(TestSupport.statuses(), name).getPath(), open.getStringExtra("IMAGE"));
            }
        }
        // Compared as a set, so the test does not depend on the order in which the rows come.
        assertEquals(new HashSet<>(Arrays.asList("a.mp4", "b.3gp")), names);

        // The new file shows only after the refresh, which reloads the folder and makes it 3 rows.
        video("d.mp4");
        TestSupport.pullToRefresh(page);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void noFolderOrNoVideoShowsAvailable() throws Exception {
        // No status file has been written yet, so the statuses folder does not exist when this
        // page loads.
        View page = TestSupport.page(VidsFragment.class, 1);
        TestSupport.idleUntil(() -> page.findViewById(R.id.available).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.available).getVisibility());

        TestSupport.image("c.png", 30, 30, Color.RED);
        // A new home screen, so the page loads again, now with a folder that holds only an image.
        View second = TestSupport.page(VidsFragment.class, 1);
        TestSupport.idleUntil(() -> second.findViewById(R.id.available).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, second.findViewById(R.id.available).getVisibility());
        assertEquals(0, ((RecyclerView) second.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void playerPlaysSavesSharesAndGoesBack() throws Exception {
        File video = video("a.mp4");
        // Granted before the click, so save goes straight to copying without starting Dexter's
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoViewerActivity player = open(video);
        // A non-zero height means the layout gave the video view room on screen.
        assertTrue(player.findViewById(R.id.video).getHeight() > 0);
        ShadowVideoView shadowVideo = shadowOf((VideoView) player.findViewById(R.id.video));
        assertEquals(video.getPath(), shadowVideo.getVideoPath());
        // Opening the player sets the path and starts playback without any click.
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());

        player.findViewById(R.id.save).performClick();
        // The copy completes in the background, so the test waits for its toast.
        TestSupport.idleUntil(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        File saved = new File(Environment.getExternalStorageDirectory(), "SaverStatus/Videos/a.mp4");
        // The saved copy under SaverStatus/Videos keeps the status file's name and all its bytes.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(saved.toPath()));

        player.findViewById(R.id.share).performClick();
        // The started activity is a chooser; the send intent travels inside it as EXTRA_INTENT.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(FileProvider.getUriForFile(player, player.getPackageName(), video),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The stream is a FileProvider URI whose authority is the package name, not a file path.
        assertEquals(player.getPackageName(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        player.findViewById(R.id.back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerSaveWithPermissionDeniedSaysSo() throws Exception {
        VideoViewerActivity player = open(video("a.mp4"));
        // No permission is granted in this test, so clicking save makes Dexter start its own
        // activity, whose intent deny() then answers.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        player.findViewById(R.id.save).performClick();
        TestSupport.deny(shadowOf(player).getNextStartedActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        // After the denial no copy exists in SaverStatus/Videos.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SaverStatus/Videos/a.mp4").exists());
    }

    @Test
    public void playerSaveOnAFullStorageSaysSo() throws Exception {
        File video = video("a.mp4");
        // The target is made a link to /dev/full before the save, so the write itself fails.
        TestSupport.full(new File(Environment.getExternalStorageDirectory(), "SaverStatus/Videos/a.mp4"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(video).findViewById(R.id.save).performClick();
        TestSupport.idleUntil(() -> "Not saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Not saved", ShadowToast.getTextOfLatestToast());
        // After the failure the dialog shown while saving is no longer on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static File video(String name) throws Exception {
        File file = new File(TestSupport.statuses(), name);
        // The content is short text, not a real video, so the list and the player never need a
        // file they can decode.
        Files.write(file.toPath(), ("video " + name).getBytes("UTF-8"));
        return file;
    }

    private static VideoViewerActivity open(File video) {
        Intent intent = new Intent("android.intent.action.VideoViewerActivityPOP")
                .putExtra("IMAGE", video.getPath()).putExtra("NAME", video.getName());
        return Robolectric.buildActivity(VideoViewerActivity.class, intent).setup().get();
    }
}
