/*
 * Robolectric tests for the image statuses page and the viewer it opens.
 * TestSupport.page(ImageFragment.class, 0) gives the page view over a statuses folder filled with
 * TestSupport.image files; results arrive later, so each check first waits with idleUntil for the
 * grid or view holders to reach the expected state. The tests cover listing and refresh, the
 * empty-page notice, long-press selection with multi-share, and the viewer's save, share, edit and
 * back actions including their failure toasts.
 */
package com.jalrevel.com.statussaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import FragmentPackage.ImageFragment;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    @Test
    public void gridListsTheImagesAndRefreshReloads() throws Exception {
        TestSupport.image("a.png", 40, 30, Color.RED);
        TestSupport.image("b.png", 30, 40, Color.BLUE);
        // A video and a .nomedia file beside the two pictures must not be listed: the grid counts
        // only the 2 images.
        Files.write(new File(TestSupport.statuses(), "clip.mp4").toPath(), new byte[16]);
        Files.write(new File(TestSupport.statuses(), ".nomedia").toPath(), new byte[0]);
        View page = TestSupport.page(ImageFragment.class, 0);
        RecyclerView grid = page.findViewById(R.id.recyclerView);
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(2, grid.getAdapter().getItemCount());
        // With items present the available notice stays GONE.
        assertEquals(View.GONE, page.findViewById(R.id.available).getVisibility());

        TestSupport.image("c.png", 30, 30, Color.GREEN);
        // A picture added after loading appears only after pulling to refresh, taking the count to
        // 3.
        TestSupport.pullToRefresh(page);
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void noFolderOrNoImageShowsAvailable() throws Exception {
        // No statuses folder at all: the available notice shows.
        View page = TestSupport.page(ImageFragment.class, 0);
        TestSupport.idleUntil(() -> page.findViewById(R.id.available).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.available).getVisibility());

        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.getParentFile().mkdirs();
        // An empty regular file where the statuses folder should be cannot be listed, and the page
        // still shows the notice instead of failing.
        Files.write(statuses.toPath(), new byte[0]);
        View unreadable = TestSupport.page(ImageFragment.class, 0);
        TestSupport.idleUntil(() -> unreadable.findViewById(R.id.available).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, unreadable.findViewById(R.id.available).getVisibility());
        // Removed so the folder can be made at that path for the next case.
        statuses.delete();

        // A folder holding only a video also counts as empty: notice shown and 0 items.
        Files.write(new File(TestSupport.statuses(), "clip.mp4").toPath(), new byte[16]);
        View second = TestSupport.page(ImageFragment.class, 0);
        TestSupport.idleUntil(() -> second.findViewById(R.id.available).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, second.findViewById(R.id.available).getVisibility());
        assertEquals(0, ((RecyclerView) second.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void longPressSelectsImagesAndSendSharesTheCheckedOnes() throws Exception {
        TestSupport.image("a.png", 40, 30, Color.RED);
        TestSupport.image("b.png", 30, 40, Color.BLUE);
        View page = TestSupport.page(ImageFragment.class, 0);
        RecyclerView grid = page.findViewById(R.id.recyclerView);
        TestSupport.idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        // A long press on one item enters selection mode: other items show their check button too,
        // and the send and edit bars appear.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        TestSupport.idleUntil(() -> checkOf(grid, 1) != null && checkOf(grid, 1).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.send).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.editBar).getVisibility());

        // Clicks toggle rather than only check: tapping 0, 1, then 0 again leaves only item 1
        // checked.
        checkOf(grid, 0).performClick();
        checkOf(grid, 1).performClick();
        checkOf(grid, 0).performClick();
        assertFalse(checkOf(grid, 0).isChecked());
        assertTrue(checkOf(grid, 1).isChecked());
        // Only the checked image is sent, as one content: URI.
        ArrayList<Uri> streams = send(page);
        assertEquals(1, streams.size());
        assertEquals("content", streams.get(0).getScheme());
        // Sending clears the checks, which the rebound holder shows a little later.
        TestSupport.idleUntil(() -> checkOf(grid, 1) != null && !checkOf(grid, 1).isChecked());
        assertFalse(checkOf(grid, 1).isChecked());

        // Send with nothing checked answers with a toast.
        page.findViewById(R.id.send).performClick();
        assertEquals("Select More than 1 image", ShadowToast.getTextOfLatestToast());

        checkOf(grid, 0).performClick();
        checkOf(grid, 1).performClick();
        // A checked file deleted before sending is left out, so two checks yield one stream.
        new File(TestSupport.statuses(), "a.png").delete();
        assertEquals(1, send(page).size());

        // Cancel leaves selection mode: check buttons and send go back to GONE.
        page.findViewById(R.id.cancel).performClick();
        TestSupport.idleUntil(() -> checkOf(grid, 0) != null && checkOf(grid, 0).getVisibility() == View.GONE);
        assertEquals(View.GONE, checkOf(grid, 0).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.send).getVisibility());

        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        TestSupport.idleUntil(() -> checkOf(grid, 0) != null && checkOf(grid, 0).getVisibility() == View.VISIBLE);
        checkOf(grid, 0).performClick();
        // Pulling to refresh also ends selection mode, hiding the check buttons and send.
        TestSupport.pullToRefresh(page);
        TestSupport.idleUntil(() -> checkOf(grid, 0) != null && checkOf(grid, 0).getVisibility() == View.GONE);
        assertEquals(View.GONE, page.findViewById(R.id.send).getVisibility());
    }

    @Test
    public void tapOpensTheViewerWhichSavesSharesAndEdits() throws Exception {
        TestSupport.image("a.png", 40, 30, Color.RED);
        TestSupport.image("b.png", 30, 40, Color.BLUE);
        View page = TestSupport.page(ImageFragment.class, 0);
        RecyclerView grid = page.findViewById(R.id.recyclerView);
        TestSupport.idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        // Position 1, not 0, so the viewer's first visible item proves it scrolled to the tapped
        // one rather than starting at the top.
        int tapped = 1;
        grid.findViewHolderForAdapterPosition(tapped).itemView.performClick();
        Intent open = shadowOf((Activity) page.getContext()).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), TestSupport.resolve(open));
        // The file name comes from the NAME extra, so the test does not depend on the grid's sort
        // order.
        String name = open.getStringExtra("NAME");
        File status = new File(TestSupport.statuses(), name);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The viewer is started with the very intent the grid produced, after write permission is
        // granted so save proceeds.
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, open).setup().get();
        RecyclerView list = viewer.findViewById(R.id.imageRecycler);
        assertTrue(list.getHeight() > 0);
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(tapped) != null);
        // The viewer lists both images, not just the tapped one.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(tapped, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        View row = list.findViewHolderForAdapterPosition(tapped).itemView;

        row.findViewById(R.id.save).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "SaverStatus/Images/" + name);
        // Save finishes later, so the check waits for the toast, then compares the copy byte for
        // byte with the status file.
        TestSupport.idleUntil(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(status.toPath()), Files.readAllBytes(saved.toPath()));

        row.findViewById(R.id.share).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // Edit forwards the status path as IMAGE and its name as NAME, the extras
        // EditImageActivity reads.
        row.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), TestSupport.resolve(edit));
        assertEquals(status.getPath(), edit.getStringExtra("IMAGE"));
        assertEquals(name, edit.getStringExtra("NAME"));

        viewer.findViewById(R.id.back).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void viewerSaveWithPermissionDeniedSaysSo() throws Exception {
        ImageViewerActivity viewer = viewer(TestSupport.image("a.png", 40, 30, Color.RED));
        // With a rationale to show and the request denied through the started permission activity,
        // save ends in a toast and writes nothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        row(viewer).findViewById(R.id.save).performClick();
        TestSupport.deny(shadowOf(viewer).getNextStartedActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SaverStatus/Images/a.png").exists());
    }

    @Test
    public void viewerSaveOnAFullStorageAndShareOfARemovedFileSaySo() throws Exception {
        File a = TestSupport.image("a.png", 40, 30, Color.RED);
        // The target copy is marked with TestSupport.full before the viewer opens; save must then
        // report the failure and leave no dialog showing.
        TestSupport.full(new File(Environment.getExternalStorageDirectory(), "SaverStatus/Images/a.png"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageViewerActivity viewer = viewer(a);

        row(viewer).findViewById(R.id.save).performClick();
        TestSupport.idleUntil(() -> "Not saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Deleting the source makes share report the failure and start no chooser.
        a.delete();
        row(viewer).findViewById(R.id.share).performClick();
        assertEquals("Not shared", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    /** Opens the viewer on one status, as the grid does, and waits for its row. */
    private static ImageViewerActivity viewer(File image) throws InterruptedException {
        // One status in a list of Object; as an ArrayList it is Serializable, so putExtra stores
        // it under LIST, and POS 0 selects it.
        WhatsappStatus status = new WhatsappStatus();
        status.setPath(image.getPath());
        status.setName(image.getName());
        ArrayList<Object> statuses = new ArrayList<>();
        statuses.add(status);
        Intent open = new Intent("android.intent.action.ImageViewerActivityPOP")
                .putExtra("POS", 0).putExtra("LIST", statuses);
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, open).setup().get();
        // Waits until the adapter has bound row 0, since it appears only after layout.
        TestSupport.idleUntil(() -> row(viewer) != null);
        return viewer;
    }

    private static View row(ImageViewerActivity viewer) {
        RecyclerView.ViewHolder holder = ((RecyclerView) viewer.findViewById(R.id.imageRecycler)).findViewHolderForAdapterPosition(0);
        // Null until row 0 is bound, so callers can poll it.
        return holder == null ? null : holder.itemView;
    }

    private static RadioButton checkOf(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        // Null when the item has no bound holder, for example when it is not laid out yet.
        return holder == null ? null : holder.itemView.findViewById(R.id.check);
    }

    /** Taps Send and returns the streams of the ACTION_SEND_MULTIPLE that the chooser carries. */
    private static ArrayList<Uri> send(View page) {
        page.findViewById(R.id.send).performClick();
        // The chooser's EXTRA_INTENT holds the multi-stream send.
        Intent send = shadowOf((Activity) page.getContext()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }
}
