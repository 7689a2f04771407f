/*
 * Starts the real activity and checks that it has an action bar and five tabs. Each tab is then
 * selected in turn, the looper is idled, and the test checks the tab's title, the pager's
 * position, and that the one resumed fragment is the expected screen with a visible view. That
 * check relies on the pager resuming only the current page's fragment.
 */
package com.elbevan.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import androidx.fragment.app.Fragment;

import com.elbevan.countdown.ui.main.HelpFragment;
import com.elbevan.countdown.ui.main.PlayFragment;
import com.elbevan.countdown.ui.main.RecordsFragment;
import com.elbevan.countdown.ui.main.SettingsFragment;
import com.elbevan.countdown.ui.main.SolveFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithToolbarAndFiveTabsThatEachShowTheirScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.getSupportActionBar());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = {"Play", "Solve", "Stats", "Settings", "Help"};
        Class<?>[] screens = {PlayFragment.class, SolveFragment.class, RecordsFragment.class,
                SettingsFragment.class, HelpFragment.class};
        // Must match the length of MainActivity's TAB_TITLES.
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            tabs.getTabAt(i).select();
            // Runs the pager's pending fragment transactions so the new page is resumed before the
            // checks.
            ShadowLooper.idleMainLooper();
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertEquals(i, activity.getViewPager().getCurrentItem());
            // findFirst is enough because the neighbouring pages the pager keeps are started but
            // not resumed.
            Fragment shown = activity.getSupportFragmentManager().getFragments().stream()
                    .filter(Fragment::isResumed).findFirst().get();
            assertEquals(screens[i], shown.getClass());
            assertTrue(shown.getView().isShown());
        }
    }
}
