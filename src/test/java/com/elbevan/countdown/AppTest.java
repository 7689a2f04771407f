/*
 * A base class for UI tests that run the real activity under Robolectric's paused main looper.
 * Subclasses seed the two preference stores, call start, and then move time on with idle or pass
 * while clicking views, reading dialogs and searching for snackbar text. For the Play tab,
 * startSolvableGame deals until a depth-first search finds steps that reach the target, and
 * playSteps presses the matching buttons in order. Seeding must happen before start so the screens
 * see it when they are created.
 */
package com.elbevan.countdown;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.elbevan.countdown.play.GameResult;
import com.elbevan.countdown.ui.main.PlayFragment;
import com.elbevan.countdown.utils.Utils;
import com.google.android.material.shape.MaterialShapeDrawable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the real MainActivity under Robolectric and drives its tabs as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Set by start(); every view and fragment helper needs it.
     */
    protected MainActivity activity;

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's own preferences (prefsName). */
    protected static SharedPreferences prefs() {
        // A separate store from settings(): game progress, records and prompts live here.
        return app().getSharedPreferences(app().getString(R.string.prefsName), Context.MODE_PRIVATE);
    }

    /** The Settings tab's preferences. */
    protected static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    protected static String key(int id) {
        return app().getString(id);
    }

    /** Marks the first-run prompts as seen. */
    protected static void promptsSeen() {
        // Uses commit rather than apply so the values are written before the next step reads them.
        prefs().edit().putBoolean(key(R.string.tutorialPromptShownKey), true)
                .putBoolean(key(R.string.newFeatureVsComputerShownKey), true).commit();
    }

    protected static void saveResults(GameResult... results) {
        // Copied into an ArrayList, which is a Serializable list type, before being stored as a
        // string under gameResultsKey.
        List<GameResult> list = new ArrayList<>(List.of(results));
        prefs().edit().putString(key(R.string.gameResultsKey), Utils.objectToString((java.io.Serializable) list)).commit();
    }

    protected static GameResult result(int numBigs, int gap, float secs) {
        GameResult result = new GameResult();
        result.numBigs = numBigs;
        result.gapToSolution = gap;
        result.secsTaken = secs;
        return result;
    }

    protected static List<GameResult> savedResults() {
        String saved = prefs().getString(key(R.string.gameResultsKey), "");
        // An empty string means nothing has been saved, so an empty list is returned instead of
        // decoding.
        return saved.isEmpty() ? new ArrayList<>() : Utils.stringToObject(saved);
    }

    protected void start() {
        // setup() takes the activity through create, start, resume and visible. idle then runs the
        // work it posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    protected static void idle() {
        // Runs the main-looper tasks that are already due, without moving the clock on.
        ShadowLooper.idleMainLooper();
    }

    /** Lets the app's clock run on by the given seconds. */
    protected static void pass(double seconds) {
        // Moves the looper clock forward and runs each delayed task as it falls due. pass(1.5)
        // moves it 1500 ms, and any fraction of a millisecond is dropped by the cast.
        ShadowLooper.idleMainLooper((long) (seconds * 1000), TimeUnit.MILLISECONDS);
    }

    protected void selectTab(int position) {
        activity.getViewPager().setCurrentItem(position);
        idle();
    }

    protected <T extends Fragment> T fragment(Class<T> type) {
        // Searches only the activity's own fragments, not child fragments such as the preferences
        // screen, and returns the first instance of the type.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected <T extends View> T view(Class<? extends Fragment> screen, int id) {
        // requireView throws if the fragment's view does not exist yet or has been destroyed.
        return fragment(screen).requireView().findViewById(id);
    }

    protected <T extends View> T play(int id) {
        return view(PlayFragment.class, id);
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Waits in real wall-clock time, not looper time, idling the looper each round so posted
     * results are shown. It fails after 60 seconds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static AlertDialog dialog() {
        // Returns null if no dialog has been shown in the test.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    protected static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** True when a shown view under root has exactly this text, as a Snackbar's text. */
    protected static boolean showsText(View root, String text) {
        // Searches depth first. Only a visible TextView whose whole text is equal to the given
        // text counts.
        if (root instanceof TextView && root.isShown() && text.equals(text(root))) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The colour a button's background is tinted with. */
    protected static int colour(View view) {
        // Peels wrappers until the MaterialShapeDrawable is reached. Any other drawable type on
        // the way fails the LayerDrawable cast.
        Drawable d = view.getBackground();
        while (!(d instanceof MaterialShapeDrawable)) {
            if (d instanceof InsetDrawable) {
                d = ((InsetDrawable) d).getDrawable();
            } else {
                // A ripple's first layer is its content; a plain layer list ends with the fill.
                LayerDrawable layers = (LayerDrawable) d;
                d = layers.getDrawable(d instanceof RippleDrawable ? 0 : layers.getNumberOfLayers() - 1);
            }
        }
        // The colour for the default state of the tint list.
        return ((MaterialShapeDrawable) d).getTintList().getDefaultColor();
    }

    // ----- the Play tab -----

    protected Button[] numberButtons() {
        int[] ids = {R.id.playButton1, R.id.playButton2, R.id.playButton3, R.id.playButton4,
                R.id.playButton5, R.id.playButton6};
        // The index order here is the one used by step and by the search's slot numbers.
        Button[] buttons = new Button[6];
        for (int i = 0; i < 6; i++) {
            buttons[i] = play(ids[i]);
        }
        return buttons;
    }

    protected int target() {
        return Integer.parseInt(text(play(R.id.targetTextView)));
    }

    protected Button operator(char op) {
        switch (op) {
            case '+': return play(R.id.playPlusButton);
            case '-': return play(R.id.playMinusButton);
            case '*': return play(R.id.playTimesButton);
            default: return play(R.id.playDivideButton);
        }
    }

    /** Chooses number i, the operator, then number j. */
    protected void step(int i, char op, int j) {
        click(numberButtons()[i]);
        click(operator(op));
        click(numberButtons()[j]);
    }

    /** Presses Start until the deal lets the player reach the target, and returns the steps. */
    protected List<int[]> startSolvableGame() {
        // At most 50 deals. Each search gets a fresh budget of 2,000,000 operator trials, so a
        // deal whose answer lies deeper than that is treated as unsolvable and dealt again.
        for (int tries = 0; tries < 50; tries++) {
            click(play(R.id.startButton));
            Integer[] values = new Integer[6];
            for (int i = 0; i < 6; i++) {
                values[i] = Integer.valueOf(text(numberButtons()[i]));
            }
            Deque<int[]> steps = new ArrayDeque<>();
            if (search(values, target(), steps, new int[]{2_000_000})) {
                return new ArrayList<>(steps);
            }
        }
        throw new AssertionError("no solvable deal");
    }

    protected void playSteps(List<int[]> steps) {
        for (int[] s : steps) {
            step(s[0], "+-*/".charAt(s[1]), s[2]);
        }
    }

    /**
     * Combining slots i and j stores the result in slot j and empties slot i. For 25, 4, … with
     * target 100, i=0, op 2 and j=1 give 100 at once, and the steps are [[0,2,1]].
     */
    private static boolean search(Integer[] v, int target, Deque<int[]> steps, int[] budget) {
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++) {
                if (i == j || v[i] == null || v[j] == null) {
                    continue;
                }
                int a = v[i], b = v[j];
                // The budget is a one-element array so every level of recursion draws on one
                // shared count; once it runs out, each remaining loop ends and false comes back
                // up.
                for (int op = 0; op < 4 && --budget[0] > 0; op++) {
                    // Division counts only when exact, and a result of zero or less is skipped, so
                    // 4 - 25, or 7 / 2 (which maps to 0), is never tried as a step.
                    int r = op == 0 ? a + b : op == 1 ? a - b : op == 2 ? a * b : a % b == 0 ? a / b : 0;
                    if (r <= 0) {
                        continue;
                    }
                    steps.addLast(new int[]{i, op, j});
                    // The step is recorded before the check, so a match ends with the winning step
                    // last in the deque.
                    if (r == target) {
                        return true;
                    }
                    // The slots are restored after the recursive call so sibling branches see the
                    // deal unchanged.
                    v[i] = null;
                    v[j] = r;
                    boolean found = search(v, target, steps, budget);
                    v[i] = a;
                    v[j] = b;
                    if (found) {
                        return true;
                    }
                    // Dropped only when the branch failed; a success returns with the steps kept.
                    steps.removeLast();
                }
            }
        }
        return false;
    }

    /** Waits for the solver's answer to replace the placeholder once a game has ended. */
    protected void waitForSolution() {
        TextView solution = play(R.id.solutionTextView);
        // Either placeholder text means the answer is not ready; "Thinking..." is the one shown
        // against the computer.
        waitFor(() -> solution.isShown() && !text(solution).isEmpty()
                && !text(solution).equals("Solving...") && !text(solution).equals("Thinking..."));
    }
}
