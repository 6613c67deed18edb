package com.jalrevel.com.statussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void tabsSwitchPagesAndBackGoesToImagesThenHome() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        TextView images = activity.findViewById(R.id.home_image);
        TextView videos = activity.findViewById(R.id.home_vids);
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
        shadowOf(activity).clearNextStartedActivities();
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
