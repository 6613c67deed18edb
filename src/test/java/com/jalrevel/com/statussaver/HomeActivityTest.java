/*
 * Robolectric tests for HomeActivity: switching between its two pager tabs, back navigation, the
 * share button's chooser on current and older API levels, and the update check. The update tests
 * serve a properties text from a local VersionServer, route the activity's Volley request there
 * through a rewriting HurlStack, and wait for the "update" log before asserting which dialog, if
 * any, appeared.
 */
package com.jalrevel.com.statussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import versionserver.VersionServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void tabsSwitchPagesAndBackGoesToImagesThenHome() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        TextView images = activity.findViewById(R.id.home_image);
        TextView videos = activity.findViewById(R.id.home_vids);
        // Tab labels show appColor3 when their page is selected and appColorWhite otherwise.
        int active = ContextCompat.getColor(activity, R.color.appColor3);
        int inactive = ContextCompat.getColor(activity, R.color.appColorWhite);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        videos.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(active, videos.getCurrentTextColor());
        assertEquals(inactive, images.getCurrentTextColor());

        images.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(active, images.getCurrentTextColor());
        assertEquals(inactive, videos.getCurrentTextColor());

        videos.performClick();
        // Cleared so the null check below sees only what the back press itself started.
        shadowOf(activity).clearNextStartedActivities();
        // Back on the videos page returns to images without starting anything; a second back then
        // launches the home screen.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void fabSharesTheStoreLinkAsText() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.fab).performClick();
        Intent send = sharedIntent(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/*", send.getType());
        // EXTRA_TEXT must carry the app's store page link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.jalrevel.com.statussaver"));
    }

    @Test
    public void fabBelowApi28SendsTheAdvertImageWithTheLink() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent send = fabBelowApi28(activity);
        // Below API 28 the share carries the advert image as a content: stream alongside the link.
        assertEquals("image/*", send.getType());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.jalrevel.com.statussaver"));

        // Once TestSupport.mediaStoreRefuses is in effect, the older path falls back to a
        // text-only share that still has the link and no stream.
        TestSupport.mediaStoreRefuses();
        send = fabBelowApi28(activity);
        assertEquals("text/*", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.jalrevel.com.statussaver"));
    }

    private static Intent fabBelowApi28(HomeActivity activity) {
        // SDK_INT is lowered to 27 only for the click and put back to 35 in finally, so a failing
        // click cannot leave the static field changed for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            activity.findViewById(R.id.fab).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        return sharedIntent(activity);
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() throws Exception {
        HomeActivity activity = checkUpdateAgainst("Saver=2.5\n");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog text embeds the served version, 2.5.
        assertEquals("New Version 2.5 is out now.", ((TextView) dialog.findViewById(R.id.version)).getText().toString());
        dialog.findViewById(R.id.later).performClick();
        assertFalse(dialog.isShowing());

        // Cleared so idleUntil waits for the second check's own "update" log rather than returning
        // on the first one's.
        ShadowLog.clear();
        checkUpdateAgainst("Saver=2.5\n", activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.update).performClick();
        // The update button starts an activity whose data is a market: details URI.
        assertEquals(Uri.parse("market://details?id=com.jalrevel.com.whatsappstatussaver"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void installedVersionOrUnknownAppShowsNoDialog() throws Exception {
        // A served 1.0 and an entry under a key other than Saver both end the check without any
        // dialog.
        checkUpdateAgainst("Saver=1.0\n");
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLog.clear();
        checkUpdateAgainst("Other=3.0\n");
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLog.clear();
        // An activity already paused, stopped and destroyed must also show no dialog when a newer
        // version arrives.
        checkUpdateAgainst("Saver=2.5\n", Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy().get());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static Intent sharedIntent(HomeActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static HomeActivity checkUpdateAgainst(String versions) throws Exception {
        return checkUpdateAgainst(versions, Robolectric.buildActivity(HomeActivity.class).setup().get());
    }

    /** Runs checkUpdate with the version server stand-in in place of updates.example. */
    private static HomeActivity checkUpdateAgainst(String versions, HomeActivity activity) throws Exception {
        // The properties text is written to a temp file that VersionServer serves.
        File file = File.createTempFile("versions", ".properties");
        Files.write(file.toPath(), versions.getBytes("UTF-8"));
        VersionServer server = new VersionServer(file.getPath());
        try {
            String local = "http://127.0.0.1:" + server.getPort();
            // HurlStack's URL rewriter swaps the update host prefix for the loopback base URL, so
            // the request reaches the local server over plain HTTP while the rest of the URL
            // stays.
            activity.checkUpdate(Volley.newRequestQueue(activity,
                    new HurlStack(url -> url.replace("https://updates.example", local))));
            // LoaderClass logs under "update" once it has compared the versions.
            TestSupport.idleUntil(() -> !ShadowLog.getLogsForTag("update").isEmpty());
        } finally {
            // Stopped in finally so the port is released even if the check or the wait throws.
            server.stop();
        }
        return activity;
    }
}
