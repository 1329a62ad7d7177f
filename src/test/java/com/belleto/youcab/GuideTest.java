/*
 * Starts the guide screen on a clean install and checks that its pager holds four pages with a dot
 * indicator and that page one has no start button. It then jumps to the last page and clicks the
 * start button there. That click must open MainActivity, finish the guide and store guide version
 * 1. A second launch then goes straight to MainActivity, so the pages show only once.
 */
package com.belleto.youcab;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideTest extends AppTestBase {

    @Test
    public void firstStartShowsFourPagesAndTheLastOpensTheMapOnce() {
        StartActivity guide = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vf_banner);
        assertEquals(4, pager.getAdapter().getCount());
        assertNotNull(((CirclePageIndicator) guide.findViewById(R.id.dot_layout)));
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.btn_start).getVisibility());

        // The jump is made without smooth scrolling so the last page is laid out at once; the
        // pager keeps neighbouring pages as children, so the loop below keeps whichever child has
        // its start button visible.
        pager.setCurrentItem(3, false);
        waitFor(() -> pager.getChildCount() > 0);
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.btn_start).getVisibility() == View.VISIBLE) {
                last = pager.getChildAt(i);
            }
        }
        last.findViewById(R.id.btn_start).performClick();

        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertEquals(1, AppPrefs.getInstance().getShowGuidePageVersion());

        // With version 1 now stored, this fresh StartActivity skips the pages and forwards
        // immediately.
        StartActivity later = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }
}
