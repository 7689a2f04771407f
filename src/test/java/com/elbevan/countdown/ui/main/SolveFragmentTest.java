/*
 * Drives the solve tab: the target is typed digit by digit and the six numbers are picked on
 * NumberPickers. The solver's answers and solution count are then read once they appear. Picker
 * positions map to numbers through VALUES, so pick() and picked() convert in opposite directions.
 * The last test also plays a game first, so the copy button has a game to bring over.
 */
package com.elbevan.countdown.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elbevan.countdown.AppTest;
import com.elbevan.countdown.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SolveFragmentTest extends AppTest {

    /**
     * Picker index i shows VALUES[i]. For example, index 10 is 25 and index 13 is 100.
     */
    private static final List<String> VALUES = List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "25", "50", "75", "100");
    private static final int[] PICKERS = {R.id.picker1, R.id.picker2, R.id.picker3, R.id.picker4, R.id.picker5, R.id.picker6};

    private <T extends View> T solve(int id) {
        return view(SolveFragment.class, id);
    }

    /**
     * Every number passed must be in VALUES and there must be at least six; only the first six are
     * used.
     */
    private void pick(int... numbers) {
        for (int i = 0; i < 6; i++) {
            ((NumberPicker) solve(PICKERS[i])).setValue(VALUES.indexOf(String.valueOf(numbers[i])));
        }
    }

    private List<Integer> picked() {
        List<Integer> numbers = new ArrayList<>();
        for (int id : PICKERS) {
            numbers.add(Integer.valueOf(VALUES.get(((NumberPicker) solve(id)).getValue())));
        }
        return numbers;
    }

    private void type(String digits) {
        EditText target = solve(R.id.editTextNumberTarget);
        target.requestFocus();
        for (char c : digits.toCharArray()) {
            // The key code is KEYCODE_0 offset by the digit, so '7' sends KEYCODE_0 + 7. Only the
            // characters '0' to '9' give digit keys.
            int code = KeyEvent.KEYCODE_0 + (c - '0');
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    /**
     * The answer text may be filled in later than the click, so this waits until the first result
     * view starts with the expected heading.
     */
    private void solveAndWait(String answerStart) {
        click(solve(R.id.solveButton));
        TextView simple = solve(R.id.resultTextView1);
        waitFor(() -> text(simple).startsWith(answerStart));
    }

    @Test
    public void solvesTheEnteredPuzzleShowingBothAnswersAndTheirCount() {
        promptsSeen();
        start();
        selectTab(1);
        Button solveButton = solve(R.id.solveButton);
        // The solve button stays disabled until a target has been entered.
        assertFalse(solveButton.isEnabled());
        type("107");
        assertTrue(solveButton.isEnabled());
        pick(25, 4, 7, 1, 2, 9);

        solveAndWait("Simple answer");
        assertEquals("Simple answer:\n25 * 4 = 100\n100 + 7 = 107", text(solve(R.id.resultTextView1)).trim());
        assertTrue(text(solve(R.id.resultTextView2)).startsWith("Hard answer:\n25 * 7 = 175"));
        assertTrue(solve(R.id.resultTextView2).isShown());
        // For these six numbers and the target 107, the solver reports 358 solutions. The simple
        // answer takes two steps: 25 * 4 = 100, then 100 + 7 = 107.
        assertEquals("358 solutions found", text(solve(R.id.numSolutionsTextView)));

        // A soft keyboard sends no key events.
        EditText target = solve(R.id.editTextNumberTarget);
        target.setText("");
        assertFalse(solveButton.isEnabled());
        target.setText("108");
        assertTrue(solveButton.isEnabled());
    }

    @Test
    public void reportsNoSolutionAndLeavesOutTheHardAnswerWhenSetTo() {
        promptsSeen();
        settings().edit().putBoolean(key(R.string.solve_show_hardest_answer_key), false).commit();
        start();
        selectTab(1);
        type("999");
        // No combination of 1, 1, 2, 2, 3 and 3 reaches 999, so "No solution!" is shown and the
        // solution count is hidden.
        pick(1, 1, 2, 2, 3, 3);
        solveAndWait("No solution!");
        assertFalse(solve(R.id.numSolutionsTextView).isShown());

        pick(25, 4, 7, 1, 2, 9);
        ((EditText) solve(R.id.editTextNumberTarget)).setText("107");
        solveAndWait("Simple answer");
        // With the hardest-answer setting off, only the simple answer is shown.
        assertFalse(solve(R.id.resultTextView2).isShown());
    }

    @Test
    public void copyNumbersBringsTheLastGamePlayed() {
        promptsSeen();
        start();
        // A game is played and ended with the solve button, which makes its numbers and target the
        // last game played.
        click(play(R.id.startButton));
        List<Integer> numbers = new ArrayList<>();
        for (Button b : numberButtons()) {
            numbers.add(Integer.valueOf(text(b)));
        }
        String target = String.valueOf(target());
        click(play(R.id.solvePlayButton));
        waitForSolution();

        selectTab(1);
        type("999");
        pick(1, 1, 2, 2, 3, 3);
        solveAndWait("No solution!");
        // Copying replaces the picked numbers and the typed target with the last game's, and hides
        // the earlier "No solution!" result and its count.
        click(solve(R.id.copyNumbersButton));
        assertEquals(numbers, picked());
        assertEquals(target, text(solve(R.id.editTextNumberTarget)));
        assertFalse(solve(R.id.resultTextView1).isShown());
        assertFalse(solve(R.id.numSolutionsTextView).isShown());
    }
}
