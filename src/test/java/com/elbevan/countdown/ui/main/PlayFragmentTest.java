/*
 * Plays the numbers game in the play tab through the shared AppTest helpers. It covers dealing
 * numbers and a target, combining numbers step by step, and undoing steps. It also covers ending a
 * game by reaching the target, by asking for the solution or by running out of time, and the
 * results and ranks each ending saves. The game state lives in the play tab's views and in the
 * preferences the tests seed before start(), so every test sets preferences first and then starts
 * the activity.
 */
package com.elbevan.countdown.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elbevan.countdown.AppTest;
import com.elbevan.countdown.R;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlayFragmentTest extends AppTest {

    /**
     * Tab 1 is the solve tab. The tests expect it to be disabled while a timed game runs.
     */
    private boolean solveTabEnabled() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        return tabs.getTabAt(1).view.isEnabled();
    }

    /**
     * A single ACTION_DOWN is fed straight to the pager. Whether the pager consumes it shows
     * whether swiping between tabs is allowed: false while the clock runs.
     */
    private boolean swipes() {
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 10, 10, 0);
        return activity.getViewPager().onTouchEvent(down);
    }

    /**
     * Parses every number button's label as an int, so it only works while all six buttons show a
     * number. After a division step one button's label is "", and Integer.valueOf would then
     * throw.
     */
    private List<Integer> numbers() {
        List<Integer> numbers = new ArrayList<>();
        for (Button b : numberButtons()) {
            numbers.add(Integer.valueOf(text(b)));
        }
        return numbers;
    }

    @Test
    public void soloGameDealsNumbersAndATargetAndLocksTheTabsWhileTheClockRuns() {
        promptsSeen();
        start();
        ((Slider) play(R.id.numBigsSlider)).setValue(3);
        assertTrue(swipes());
        click(play(R.id.startButton));

        List<Integer> numbers = numbers();
        // With three bigs chosen, the first three buttons hold the bigs. Dropping anything that is
        // not 25, 50, 75 or 100 and then counting distinct values checks that they are three
        // different bigs.
        List<Integer> bigs = new ArrayList<>(numbers.subList(0, 3));
        bigs.removeIf(n -> !List.of(25, 50, 75, 100).contains(n));
        assertEquals(3, new HashSet<>(bigs).size());
        for (int small : numbers.subList(3, 6)) {
            assertTrue(small >= 1 && small <= 10);
        }
        assertTrue(target() >= 101 && target() <= 999);
        assertEquals("30", text(play(R.id.countdownTextView)));
        assertFalse(solveTabEnabled());
        assertFalse(swipes());
        assertEquals(3, prefs().getInt(key(R.string.numBigsKey), 0));

        // Ten seconds off the 30-second clock leaves "20". Pressing the solve button then ends the
        // game and unlocks both the tab and swiping.
        pass(10);
        assertEquals("20", text(play(R.id.countdownTextView)));
        click(play(R.id.solvePlayButton));
        assertTrue(solveTabEnabled());
        assertTrue(swipes());
    }

    @Test
    public void stepsCombineTwoNumbersOnlyDivideExactlyAndUndo() {
        promptsSeen();
        start();
        int[] inexact = null;
        int[] exact = null;
        // New games are dealt until the six numbers hold an ordered pair that does not divide
        // evenly (for example 25 and 4) and one that does (for example 25 and 5). Both kinds of
        // division are needed below.
        while (inexact == null || exact == null) {
            click(play(R.id.startButton));
            List<Integer> n = numbers();
            inexact = exact = null;
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 6; j++) {
                    if (i != j && n.get(i) % n.get(j) != 0) inexact = new int[]{i, j};
                    if (i != j && n.get(i) % n.get(j) == 0) exact = new int[]{i, j};
                }
            }
        }
        Button[] buttons = numberButtons();
        List<Integer> n = numbers();

        // An inexact division is refused, so all six numbers are unchanged. The Undo that follows
        // only clears the pending selection.
        step(inexact[0], '/', inexact[1]);
        assertEquals(n, numbers());
        click(play(R.id.undoButton));

        // An exact division empties and disables the first operand's button and writes the
        // quotient into the second's. For example, 50 / 10 leaves "5" on the second button.
        step(exact[0], '/', exact[1]);
        assertEquals("", text(buttons[exact[0]]));
        assertFalse(buttons[exact[0]].isEnabled());
        assertEquals(String.valueOf(n.get(exact[0]) / n.get(exact[1])), text(buttons[exact[1]]));

        // With a selection in progress, Undo only clears the selection.
        click(buttons[exact[1]]);
        click(operator('+'));
        click(play(R.id.undoButton));
        assertEquals(String.valueOf(n.get(exact[0]) / n.get(exact[1])), text(buttons[exact[1]]));
        assertFalse(operator('+').isEnabled());

        // Then Undo takes back the step itself.
        click(play(R.id.undoButton));
        assertEquals(n, numbers());
        assertTrue(buttons[exact[0]].isEnabled());

        // After the undo, both operands are available again, so the same pair can be reused for an
        // addition.
        step(exact[0], '+', exact[1]);
        assertEquals(String.valueOf(n.get(exact[0]) + n.get(exact[1])), text(buttons[exact[1]]));

        // A second number tapped with no operator chosen leaves the first one chosen.
        click(play(R.id.undoButton));
        click(buttons[exact[0]]);
        // Tapping '*' a second time leaves no operator chosen, which sets up the case below.
        click(operator('*'));
        click(operator('*'));
        click(buttons[exact[1]]);
        click(operator('+'));
        click(buttons[exact[1]]);
        assertEquals(String.valueOf(n.get(exact[0]) + n.get(exact[1])), text(buttons[exact[1]]));
    }

    @Test
    public void reachingTheTargetEndsTheGameColoursTheSolutionAndRanksIt() {
        promptsSeen();
        // Two earlier results at two bigs give the rank a baseline, so this third, solved game can
        // move it up.
        saveResults(result(2, 0, 10), result(2, 0, 10));
        start();

        playSteps(startSolvableGame());
        assertFalse(operator('+').isShown());
        waitForSolution();
        assertTrue(text(play(R.id.userSolutionTextView)).contains("Correct!"));
        assertTrue(text(play(R.id.solutionTextView)).startsWith("Solution"));
        assertEquals("Rank went UP", text(play(R.id.ratingChangeTextView)));
        assertTrue(play(R.id.goodTimeTextView).isShown());
        // The new result is appended after the two seeded ones, with a gap of 0 because the target
        // was reached.
        assertEquals(3, savedResults().size());
        assertEquals(0, savedResults().get(2).gapToSolution);

        Set<Integer> solutionColours = new HashSet<>();
        for (int id : new int[]{R.color.solutionPlusColour1, R.color.solutionPlusColour2, R.color.solutionPlusColour3,
                R.color.solutionTimesColour1, R.color.solutionTimesColour2, R.color.solutionTimesColour3}) {
            solutionColours.add(app().getColor(id));
        }
        // Each number button is either painted with one of the six solution colours or has the
        // disabled background. Any solving step uses at least two numbers, so at least two buttons
        // must be coloured.
        int coloured = 0;
        for (Button b : numberButtons()) {
            if (solutionColours.contains(colour(b))) coloured++;
            else assertEquals(app().getColor(R.color.buttonDisabledBg), colour(b));
        }
        assertTrue(coloured >= 2);
    }

    @Test
    public void solveAndTimeOutEndTheGameShowingHowFarAwayItWas() {
        promptsSeen();
        saveResults(result(0, 0, 10));
        // With no bigs, every dealt number is small. With no steps taken, the player's closest
        // value is the largest dealt number, so the expected gap is the target minus that number.
        prefs().edit().putInt(key(R.string.numBigsKey), 0).commit();
        start();

        click(play(R.id.startButton));
        int gap = target() - numbers().stream().max(Integer::compare).get();
        click(play(R.id.solvePlayButton));
        waitForSolution();
        assertTrue(text(play(R.id.userSolutionTextView)).contains(gap + " away"));
        // A seeded solved result followed by an unsolved game lowers the rank, and no good-time
        // message is shown.
        assertEquals("Rank went DOWN", text(play(R.id.ratingChangeTextView)));
        assertFalse(play(R.id.goodTimeTextView).isShown());

        click(play(R.id.startButton));
        gap = target() - numbers().stream().max(Integer::compare).get();
        // After 29 seconds the game is still running, since the operators are visible. Two more
        // seconds pass the 30-second limit, so the clock stops at "0" and the game ends as a
        // timeout.
        pass(29);
        assertTrue(operator('+').isShown());
        pass(2);
        waitForSolution();
        assertEquals("0", text(play(R.id.countdownTextView)));
        assertTrue(text(play(R.id.userSolutionTextView)).contains(gap + " away"));
        // The one seeded result plus the two games just played make three saved results.
        assertEquals(3, savedResults().size());
        assertTrue(solveTabEnabled());
    }

    @Test
    public void practiceCountsUpSavesNothingAndCanHideTheClock() {
        promptsSeen();
        // The play mode is stored as the enum's ordinal, so this preference depends on the order
        // of PlayMode's constants.
        prefs().edit().putInt(key(R.string.playModeKey), PlayFragment.PlayMode.Practice.ordinal()).commit();
        settings().edit().putBoolean(key(R.string.play_disable_timer_key), true).commit();
        start();
        assertEquals("Practice Mode", text(play(R.id.modeButton)));
        // Turning the timer off hides the countdown with INVISIBLE, which keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, play(R.id.countdownTextView).getVisibility());

        click(play(R.id.startButton));
        // In practice mode the clock counts up with no 30-second limit, so the game is still
        // running at 45.
        pass(45);
        assertEquals("45", text(play(R.id.countdownTextView)));
        assertTrue(operator('+').isShown());
        click(play(R.id.solvePlayButton));
        waitForSolution();
        // Practice games never write the results key, so the preference does not exist at all.
        assertFalse(prefs().contains(key(R.string.gameResultsKey)));
    }

    @Test
    public void x75ButtonShowsTheTimesTable() {
        promptsSeen();
        start();
        // The times-table button appears only once a game has started.
        assertFalse(play(R.id.x75FAB).isShown());
        click(play(R.id.startButton));
        assertTrue(play(R.id.x75FAB).isShown());
        click(play(R.id.x75FAB));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(text(popup.getContentView().findViewById(R.id.times75)).contains("7x75 = 525"));
        assertTrue(text(popup.getContentView().findViewById(R.id.times75_2)).contains("14x75 = 1050"));
    }

    @Test
    public void firstRunOffersTheTutorialWhichOpensTheHelpTab() {
        // promptsSeen() is not called first, so the first-run tutorial prompt appears. Accepting
        // it opens the help tab with the tutorial already started.
        start();
        AlertDialog prompt = dialog();
        assertEquals("Tutorial", title(prompt));
        answer(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, activity.getViewPager().getCurrentItem());
        assertTrue(view(HelpFragment.class, R.id.tutorialImageView).isShown());
        assertEquals("Next", text(view(HelpFragment.class, R.id.tutorialButton)));
    }

    @Test
    public void aPlayerWithResultsIsToldOnceAboutPlayingTheComputer() {
        // A player who already has results gets the new-feature notice instead. Showing it also
        // marks the tutorial prompt as shown, so that prompt is skipped.
        saveResults(result(2, 0, 10));
        start();
        assertEquals("New Feature", title(dialog()));
        assertTrue(prefs().getBoolean(key(R.string.newFeatureVsComputerShownKey), false));
        assertTrue(prefs().getBoolean(key(R.string.tutorialPromptShownKey), false));
    }
}
