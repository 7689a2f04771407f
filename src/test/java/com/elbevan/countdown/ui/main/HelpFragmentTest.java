/*
 * Walks the help tab's tutorial in Robolectric: each tap of the tutorial button moves to the next
 * image, the last tap switches to the play tab, and leaving the tab partway through resets the
 * tutorial. Each image is identified by the resource id its drawable was created from.
 */
package com.elbevan.countdown.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.widget.Button;
import android.widget.ImageView;

import com.elbevan.countdown.AppTest;
import com.elbevan.countdown.R;

import org.junit.Test;

public class HelpFragmentTest extends AppTest {

    @Test
    public void tutorialStepsThroughItsImagesThenGoesToPlayAndResetsOnLeaving() {
        promptsSeen();
        start();
        selectTab(4);
        assertTrue(text(view(HelpFragment.class, R.id.helpTextView)).contains("App version 1.23"));
        ImageView image = view(HelpFragment.class, R.id.tutorialImageView);
        Button button = view(HelpFragment.class, R.id.tutorialButton);
        // Until the tutorial is started, the image stays hidden.
        assertFalse(image.isShown());

        click(button);
        assertEquals(R.drawable.tutorial0, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("Next", text(button));
        click(button);
        assertEquals(R.drawable.tutorial1, shadowOf(image.getDrawable()).getCreatedFromResId());
        click(button);
        // From the third step the picture is an AnimationDrawable set as the view's background
        // rather than its drawable, so the check reads getBackground and expects the animation to
        // be running.
        assertEquals(R.drawable.tutorial2animations, shadowOf(image.getBackground()).getCreatedFromResId());
        assertTrue(((AnimationDrawable) image.getBackground()).isRunning());
        click(button);
        assertEquals(R.drawable.tutorial3animations, shadowOf(image.getBackground()).getCreatedFromResId());
        assertEquals("Play!", text(button));
        click(button);
        assertEquals(0, activity.getViewPager().getCurrentItem());

        // The tutorial is restarted and then the tab is left mid-way, which must put the button
        // back to "Tutorial" and hide the image.
        selectTab(4);
        click(button);
        selectTab(2);
        assertEquals("Tutorial", text(button));
        assertFalse(image.isShown());
    }
}
