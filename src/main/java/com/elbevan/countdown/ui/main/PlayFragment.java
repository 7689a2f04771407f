/*
 * Runs one screen of a numbers game in which six dealt numbers are combined with + − × ÷ to reach
 * a random target against a round timer. Start deals the numbers, starts the round timer and,
 * outside timed challenges, a background solver thread whose answer is published back on the UI
 * thread. Number and operator taps form a small selection state machine; each completed step is
 * saved as text in userSolution and as a GameState snapshot, which is what undo restores. The
 * round ends when the timer runs out, Solve is pressed or the target is reached, and showSolution
 * then scores it. Scoring updates rating stats, challenge progress and stored best scores in
 * SharedPreferences, and queues scores on the activity for submission.
 */
package com.elbevan.countdown.ui.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.slider.Slider;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.elbevan.countdown.MainActivity;
import com.elbevan.countdown.R;
import com.elbevan.countdown.databinding.FragmentPlayBinding;
import com.elbevan.countdown.model.CountdownViewModel;
import com.elbevan.countdown.play.GameResult;
import com.elbevan.countdown.play.GameState;
import com.elbevan.countdown.solve.Solver;
import com.elbevan.countdown.solve.SolverResult;
import com.elbevan.countdown.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptException;

/**
 * Lifecycle order matters here: onCreate loads the stored bigs count, mode and difficulty;
 * onViewCreated finds the views, wires every listener and restores the mode; onResume reloads
 * settings and stored game results; onDestroyView stops both timers and the solver.
 */
public class PlayFragment extends Fragment {

    /**
     * Used when no bigs count has been stored yet.
     */
    public static final int DEFAULT_NUM_BIGS = 2;
    public static final int numDifficulties = 3;
    /**
     * Stride of the beat-computer index: each difficulty gets five consecutive slots, one per bigs
     * count, so the index stays unique while numBigs is below 5.
     */
    public static final int numNumBigs = 5;
    /**
     * Sentinel for selectedMathButton, which is a char; the char 0 is never one of the four
     * operator keys.
     */
    private static final int NO_MATH_BUTTON = 0;
    /**
     * Sentinel for numberButton1 and numberButton2, whose real values are button indices 0 to 5.
     */
    private static final int NO_NUMBER_BUTTON = -1;
    /**
     * Position of the solve tab in the activity's TabLayout; setSolveTabEnabled greys it out while
     * a round runs.
     */
    private static final int SOLVE_TAB = 1;
    /**
     * While true, reaching the target ends the round at once and shows the solution.
     */
    private static final boolean autoSolveOnCorrect = true;
    private static final String TAG = "CountDownDebugPlay";
    /**
     * Null means the solver has not reported for this round yet, and showSolution then only shows
     * a placeholder; Start resets it to null, and timed challenges set it to empty text straight
     * away.
     */
    private final AtomicReference<Spanned> solution = new AtomicReference<>();
    /**
     * Start sets this to 1000 before the solver reports, so until then the computer counts as
     * being far from the target in PlayComputer scoring.
     */
    private final AtomicReference<Integer> computerGapToTarget = new AtomicReference<>();
    /**
     * One "a op b = c" line per completed step; it grows and shrinks together with gameStates,
     * which always holds one more entry (the dealt state) while a round is in progress.
     */
    private final List<String> userSolution = new ArrayList<>();
    /**
     * The six dealt numbers in button order; showSolution refills the buttons from it so solution
     * steps can be matched against the original numbers.
     */
    List<Integer> numbers = new ArrayList<>(6);
    /**
     * Undo stack of button snapshots; index 0 is the dealt position and undo never pops it.
     */
    private final List<GameState> gameStates = new ArrayList<>();
    PlayMode playMode;
    ComputerDifficulty computerDifficulty = ComputerDifficulty.Easy;
    private int numBigs = DEFAULT_NUM_BIGS;
    int playerScore = 0;
    int computerScore = 0;
    /**
     * Order must match the PlayMode constants, because a dialog choice index is stored and used as
     * the ordinal, and the mode button label is looked up by ordinal.
     */
    CharSequence[] playModes = {"Play Solo", "Play Computer - 10 games", "Practice", "Challenge - 10 games",
            "Challenge - 25 games", "Challenge - 3 minutes", "Challenge - 10 minutes"};
    /**
     * Order must match ComputerDifficulty for the same reason.
     */
    CharSequence[] computerDifficulties = {"Easy", "Medium", "Hard"};
    private FragmentPlayBinding binding;
    private MainActivity mainActivity;
    private Button startButton;
    private Button solveButton;
    private Button undoButton;
    private Slider numBigsSlider;
    private TextView numBigsValueTextView;
    private TextView targetTextView;
    private TextView countdownTextView;
    private TextView solutionTextView;
    private TextView userSolutionTextView;
    private TextView ratingChangeTextView;
    private TextView challengeGamesLeftTextView;
    private TextView challengeScoreTextView;
    private TextView goodTimeTextView;
    private LinearLayout bottomButtonsLayout;
    private LinearLayout ratingChangeLayout;
    private LinearLayout challengeLayout;
    private Button playPlusButton;
    private Button playMinusButton;
    private Button playTimesButton;
    private Button playDivideButton;
    private Button modeButton;
    private View x75FabView;
    private TabLayout tabs;
    private int target;
    /**
     * Fallback colours; setUpColours replaces all five with theme resources in onCreate.
     */
    private int BUTTON_SELECTED_BG = Color.BLUE;
    private int BUTTON_SELECTED_TEXT = Color.WHITE;
    private int BUTTON_UNSELECTED_BG = Color.WHITE;
    private int BUTTON_UNSELECTED_TEXT = Color.BLACK;
    private int BUTTON_DISABLED_BG = Color.LTGRAY;
    private SharedPreferences sharedPref;
    /**
     * Non-null only while a round is running. Number taps and the Solve button do nothing while it
     * is null, and the challenge timer checks it to decide whether it may finalise.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Spans all the rounds of a timed challenge, unlike countDownTimer which lasts one round.
     */
    private CountDownTimer challengeTimer = null;
    /**
     * Set when a timed challenge is initialised or its clock runs out; Start creates the challenge
     * timer only while this is true, so later rounds keep the running clock.
     */
    private boolean challengeTimerNeedsStarting = false;
    /**
     * Milliseconds elapsed in the current round, refreshed on each 100 ms tick; it becomes the
     * secsTaken of the stored GameResult.
     */
    private long countDownMillisUsed = 0;
    private char selectedMathButton = NO_MATH_BUTTON;
    /**
     * Index of the first chosen number, or NO_NUMBER_BUTTON.
     */
    private int numberButton1 = NO_NUMBER_BUTTON;
    /**
     * Index of the second chosen number; it is set only for the moment the step is being computed.
     */
    private int numberButton2 = NO_NUMBER_BUTTON;
    int challengeGamesLeft = 0;
    /**
     * Counted down by the challenge timer and persisted, so a resumed timed challenge continues
     * from the stored remainder.
     */
    int challengeSecondsLeft = 0;
    int challengeScore = 0;
    /**
     * The solver thread for the latest round; Start and onDestroyView call its overridden
     * interrupt to cancel it.
     */
    private Thread solveThread = null;
    /**
     * Set when Solve is pressed in a timed challenge while the current best number scores nothing;
     * the round tick then shows the solution once 20 seconds or less remain.
     */
    private boolean showSolutionAfterDelay = false;
    private Snackbar solveWaitingSnackbar = null;
    // Settings
    private boolean limitSolveTime;
    private boolean colourSolution;
    private boolean show75TimesTable;
    private boolean disableTimerInPracticeMode;
    /**
     * Needs getResources, so it can run only once the fragment is attached; onCreate calls it.
     */
    private void setUpColours() {
        BUTTON_UNSELECTED_TEXT = ResourcesCompat.getColor(getResources(), R.color.buttonUnselectedText, null);
        BUTTON_SELECTED_TEXT = ResourcesCompat.getColor(getResources(), R.color.buttonSelectedText, null);
        BUTTON_SELECTED_BG = ResourcesCompat.getColor(getResources(), R.color.buttonSelectedBg, null);
        BUTTON_UNSELECTED_BG = ResourcesCompat.getColor(getResources(), R.color.buttonUnselectedBg, null);
        BUTTON_DISABLED_BG = ResourcesCompat.getColor(getResources(), R.color.buttonDisabledBg, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Game data lives in this named private file, while user settings are read from the
        // default preferences in onViewCreated and onResume.
        sharedPref = getActivity().getSharedPreferences(requireActivity().getString(R.string.prefsName), Context.MODE_PRIVATE);
        mainActivity = (MainActivity) requireActivity();
        numBigs = sharedPref.getInt(mainActivity.getString(R.string.numBigsKey), DEFAULT_NUM_BIGS);
        // The stored value is an ordinal written by changePlayModeDialog, so reordering PlayMode
        // would change what stored values mean.
        playMode = PlayMode.values()[sharedPref.getInt(mainActivity.getString(R.string.playModeKey), PlayMode.PlaySolo.ordinal())];
        computerDifficulty = ComputerDifficulty.values()[sharedPref.getInt(mainActivity.getString(R.string.computerDifficultyKey), ComputerDifficulty.Easy.ordinal())];
        setUpColours();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings are read again on every resume so changes made on another screen apply when the
        // player comes back.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        limitSolveTime = prefs.getBoolean(mainActivity.getString(R.string.play_limit_solve_time_key), true);
        colourSolution = prefs.getBoolean(mainActivity.getString(R.string.play_colour_solution_key), true);
        show75TimesTable = prefs.getBoolean(mainActivity.getString(R.string.play_show75table_key), true);
        disableTimerInPracticeMode = prefs.getBoolean(mainActivity.getString(R.string.play_disable_timer_key), false);

        // The timer display is hidden only in Practice with the disable-timer setting on; every
        // other mode shows it.
        countdownTextView.setVisibility((playMode == PlayMode.Practice && disableTimerInPracticeMode) ? View.INVISIBLE : View.VISIBLE);

        String currentGameResults = sharedPref.getString(mainActivity.getString(R.string.gameResultsKey), "");
        // An empty string means nothing has been stored yet, so counting starts from an empty
        // list.
        if (currentGameResults.isEmpty()) {
            gameResults = new ArrayList<>();
        } else {
            // Reads back the list that updateGameStats stores with Utils.objectToString under the
            // same key.
            gameResults = (List<GameResult>) Utils.stringToObject(currentGameResults);
        }
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The tabs belong to the activity rather than to this fragment's layout;
        // setSolveTabEnabled uses this reference.
        tabs = mainActivity.findViewById(R.id.tabs);

        // Only the root of the binding is used; onViewCreated looks up every view with
        // findViewById.
        binding = FragmentPlayBinding.inflate(inflater, container, false);
        return binding.getRoot();

    }


    /**
     * Unselected colours, enabled.
     */
    private void resetMathButton(Button mathButton) {
        mathButton.setBackgroundColor(BUTTON_UNSELECTED_BG);
        mathButton.setTextColor(BUTTON_UNSELECTED_TEXT);
        mathButton.setEnabled(true);
    }

    /**
     * Greyed and not clickable.
     */
    private void disableMathButton(Button mathButton) {
        mathButton.setBackgroundColor(BUTTON_DISABLED_BG);
        mathButton.setTextColor(BUTTON_UNSELECTED_TEXT);
        mathButton.setEnabled(false);
    }

    /**
     * Disables every operator and clears the selection; operators stay off until a first number is
     * picked.
     */
    private void resetAllMathButtons(Map<Character, Button> mathButtons) {
        for (Button b : mathButtons.values()) {
            disableMathButton(b);
        }
        selectedMathButton = NO_MATH_BUTTON;
    }

    /**
     * Makes every operator available with none selected; called as soon as a first number is
     * chosen.
     */
    private void enableAllMathButtons(Map<Character, Button> mathButtons) {
        for (Button b : mathButtons.values()) {
            resetMathButton(b);
        }
        selectedMathButton = NO_MATH_BUTTON;
    }

    /**
     * Acts on this one operator only: tapping the selected one unselects it but leaves it enabled,
     * and any other tap highlights it and records it as selected.
     */
    private void toggleMathButton(char mathFunction, Button mathButton) {
        // If respective button is highlighted need to unhighlight
        if (selectedMathButton == mathFunction) {
            resetMathButton(mathButton);
            selectedMathButton = NO_MATH_BUTTON;
        } else {
            // Highlight button
            mathButton.setBackgroundColor(BUTTON_SELECTED_BG);
            mathButton.setTextColor(BUTTON_SELECTED_TEXT);
            selectedMathButton = mathFunction;
        }
    }

    /**
     * Keeps at most one operator highlighted. With '+' selected, tapping '*' first toggles '+' off
     * and then '*' on; tapping '+' again skips the first step and simply unselects it.
     */
    private void toggleAllMathButtons(char mathFunction, Map<Character, Button> mathButtons) {
        //If an operator button was clicked but a different one was already selected un-highlight
        if (selectedMathButton != NO_MATH_BUTTON) {
            if (selectedMathButton != mathFunction) {
                toggleMathButton(selectedMathButton, mathButtons.get(selectedMathButton));
            }
        }
        toggleMathButton(mathFunction, mathButtons.get(mathFunction));
    }

    /**
     * After the operator changes, the second number must be chosen, so every number still showing
     * a value is re-enabled apart from the first one, which keeps its highlight.
     */
    private void mathButtonOnClick(char mathFunction, Map<Character, Button> mathButtons, Button[] numberButtons) {

        // Need to make sure all other buttons are all reactivated
        toggleAllMathButtons(mathFunction, mathButtons);

        for (int i = 0; i < 6; i++) {
            // Unhighlight/re-enable other buttons
            if (i != numberButton1) {
                // Empty buttons hold numbers already used up by earlier steps, so they stay
                // disabled.
                if (numberButtons[i].getText().length() > 0) {
                    resetNumberButton(numberButtons[i]);
                }
            }
        }
    }

    /**
     * The player's answer is the closest number anywhere on the board, including intermediate
     * results. With buttons 100, 7 and an empty one and a target of 105, the gaps are 5 and 98, so
     * it returns 5; an all-empty board returns the starting value of one billion.
     */
    private int getSmallestGap(Button[] numberButtons) {
        int gap = 1_000_000_000;
        for (Button button : numberButtons) {
            if (button.getText().length() > 0) {
                final int newGap = Math.abs(Integer.parseInt(String.valueOf(button.getText())) - target);
                if (newGap < gap) {
                    gap = newGap;
                }
            }
        }
        return gap;
    }

    /**
     * False when the fragment is not attached to an activity.
     */
    private boolean isNightMode() {
        return getActivity() != null &&
                (requireActivity().getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Callers include the timer finish, Solve, hitting the target, the delayed-solve tick and the
     * solver callback. If the solver has not reported, only a placeholder is shown and the
     * solution view is made visible; the solver's UI callback then sees that visible view and
     * calls this again, and that second call does the scoring.
     */
    private void showSolution(Map<Character, Button> mathButtons, Button[] numberButtons, List<Integer> numbers, AtomicReference<Spanned> solution) {
        // Clearing the field marks the round as over, so taps on numbers and Solve are ignored
        // from here until the next Start.
        countDownTimer = null;

        bottomButtonsLayout.setVisibility(View.INVISIBLE);

        x75FabView.setVisibility(View.INVISIBLE);

        if (solution.get() == null) {
            solutionTextView.setText(playMode.equals(PlayMode.PlayComputer) ? "Thinking..." : "Solving...");
        } else {
            Spanned solutionContent = solution.get();
            solutionTextView.setText(solutionContent);

            // Must run before the buttons are refilled with the dealt numbers below, because it
            // reads the player's current board.
            final int userGapToTarget = getSmallestGap(numberButtons);
            StringBuilder userSolutionContent = getUserSolutionText(userGapToTarget);

            final int userPoints = Utils.calculateScore(userGapToTarget);
            int computerPoints = 0;

            boolean playerWin = true;
            boolean draw = false;
            if (playMode == PlayMode.PlayComputer) {
                computerPoints = Utils.calculateScore(computerGapToTarget.get());
                // A gap above 10 never wins. With the player 3 away and the computer 7 away, the
                // player wins and only the player's points are added.
                playerWin = userGapToTarget <= 10 && userGapToTarget < computerGapToTarget.get();
                // Both over 10, or both within 10 and equally close, is a draw and both sides add
                // their points. With the player 5 away and the computer 2 away, neither flag is
                // set, so only the computer's points are added.
                draw = ((userGapToTarget > 10 && computerGapToTarget.get() > 10) || (userGapToTarget <= 10 && computerGapToTarget.get() <= 10 && userGapToTarget == computerGapToTarget.get()));
                if (playerWin || draw) {
                    playerScore += userPoints;
                }
                if (!playerWin || draw) {
                    computerScore += computerPoints;
                }
            }

            userSolutionTextView.setText(Html.fromHtml(userSolutionContent.toString(), Html.FROM_HTML_MODE_COMPACT));

            // Restoring the dealt numbers lets highlightSolutionNumbers match the solver's
            // operands to buttons, and resetAllNumberButtons clears any half-made selection.
            for (int i = 0; i < numberButtons.length; i++) {
                numberButtons[i].setText(Integer.toString(numbers.get(i)));
            }
            resetAllNumberButtons(numberButtons);
            modeButton.setEnabled(true);
            startButton.setEnabled(true);

            // Solution colouring is skipped in PlayComputer.
            if (colourSolution && playMode != PlayMode.PlayComputer) {
                highlightSolutionNumbers(solutionContent.toString(), numberButtons);
            }

            if (!playMode.equals(PlayMode.Practice)) {
                // Practice rounds are not recorded; the second argument is false only in PlaySolo,
                // which is the only mode that shows the rank change.
                updateGameStats(userGapToTarget, !playMode.equals(PlayMode.PlaySolo));
            }

            if (playMode.equals(PlayMode.PlayComputer)) {
                final int colour;
                final String text;
                if (draw) {
                    colour = MaterialColors.getColor(playPlusButton, R.attr.snackbarCorrectColour);
                    text = "Both score " + userPoints + " points!";
                } else if (playerWin) {
                    colour = MaterialColors.getColor(playPlusButton, R.attr.snackbarCorrectColour);
                    text = "You score " + userPoints + " points!";
                } else {
                    colour = MaterialColors.getColor(playPlusButton, R.attr.snackbarWrongColour);
                    text = "Computer scores " + computerPoints + " points!";
                }
                Snackbar bar = Snackbar.make(startButton, text, Snackbar.LENGTH_LONG)
                        .setBackgroundTint(colour)
                        .setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null))
                        .setAnchorView(startButton);
                TextView tv = bar.getView().findViewById(R.id.snackbar_text);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tv.setTextSize(24);
                bar.show();
            }

            // PlayComputer counts here too, as its ten-game match is run with the same counters.
            if (inChallengeMode()) {
                challengeScore += userPoints;
                int currentHighScore;
                // When close to passing high score need to encourage player
                if (!inChallengeTimeMode()) {
                    // The decrement sits inside the condition, so games left drop after every
                    // round in the game-count modes, PlayComputer included; only the record
                    // reminder is limited to the last three games outside PlayComputer.
                    if (--challengeGamesLeft <= 3 && playMode != PlayMode.PlayComputer) {
                        String bestScoreKey = getCurrentHighScorePrefKey(playMode);
                        addScoreToBeSubmitted(playMode, challengeScore);

                        currentHighScore = sharedPref.getInt(bestScoreKey, 0);
                        if (currentHighScore > 0) {
                            // Points still needed to pass the record. With a record of 80, a score
                            // of 75 and two games left, this gives 6, which is within 2 × 10, so
                            // the dialog appears; with no games left it cannot appear.
                            int gap = currentHighScore - challengeScore + 1;
                            if (gap > 0 && gap <= challengeGamesLeft * 10) {
                                new AlertDialog.Builder(requireContext()).setTitle("Close to record")
                                        .setMessage("You need " + gap + " point" + (gap == 1 ? "" : "s") + " with " + challengeGamesLeft
                                                + " game" + (challengeGamesLeft != 1 ? "s" : "") + " left to beat your record!")
                                        .setPositiveButton("OK", (dialog, id) -> {
                                            dialog.dismiss();
                                        }).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.alertButtonText, null));
                            }
                        }
                    }
                }
                updateChallengeText();
                // Progress is persisted after every round so initialisePlayMode(false) can resume
                // the challenge after the screen is recreated.
                persistChallengeData();
                // For a timed challenge whose clock ran out during this round, the challenge
                // timer's finish skipped finalising, and it happens here instead.
                if (challengeFinished()) {
                    finaliseChallenge();
                    resetChallenge();
                }
                challengeLayout.setVisibility(View.VISIBLE);
            }
        }

        // Operators are hidden between rounds, and clearing gameStates leaves undo with nothing to
        // restore until the next Start.
        for (Button b : mathButtons.values()) {
            b.setVisibility(View.GONE);
        }
        userSolutionTextView.setVisibility(View.VISIBLE);
        solutionTextView.setVisibility(View.VISIBLE);
        gameStates.clear();
    }



    /**
     * Builds HTML from the recorded steps and ends with "Correct!" or, for a gap of 3, "3 away";
     * the colour switches for night mode.
     */
    private @NonNull StringBuilder getUserSolutionText(int userGapToTarget) {
        String gapColour = "blue";
        if (isNightMode()) {
            gapColour = "#00CED1";
        }
        StringBuilder userSolutionContent = new StringBuilder("<u>Your answer</u><br><br>");
        for (String step : userSolution) {
            userSolutionContent.append(step).append("<br>");
        }
        if (userGapToTarget == 0) {
            userSolutionContent.append("<p style=\"color:").append(gapColour).append("\">Correct!</p>");
        } else {
            userSolutionContent.append("<p style=\"color:").append(gapColour).append("\">").append(userGapToTarget).append(" away</p>");
        }
        return userSolutionContent;
    }

    /**
     * Colours the dealt-number buttons used by each solver step. Steps of one kind (plus or minus,
     * versus times or divide) that follow one another share a colour; a change of kind moves that
     * kind's palette on by one, cycling through three colours.
     */
    private void highlightSolutionNumbers(String solution, Button[] numberButtons) {
        if (getContext() != null) {
            Set<Integer> replaced = new HashSet<>(6);
            final int[] plusColours = {
                    ResourcesCompat.getColor(getResources(), R.color.solutionPlusColour1, null),
                    ResourcesCompat.getColor(getResources(), R.color.solutionPlusColour2, null),
                    ResourcesCompat.getColor(getResources(), R.color.solutionPlusColour3, null)
            };
            final int[] timesColours = {
                    ResourcesCompat.getColor(getResources(), R.color.solutionTimesColour1, null),
                    ResourcesCompat.getColor(getResources(), R.color.solutionTimesColour2, null),
                    ResourcesCompat.getColor(getResources(), R.color.solutionTimesColour3, null)
            };

            // Every button is greyed and disabled first, so any button left grey was not used in
            // the solution.
            disableAllNumberButtons(numberButtons);

            int plusIndex = -1;
            int timesIndex = -1;

            // Matches a step such as "100 + 7 = 107": group 1 is the first operand, group 2 the
            // single operator character and group 3 the second operand. Leading minus signs are
            // allowed but not captured, so a negative operand is compared by its digits only.
            Pattern pattern = Pattern.compile("-*(\\d+) (.) -*(\\d+) = -*\\d+");

            String previousMathOperation = "";
            Scanner scanner = new Scanner(solution);
            // The solution is HTML converted to plain text, so its title and blank lines fail the
            // pattern.
            while (scanner.hasNextLine()) {
                final String solutionStep = scanner.nextLine();
                Matcher m = pattern.matcher(solutionStep);
                if (m.matches()) {
                    String number1 = m.group(1);
                    String mathOperation = m.group(2);
                    String number2 = m.group(3);

                    int solutionColour;
                    // Trace for the steps +, +, ×, −: plus colour 0, plus colour 0 again, times
                    // colour 0, then plus colour 1.
                    if ("+".equals(mathOperation) || "-".equals(mathOperation)) {
                        mathOperation = "plus";
                        // Alternate sequence of colours for each plus step
                        if (!previousMathOperation.equals(mathOperation)) {
                            plusIndex++;
                            if (plusIndex >= 3) {
                                plusIndex = 0;
                            }
                        }
                        solutionColour = plusColours[plusIndex];
                    } else {
                        mathOperation = "times";
                        // Alternate sequence of colours for each times step
                        if (!previousMathOperation.equals(mathOperation)) {
                            timesIndex++;
                            if (timesIndex >= 3) {
                                timesIndex = 0;
                            }
                        }
                        solutionColour = timesColours[timesIndex];
                    }


                    // Only dealt numbers are on the buttons, so an intermediate result such as 107
                    // used in a later step usually finds no button, and only the other operand
                    // gets coloured.
                    for (int i = 0; i < 6; i++) {
                        Button button = numberButtons[i];
                        // Each button is coloured at most once, so later steps cannot recolour a
                        // button already matched.
                        if (!replaced.contains(i)) {
                            if (button.getText().equals(number1)) {
                                button.setBackgroundColor(solutionColour);
                                button.setTextColor(ResourcesCompat.getColor(getResources(), R.color.solutionButtonText, null));
                                replaced.add(i);
                                // Need to reset both in case same number used again
                                number1 = "";
                            } else if (button.getText().equals(number2)) {
                                button.setBackgroundColor(solutionColour);
                                button.setTextColor(ResourcesCompat.getColor(getResources(), R.color.solutionButtonText, null));
                                replaced.add(i);
                                number2 = "";
                            }
                        }
                    }
                    previousMathOperation = mathOperation;
                } else {
                    // A non-step line resets the run, so the next step of either kind moves to a
                    // new colour.
                    previousMathOperation = "";
                }
            }
        }
    }

    /**
     * One counter per difficulty and bigs count, for example the prefix followed by "1-4" for
     * Medium with 4 bigs.
     */
    private String getNumGamesVsComputerKey() {
        return mainActivity.getString(R.string.numGamesVsComputerKey) + computerDifficulty.ordinal() + "-" + numBigs;
    }

    /**
     * Returns null for PlaySolo and Practice, which have no stored best scores.
     */
    private Utils.ChallengeTypes getChallengeType(PlayMode playMode) {
        if (playMode.equals(PlayMode.ChallengeSmallGames)) {
            return Utils.ChallengeTypes.SMALL_GAME;
        }
        if (playMode.equals(PlayMode.ChallengeLargeGames)) {
            return Utils.ChallengeTypes.LARGE_GAME;
        }
        if (playMode.equals(PlayMode.ChallengeSmallTime)) {
            return Utils.ChallengeTypes.SMALL_TIME;
        }
        if (playMode.equals(PlayMode.ChallengeLargeTime)) {
            return Utils.ChallengeTypes.LARGE_TIME;
        }
        if (playMode.equals(PlayMode.PlayComputer)) {
            return Utils.ChallengeTypes.BEAT_COMPUTER;
        }
        return null;
    }

    /**
     * Medium (ordinal 1) with 4 bigs gives 1 × 5 + 4 = 9.
     */
    private int getBeatComputerIndex() {
        return computerDifficulty.ordinal() * numNumBigs + numBigs;
    }

    /**
     * Queues a score in the activity's pending-submission arrays, indexed by bigs count, or by the
     * beat-computer index in PlayComputer; other modes change nothing. The scores go out when
     * submitScores is called.
     */
    private void addScoreToBeSubmitted(PlayMode playMode, int currentHighScore) {
        if (playMode.equals(PlayMode.ChallengeSmallGames)) {
            mainActivity.scoresToBeSubmitted.smallGames[numBigs] = currentHighScore;
        } else if (playMode.equals(PlayMode.ChallengeLargeGames)) {
            mainActivity.scoresToBeSubmitted.largeGames[numBigs] = currentHighScore;
        } else if (playMode.equals(PlayMode.ChallengeSmallTime)) {
            mainActivity.scoresToBeSubmitted.smallTime[numBigs] = currentHighScore;
        } else if (playMode.equals(PlayMode.ChallengeLargeTime)) {
            mainActivity.scoresToBeSubmitted.largeTime[numBigs] = currentHighScore;
        } else if (playMode.equals(PlayMode.PlayComputer)) {
            mainActivity.scoresToBeSubmitted.numTimesBeatComputer[getBeatComputerIndex()] = currentHighScore;
        }
    }

    /**
     * PlayComputer keys its best score by the beat-computer index, the challenge modes by bigs
     * count alone.
     */
    private String getCurrentHighScorePrefKey(PlayMode playMode) {
        String bestScoreKey;
        Utils.ChallengeTypes challengeType = getChallengeType(playMode);
        if (playMode.equals(PlayMode.PlayComputer)) {
            bestScoreKey = Utils.getChallengeBestScoreKey(this, getBeatComputerIndex(), challengeType);
        } else {
            bestScoreKey = Utils.getChallengeBestScoreKey(this, numBigs, challengeType);
        }
        return bestScoreKey;
    }

    /**
     * In PlayComputer it counts the finished match, adds a win to the stored win count, checks the
     * player's total against the ten-game challenge best for the same bigs count, and keeps the
     * best total from a match the player did not lose. Other modes compare the challenge score
     * with the stored best for this mode and bigs count.
     */
    private void finaliseChallenge() {
        SharedPreferences.Editor editor;
        numBigsSlider.setEnabled(true);
        int currentHighScore;
        if (playMode == PlayMode.PlayComputer) {
            editor = sharedPref.edit();
            int numGamesVsComputer = sharedPref.getInt(getNumGamesVsComputerKey(), 0);
            // Counts every finished match, won or lost.
            editor.putInt(getNumGamesVsComputerKey(), ++numGamesVsComputer);

            // The beat-computer index. For example, Hard (ordinal 2) with 3 bigs gives 2 * 5 + 3 =
            // 13.
            String bestScoreKey = Utils.getChallengeBestScoreKey(this, getBeatComputerIndex(), Utils.ChallengeTypes.BEAT_COMPUTER);
            String vsComputerScoreKey = mainActivity.getString(R.string.bestScoreVsComputerPrefix) + bestScoreKey;
            // From here challengeScore holds the stored number of wins at this difficulty and bigs
            // count rather than the points from the match.
            challengeScore = sharedPref.getInt(bestScoreKey, 0);
            int currentBestScoreVsComputer = sharedPref.getInt(vsComputerScoreKey, 0);

            // Both formats last ten games, so a match total is also checked against the ten-game
            // challenge best for the same bigs count.
            String currentHighestTotalKey = getCurrentHighScorePrefKey(PlayMode.ChallengeSmallGames);
            currentHighScore = sharedPref.getInt(currentHighestTotalKey, 0);
            boolean newHighestTotalScore = false;
            if (playerScore > currentHighScore) {
                SharedPreferences.Editor editor2 = sharedPref.edit();
                editor2.putInt(currentHighestTotalKey, playerScore);
                editor2.apply();
                newHighestTotalScore = true;
                addScoreToBeSubmitted(PlayMode.ChallengeSmallGames, playerScore);
            }
            if (playerScore > computerScore) {
                challengeScore++;
                Log.d(TAG, "Player beat computer; challengeScore = " + challengeScore);

                editor.putInt(bestScoreKey, challengeScore);
                String newHighScoreText = "";
                if (newHighestTotalScore) {
                    newHighScoreText = "\nYou also beat your high score with " + numBigs + " big" + (numBigs == 1 ? "" : "s") + "!";
                }
                new AlertDialog.Builder(requireContext()).setTitle("Congratulations!")
                        .setMessage("You beat the computer, " + playerScore + " to " + computerScore + "!" + newHighScoreText)
                        .setPositiveButton("OK", (dialog, id) -> {
                            dialog.dismiss();
                        }).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.alertButtonText, null));
            } else if (playerScore < computerScore) {
                String newHighScoreText = "";
                if (newHighestTotalScore) {
                    newHighScoreText = "\nBut you beat your high score with " + numBigs + " big" + (numBigs == 1 ? "" : "s") + "!";
                }

                new AlertDialog.Builder(requireContext()).setTitle("Bad luck")
                        .setMessage("The computer won, " + computerScore + " to " + playerScore + "." + newHighScoreText).setPositiveButton("OK", (dialog, id) -> {
                    dialog.dismiss();
                }).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.alertButtonText, null));
            } else {
                String newHighScoreText = "";
                if (newHighestTotalScore) {
                    newHighScoreText = "\nBut you beat your high score with " + numBigs + " big" + (numBigs == 1 ? "" : "s") + "!";
                }

                new AlertDialog.Builder(requireContext()).setTitle("Draw")
                        .setMessage("It was a draw, " + computerScore + " each." + newHighScoreText)
                        .setPositiveButton("OK", (dialog, id) -> {
                            dialog.dismiss();
                        }).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.alertButtonText, null));
            }
            // The best total against the computer is only updated from a win or a draw.
            if (playerScore >= computerScore) {
                if (playerScore > currentBestScoreVsComputer) {
                    editor.putInt(vsComputerScoreKey, playerScore);
                    mainActivity.scoresToBeSubmitted.scoreVsComputer[getBeatComputerIndex()] = playerScore;
                }
            }

            // The queued entry for PlayComputer is the win count, not the points total.
            addScoreToBeSubmitted(playMode, challengeScore);
            editor.apply();
        } else {
            String bestScoreKey = getCurrentHighScorePrefKey(playMode);
            addScoreToBeSubmitted(playMode, challengeScore);

            currentHighScore = sharedPref.getInt(bestScoreKey, 0);
            if (challengeScore > currentHighScore) {
                editor = sharedPref.edit();
                editor.putInt(bestScoreKey, challengeScore);
                editor.apply();
                new AlertDialog.Builder(requireContext()).setTitle("Congratulations!")
                        .setMessage(challengeScore + " is your new high score with " + numBigs
                                + " big" + (numBigs == 1 ? "" : "s") + "!\n\nYou beat your previous best score of "
                                + currentHighScore + ".")
                        .setPositiveButton("OK", (dialog, id) -> {
                            dialog.dismiss();
                        }).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.alertButtonText, null));
            } else {
                new AlertDialog.Builder(requireContext()).setTitle("Challenge finished")
                        .setMessage("You scored " + challengeScore + " points.")
                        .setPositiveButton("OK", (dialog, id) -> {
                            dialog.dismiss();
                        }).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.alertButtonText, null));
            }
        }

        // Sends everything queued above, including any new best.
        mainActivity.submitScores();
    }

    /**
     * Loaded in onResume; updateGameStats appends one entry per recorded round and stores the
     * whole list again.
     */
    private List<GameResult> gameResults;

    /**
     * Works out the average rank for the current bigs count before and after adding this round,
     * shows a "good time" note when the round scored and beat the median time, and in PlaySolo
     * shows whether the rank went up or down.
     */
    private void updateGameStats(int userGapToTarget, boolean isChallengeGame) {
        final float secsTaken = countDownMillisUsed / 1000f;
        // Rounds to one decimal: 12.345 seconds becomes 123.45, rounds to 123, and gives 12.3.
        final float secsTakenRoundOne = Math.round(secsTaken * 10) / 10f;

        int numNumBigsGames = 0;
        float prevTotalRating = 0f;
        float previousAvgRating;
        for (GameResult gr : gameResults) {
            float thisGameRating = Utils.calculateRank(gr);
            // Only games with the same number of bigs count towards the averages.
            if (gr.numBigs == numBigs) {
                numNumBigsGames++;
                prevTotalRating += thisGameRating;
            }
        }
        if (numNumBigsGames > 0) {
            previousAvgRating = prevTotalRating / numNumBigsGames;
        } else {
            previousAvgRating = 0f;
        }

        //add current result to gameResults
        GameResult currentGameResult = new GameResult();
        currentGameResult.gapToSolution = userGapToTarget;
        currentGameResult.secsTaken = secsTakenRoundOne;
        currentGameResult.numBigs = numBigs;
        gameResults.add(currentGameResult);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(mainActivity.getString(R.string.gameResultsKey), Utils.objectToString(gameResults));
        editor.apply();

        List<Float> secsTakens = new ArrayList<>();
        numNumBigsGames = 0;
        float newTotalRating = 0f;
        float avgRating = 0f;
        for (GameResult gr : gameResults) {
            if (gr.numBigs == numBigs) {
                numNumBigsGames++;
                secsTakens.add(gr.secsTaken);
                newTotalRating += Utils.calculateRank(gr);
            }
        }
        // Calculate median
        float medianTimeTaken = Utils.floatMedian(secsTakens);

        // Shown only when the round scored points and was faster than the median.
        if (Utils.calculateScore(userGapToTarget) > 0 && secsTakenRoundOne < medianTimeTaken) {
            goodTimeTextView.setVisibility(View.VISIBLE);
        }

        if (numNumBigsGames > 0) {
            avgRating = newTotalRating / numNumBigsGames;
        }
        // The average rank is submitted only after at least 50 games with this bigs count, and
        // only when it rose.
        if (numNumBigsGames >= 50) {
            if (avgRating > previousAvgRating) {
                mainActivity.scoresToBeSubmitted.totalRank = avgRating;
                mainActivity.submitScores();
            }
        }

        // Equal averages leave the previous rank text as it was.
        if (!isChallengeGame) {
            Collections.sort(secsTakens);

            if (getContext() != null) {
                if (avgRating > previousAvgRating) {
                    ratingChangeTextView.setText("Rank went UP");
                    ratingChangeTextView.setTextColor(requireContext().getColor(R.color.good));
                } else if (avgRating < previousAvgRating) {
                    ratingChangeTextView.setText("Rank went DOWN");
                    ratingChangeTextView.setTextColor(requireContext().getColor(R.color.bad));
                }
            }
            ratingChangeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * PlayComputer is included because its ten-game match uses the challenge counters and
     * persistence.
     */
    private boolean inChallengeMode() {
        return playMode.equals(PlayMode.ChallengeSmallGames) || playMode.equals(PlayMode.ChallengeLargeGames) ||
                playMode.equals(PlayMode.ChallengeSmallTime) || playMode.equals(PlayMode.ChallengeLargeTime) ||
                playMode.equals(PlayMode.PlayComputer);
    }

    private boolean inChallengeTimeMode() {
        return (playMode.equals(PlayMode.ChallengeSmallTime) || playMode.equals(PlayMode.ChallengeLargeTime));
    }

    /**
     * Greys the solve tab and stops swiping between pages, so the player cannot leave the round
     * for another page while it runs.
     */
    private void setSolveTabEnabled(boolean enabled) {
        TabLayout.Tab tab = tabs.getTabAt(SOLVE_TAB);
        if (tab != null) {
            tab.view.setEnabled(enabled);
            tab.view.setAlpha(enabled ? 1.0f : 0.5f);
        }
        mainActivity.getViewPager().setSwipeEnabled(enabled);
    }

    /**
     * Deals and starts a round: it cancels any previous solver, clears the board and texts, deals
     * the numbers and target, starts the round timer and, in a timed challenge, the challenge
     * clock, then starts the solver unless the mode is a timed challenge.
     */
    private void startButtonOnClick(Map<Character, Button> mathButtons, Button[] numberButtons) {
        int countDownMillis;
        if (inChallengeMode()) {
            // In challenge modes Start stays disabled until showSolution ends the round, so a
            // round cannot be skipped by dealing again.
            startButton.setEnabled(false);
            numBigsSlider.setEnabled(false);
        }

        if (solveThread != null) {
            // Cancels the previous round's solver so its result cannot be written into this round.
            solveThread.interrupt();
        }

        resetAllMathButtons(mathButtons);
        resetAllNumberButtons(numberButtons);
        solution.set(null);
        // The far-off value for the computer until the solver reports.
        computerGapToTarget.set(1000);
        userSolutionTextView.setText("");
        solutionTextView.setText("");
        userSolution.clear();
        gameStates.clear();
        bottomButtonsLayout.setVisibility(View.VISIBLE);
        ratingChangeLayout.setVisibility(View.INVISIBLE);
        challengeLayout.setVisibility(View.INVISIBLE);
        modeButton.setEnabled(false);
        if (show75TimesTable) {
            x75FabView.setVisibility(View.VISIBLE);
        }

        // A finished challenge starts over with full counters at the next Start.
        if (challengeFinished()) {
            resetChallenge();
        }

        List<Integer> bigs = new ArrayList<>(4);
        bigs.add(25);
        bigs.add(50);
        bigs.add(75);
        bigs.add(100);

        numbers.clear();
        int random;
        // Each big is taken out of the list once drawn, so bigs never repeat and at most four can
        // be dealt.
        for (int i = 0; i < numBigs; i++) {
            random = (int) (Math.random() * bigs.size());
            numbers.add(bigs.get(random));
            bigs.remove(random);
        }
        for (int i = numBigs; i < 6; i++) {
            // Small numbers are 1 to 10 and may repeat.
            random = (int) (Math.random() * 10) + 1;
            numbers.add(random);
        }

        // Gives a target from 101 to 999.
        target = (int) (Math.random() * 899) + 101;
        targetTextView.setText(Integer.toString(target));

        // The view model is scoped to the activity, so any fragment of the same activity gets this
        // instance with the new numbers and target.
        CountdownViewModel model = new ViewModelProvider(requireActivity()).get(CountdownViewModel.class);
        model.setNumbers(numbers);
        model.setTarget(target);

        // The dealt position becomes the bottom of the undo stack.
        GameState gameState = new GameState();
        for (int i = 0; i < 6; i++) {
            int number = numbers.get(i);
            numberButtons[i].setText(Integer.toString(number));
            gameState.setButtonState(i, true, number);
        }
        gameStates.add(gameState);

        for (Button b : mathButtons.values()) {
            b.setVisibility(View.VISIBLE);
        }
        userSolutionTextView.setVisibility(View.GONE);
        solutionTextView.setVisibility(View.GONE);

        // Start counters on first game
        if (inChallengeTimeMode()) {
            if (challengeTimerNeedsStarting) {
                cancelChallengeTimer();
                // challengeSecondsLeft may be a restored remainder, so a resumed challenge keeps
                // its clock.
                int challengeMilli = challengeSecondsLeft * 1000;
                challengeTimer = new CountDownTimer(challengeMilli, 500) {

                    @SuppressLint("DefaultLocale")
                    public void onTick(long millisUntilFinished) {
                        // With 125,000 ms left this shows 2:05.
                        challengeSecondsLeft = (int) (millisUntilFinished / 1000);
                        int mins = challengeSecondsLeft / 60;
                        int secs = challengeSecondsLeft - (mins * 60);
                        // Seconds are always shown with 2 digits
                        challengeGamesLeftTextView.setText("Time left: " + mins + ":" + String.format(Locale.UK, "%02d", secs));
                        // When there is less than 30 seconds the text switches to the running-out colour
                        if (millisUntilFinished < 30000) {
                            if (getContext() != null) {
                                challengeGamesLeftTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.timeRunningOut, null));
                            }
                        }

                    }

                    public void onFinish() {
                        // User has run out of time
                        challengeSecondsLeft = 0;
                        challengeGamesLeftTextView.setText("Time left: 0:00");
                        challengeTimerNeedsStarting = true;
                        // Only finalise here if no game is still in progress
                        if (countDownTimer == null) {
                            finaliseChallenge();
                        }
                    }
                };
                // start returns the same timer, so the field keeps the running instance.
                challengeTimer = challengeTimer.start();
                challengeTimerNeedsStarting = false;
            }
        }

        if (countDownTimer != null) {
            cancelCountdownTimer();
        }
        goodTimeTextView.setVisibility(View.INVISIBLE);
        countdownTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.countdownTimer, null));
        if (playMode.equals(PlayMode.Practice)) {
            // Practice gets an effectively endless round, about 24.8 days, and its display counts
            // up instead.
            countDownMillis = Integer.MAX_VALUE;
        } else {
            countDownMillis = Utils.GAME_SECS * 1000;
        }
        countDownTimer = new CountDownTimer(countDownMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Practice shows elapsed seconds and other modes remaining seconds, rounded: 9,950
                // ms left shows 10.
                countDownMillisUsed = countDownMillis - millisUntilFinished;
                long secondsShown = Math.round(playMode.equals(PlayMode.Practice) ? countDownMillisUsed / 1000.0 : millisUntilFinished / 1000.0);
                countdownTextView.setText(Long.toString(secondsShown));
                // When there is less than 10 seconds the text switches to the running-out colour
                if ((playMode.equals(PlayMode.Practice) && countDownMillisUsed > 30000)
                        || (!playMode.equals(PlayMode.Practice) && millisUntilFinished < 10000)) {
                    if (getContext() != null) {
                        countdownTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.timeRunningOut, null));
                    }
                }
                if (showSolutionAfterDelay) {
                    // A waiting Solve in a timed challenge ends the round only once 20 seconds or
                    // less remain.
                    if (millisUntilFinished <= 20000) {
                        showSolutionAfterDelay = false;
                        cancelCountdownTimer();
                        if (solveWaitingSnackbar != null) {
                            solveWaitingSnackbar.dismiss();
                            solveWaitingSnackbar = null;
                        }
                        showSolution(mathButtons, numberButtons, numbers, solution);
                    }
                }
            }

            // Reaching the end skips cancelCountdownTimer, so the solve tab is re-enabled here.
            public void onFinish() {
                countdownTextView.setText("0");
                // Once the timer has finished, show the solution
                showSolution(mathButtons, numberButtons, numbers, solution);
                setSolveTabEnabled(true);
            }
        }.start();

        // Time challenges don't run the solver; the solution is left empty
        if (inChallengeTimeMode()) {
            // With the solution already set, showSolution scores straight away in timed challenges
            // instead of waiting.
            solution.set(new SpannedString(""));
        } else {
            solveThread = new Thread() {
                final Solver solver = new Solver();
                boolean threadCancelled = false;

                public void run() {
                    SolverResult result;
                    try {
                        if (playMode == PlayMode.PlayComputer) {
                            // Harder settings give the computer deeper searches: 3, 4 or 5.
                            int solutionDepth = switch (computerDifficulty) {
                                case Easy -> 3;
                                case Medium -> 4;
                                case Hard -> 5;
                            };
                            result = solver.computerAnswer(numbers, target, solutionDepth, Utils.MAX_COMPUTER_OPPONENT_SECS);
                        } else {
                            // The time limit passed is GAME_SECS when the limit setting is on, or
                            // 0 when it is off.
                            result = solver.solve(numbers, target, false, limitSolveTime ? Utils.GAME_SECS : 0);
                        }

                        // A cancelled run drops its result, leaving this game's solution and
                        // computer gap untouched. The result is published on the UI thread, so
                        // showSolution sees the solution and gap together, and scores them once.
                        mainActivity.runOnUiThread(() -> {
                            if (!threadCancelled) {
                                String title = "Solution";
                                if (playMode == PlayMode.PlayComputer) {
                                    title = "Opponent";
                                }
                                // With no solutions the panel shows "No solution!" under the
                                // title.
                                if (result.numSolutions == 0) {
                                    solution.set(Html.fromHtml("<u>" + title + "</u><br><br>No solution!", Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    String solutionGapStr = "";
                                    if (playMode == PlayMode.PlayComputer) {
                                        String gapColour = "blue";
                                        if (isNightMode()) {
                                            gapColour = "#00CED1";
                                        }
                                        if (result.computerGapToTarget == 0) {
                                            solutionGapStr = "<p style=\"color:" + gapColour + "\">Correct!</p>";
                                        } else {
                                            solutionGapStr = "<p style=\"color:" + gapColour + "\">" + result.computerGapToTarget + " away</p>";
                                        }
                                    }
                                    // Only the first result is shown, followed in PlayComputer by
                                    // the computer's gap line.
                                    solution.set(Html.fromHtml("<u>" + title + "</u><br><br>" + result.results.get(0) + solutionGapStr, Html.FROM_HTML_MODE_COMPACT));
                                }
                                computerGapToTarget.set(result.computerGapToTarget);

                                // If the round already ended and showed a placeholder, this call
                                // replaces it with the result and scores the round.
                                if (solutionTextView.getVisibility() == View.VISIBLE) {
                                    showSolution(mathButtons, numberButtons, numbers, solution);
                                }
                            }
                        });

                    } catch (ScriptException e) {
                        e.printStackTrace();
                    }
                }

                // Overridden without calling the Thread method: it only sets the flag and asks the
                // solver to stop. It is called from Start and onDestroyView on the UI thread,
                // where the posted callback also reads the flag.
                @Override
                public void interrupt() {
                    Log.i("THREAD", "CANCELLING THREAD");
                    threadCancelled = true;
                    solver.cancelSolve();
                }
            };
            solveThread.start();
        }
        // The tab comes back through cancelCountdownTimer or the timer's finish.
        setSolveTabEnabled(false);
    }

    private void highlightNumberButton(Button button) {
        button.setBackgroundColor(BUTTON_SELECTED_BG);
        button.setTextColor(BUTTON_SELECTED_TEXT);
    }

    private void resetNumberButton(Button button) {
        button.setBackgroundColor(BUTTON_UNSELECTED_BG);
        button.setTextColor(BUTTON_UNSELECTED_TEXT);
        button.setEnabled(true);
    }

    /**
     * Also clears the selection, as the indices no longer point at highlighted buttons.
     */
    private void resetAllNumberButtons(Button[] buttons) {
        for (Button b : buttons) {
            resetNumberButton(b);
        }
        numberButton1 = NO_NUMBER_BUTTON;
        numberButton2 = NO_NUMBER_BUTTON;
    }

    private void disableNumberButton(Button button) {
        button.setBackgroundColor(BUTTON_DISABLED_BG);
        button.setTextColor(BUTTON_UNSELECTED_TEXT);
        button.setEnabled(false);
    }

    /**
     * Also clears the selection, for the same reason.
     */
    private void disableAllNumberButtons(Button[] buttons) {
        for (Button b : buttons) {
            disableNumberButton(b);
        }
        numberButton1 = NO_NUMBER_BUTTON;
        numberButton2 = NO_NUMBER_BUTTON;
    }

    /**
     * With nothing selected, undo pops the last step and its text, keeping the dealt state. With a
     * number or operator selected, it only clears that selection and disables the operators.
     * Either way the buttons are redrawn from the top snapshot. After "100 + 7 = 107", undo brings
     * back 100 and 7 as separate numbers.
     */
    private void undo(Button[] numberButtons, Map<Character, Button> mathButtons) {
        if (numberButton1 == NO_NUMBER_BUTTON && selectedMathButton == NO_MATH_BUTTON) {
            if (gameStates.size() > 1) { // Don't remove initial state
                gameStates.remove(gameStates.size() - 1);
                userSolution.remove(userSolution.size() - 1);
            }
        } else {
            resetAllMathButtons(mathButtons);
        }
        // The list is empty between rounds, and then the buttons are left as they are.
        if (!gameStates.isEmpty()) {
            GameState gs = gameStates.get(gameStates.size() - 1);
            GameState.ButtonState[] buttonStates = gs.getButtonState();
            for (int i = 0; i < numberButtons.length; i++) {
                Integer num = buttonStates[i].number;
                numberButtons[i].setText(num == null ? "" : Integer.toString(num));
                if (buttonStates[i].enabled) {
                    resetNumberButton(numberButtons[i]);
                } else {
                    disableNumberButton(numberButtons[i]);
                }
            }
        }
        numberButton1 = NO_NUMBER_BUTTON;
        numberButton2 = NO_NUMBER_BUTTON;
    }

    // All logic for the number buttons, including button interactions and changes to visuals
    private void numberButtonOnClick(int n, Button[] numberButtons, Map<Character, Button> mathButtons) {

        Button button1;
        Button button2;
        if (countDownTimer != null) {
            if (numberButton1 == NO_NUMBER_BUTTON) {
                numberButton1 = n;

                button1 = numberButtons[n];
                highlightNumberButton(button1);
                enableAllMathButtons(mathButtons);
                for (int i = 0; i < 6; i++) {
                    if (i != n) {
                        disableNumberButton(numberButtons[i]);
                    }
                }
            } else {
                if (numberButton2 == NO_NUMBER_BUTTON) {
                    if (n == numberButton1) {
                        // Will unhighlight the button
                        // Now need all buttons & maths functions active for user to choose different first number
                        resetNumberButton(numberButtons[numberButton1]);
                        numberButton1 = NO_NUMBER_BUTTON;
                        resetAllMathButtons(mathButtons);
                        for (int i = 0; i < 6; i++) {
                            if (numberButtons[i].getText().length() > 0) {
                                resetNumberButton(numberButtons[i]);
                            }
                        }
                    } else {
                        numberButton2 = n;
                        // When the operator was unselected again, the second tap is dropped and
                        // the first number stays selected.
                        if (selectedMathButton != NO_MATH_BUTTON) {
                            int number1 = Integer.parseInt((String) numberButtons[numberButton1].getText());
                            int number2 = Integer.parseInt((String) numberButtons[numberButton2].getText());
                            Integer answer;
                            switch (selectedMathButton) {
                                case '+' -> answer = number1 + number2;
                                case '-' -> answer = number1 - number2;
                                case '*' -> answer = number1 * number2;
                                case '/' -> {
                                    // Don't bother if not divisible to avoid rounding
                                    if (number2 != 0 && number1 % number2 == 0) {
                                        answer = number1 / number2;
                                    } else {
                                        answer = null;
                                    }
                                }
                                default -> answer = null;
                            }
                            if (answer != null) {
                                button1 = numberButtons[numberButton1];
                                button2 = numberButtons[numberButton2];
                                // Put the answer on the second button, then clear and disable the first
                                button2.setText(Integer.toString(answer));
                                resetNumberButton(button2);
                                button1.setText("");
                                disableNumberButton(button1);
                                // Reset the two buttons used
                                numberButton1 = NO_NUMBER_BUTTON;
                                numberButton2 = NO_NUMBER_BUTTON;
                                userSolution.add(number1 + " " + selectedMathButton + " " + number2 + " = " + answer);
                                resetAllMathButtons(mathButtons);
                                // Need to save the game state so can undo - it requires to know what the numbers and enabled states are
                                // so when undo is pressed, that is what is returned
                                GameState gameState = new GameState();
                                for (int i = 0; i < numberButtons.length; i++) {
                                    Integer number = null;
                                    if (!((String) numberButtons[i].getText()).isEmpty()) {
                                        number = Integer.parseInt((String) numberButtons[i].getText());
                                    }
                                    gameState.setButtonState(i, numberButtons[i].isEnabled(), number);
                                }
                                gameStates.add(gameState);
                                // answer is unboxed here, so this compares values.
                                if (answer == target) {
                                    // User got it correct - stop timer
                                    cancelCountdownTimer();
                                    if (autoSolveOnCorrect) {
                                        showSolution(mathButtons, numberButtons, numbers, solution);
                                    }
                                }

                            } else {
                                // Deselect 2nd number
                                numberButton2 = NO_NUMBER_BUTTON;
                            }
                        } else {
                            numberButton2 = NO_NUMBER_BUTTON;
                            highlightNumberButton(numberButtons[numberButton1]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Ten games for the ten-game challenge and PlayComputer, 25 for everything else.
     */
    private int getNumChallengeGames() {
        if (playMode.equals(PlayMode.ChallengeSmallGames) || playMode.equals(PlayMode.PlayComputer)) {
            return 10;
        }
        return 25;
    }

    /**
     * Three minutes for the short timed challenge, ten for everything else.
     */
    private int getChallengeMins() {
        if (playMode.equals(PlayMode.ChallengeSmallTime)) {
            return 3;
        }
        return 10;
    }

    /**
     * True only between the first and last round: a ten-game challenge with 10 games left has not
     * started, while one with 7 left is underway; a full or empty clock likewise counts as not
     * underway.
     */
    private boolean challengeUnderway() {
        if (inChallengeMode()) {
            if (inChallengeTimeMode()) {
                return challengeSecondsLeft > 0 && challengeSecondsLeft < getChallengeMins() * 60;
            } else {
                return challengeGamesLeft > 0 && challengeGamesLeft < getNumChallengeGames();
            }
        }
        return false;
    }

    /**
     * Outside challenge modes this is false.
     */
    private boolean challengeFinished() {
        if (inChallengeMode()) {
            if (inChallengeTimeMode()) {
                return challengeSecondsLeft <= 0;
            } else {
                return challengeGamesLeft == 0;
            }
        }
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Settings are read here as well as in onResume because initialisePlayMode, called below,
        // already needs the disable-timer setting.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        limitSolveTime = prefs.getBoolean(mainActivity.getString(R.string.play_limit_solve_time_key), true);
        colourSolution = prefs.getBoolean(mainActivity.getString(R.string.play_colour_solution_key), true);
        show75TimesTable = prefs.getBoolean(mainActivity.getString(R.string.play_show75table_key), true);
        disableTimerInPracticeMode = prefs.getBoolean(mainActivity.getString(R.string.play_disable_timer_key), false);

        startButton = view.findViewById(R.id.startButton);
        solveButton = view.findViewById(R.id.solvePlayButton);
        undoButton = view.findViewById(R.id.undoButton);
        targetTextView = view.findViewById(R.id.targetTextView);
        numBigsSlider = view.findViewById(R.id.numBigsSlider);
        numBigsValueTextView = view.findViewById(R.id.numBigsValueTextView);
        countdownTextView = view.findViewById(R.id.countdownTextView);
        solutionTextView = view.findViewById(R.id.solutionTextView);
        userSolutionTextView = view.findViewById(R.id.userSolutionTextView);
        ratingChangeTextView = view.findViewById(R.id.ratingChangeTextView);
        challengeGamesLeftTextView = view.findViewById(R.id.challengeGamesLeftTextView);
        challengeScoreTextView = view.findViewById(R.id.challengeScoreTextView);
        goodTimeTextView = view.findViewById(R.id.goodTimeTextView);
        bottomButtonsLayout = view.findViewById(R.id.bottomButtonsLayout);
        ratingChangeLayout = view.findViewById(R.id.ratingLayout);
        challengeLayout = view.findViewById(R.id.challengeLayout);
        playPlusButton = view.findViewById(R.id.playPlusButton);
        playMinusButton = view.findViewById(R.id.playMinusButton);
        playTimesButton = view.findViewById(R.id.playTimesButton);
        playDivideButton = view.findViewById(R.id.playDivideButton);
        modeButton = view.findViewById(R.id.modeButton);

        // The keys are the same characters that numberButtonOnClick switches on and writes into
        // each step's text.
        Map<Character, Button> mathButtons = new HashMap<>(4);
        mathButtons.put('+', playPlusButton);
        mathButtons.put('-', playMinusButton);
        mathButtons.put('*', playTimesButton);
        mathButtons.put('/', playDivideButton);
        resetAllMathButtons(mathButtons);

        // Only the label shows ÷; the key and the step text keep '/'.
        playDivideButton.setText(Character.toString('÷'));

        Button[] numberButtons = new Button[]{
                view.findViewById(R.id.playButton1),
                view.findViewById(R.id.playButton2),
                view.findViewById(R.id.playButton3),
                view.findViewById(R.id.playButton4),
                view.findViewById(R.id.playButton5),
                view.findViewById(R.id.playButton6)};

        playPlusButton.setOnClickListener(v -> mathButtonOnClick('+', mathButtons, numberButtons));

        playMinusButton.setOnClickListener(v -> mathButtonOnClick('-', mathButtons, numberButtons));

        playTimesButton.setOnClickListener(v -> mathButtonOnClick('*', mathButtons, numberButtons));

        playDivideButton.setOnClickListener(v -> mathButtonOnClick('/', mathButtons, numberButtons));

        // Numbers stay disabled until the first Start.
        disableAllNumberButtons(numberButtons);

        for (int i = 0; i < 6; i++) {
            // A copy of the loop index for each listener to capture.
            int n = i;
            numberButtons[i].setOnClickListener(v -> numberButtonOnClick(n, numberButtons, mathButtons));
        }

        startButton.setOnClickListener(v -> startButtonOnClick(mathButtons, numberButtons));
        solveButton.setOnClickListener(v -> {
            // Solve does nothing between rounds.
            if (countDownTimer != null) {
                showSolutionAfterDelay = false;
                if (inChallengeTimeMode()) {
                    // In a timed challenge, when the current best number scores nothing, Solve
                    // waits with an indefinite snackbar instead of ending the round.
                    if (Utils.calculateScore(getSmallestGap(numberButtons)) == 0) {
                        showSolutionAfterDelay = true;
                        solveWaitingSnackbar = Snackbar.make(v, "Waiting", Snackbar.LENGTH_INDEFINITE);
                        solveWaitingSnackbar.show();
                    }
                }
                if (!showSolutionAfterDelay) {
                    cancelCountdownTimer();
                    showSolution(mathButtons, numberButtons, numbers, solution);
                }
            }
        });
        undoButton.setOnClickListener(v -> undo(numberButtons, mathButtons));

        numBigsSlider.setValue(numBigs);
        numBigsValueTextView.setText(Integer.toString(numBigs));
        // Each change is stored at once, and the challenge text is refreshed because best scores
        // are kept per bigs count.
        numBigsSlider.addOnChangeListener((slider, value, fromUser) -> {
            numBigs = (int) slider.getValue();
            numBigsValueTextView.setText(Integer.toString(numBigs));
            updateChallengeText();
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(mainActivity.getString(R.string.numBigsKey), numBigs);
            editor.apply();
        });
        // false restores any persisted challenge progress instead of starting it over.
        initialisePlayMode(false);
        modeButton.setOnClickListener((v) -> {
            // An underway challenge needs confirming before the mode dialog opens, since picking a
            // mode resets its counters.
            if (challengeUnderway()) {
                AlertDialog a = new AlertDialog.Builder(requireContext())
                        .setMessage("Are you sure you want to quit your current challenge?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", (dialog, which) -> {
                            changePlayModeDialog();
                        })
                        .setNegativeButton("No", null)
                        .show();
                a.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.alertButtonText, null));
                a.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.alertButtonText, null));
            } else {
                changePlayModeDialog();
            }
        });

        x75FabView = view.findViewById(R.id.x75FAB);
        x75FabView.setOnClickListener(v -> {
            LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
            View popupView = layoutInflater.inflate(R.layout.popup75, v.findViewById(R.id.container));

            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            boolean focusable = true; // lets taps outside the popup also dismiss it

            final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
            popupWindow.setElevation(6f);
            int backgroundColor = Color.WHITE;
            if (isNightMode()) {
                // A dark background for night mode.
                backgroundColor = 0xFF202020;
            }
            popupView.setBackground(new ColorDrawable(backgroundColor));
            popupWindow.setBackgroundDrawable(AppCompatResources.getDrawable(requireContext(), android.R.drawable.picture_frame));
            // show the popup window
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 100);

            TextView times75TextView = popupView.findViewById(R.id.times75);
            times75TextView.setText("1x75 =   75\n" +
                    "2x75 = 150\n" +
                    "3x75 = 225\n" +
                    "4x75 = 300\n" +
                    "5x75 = 375\n" +
                    "6x75 = 450\n" +
                    "7x75 = 525");
            TextView times75TextView2 = popupView.findViewById(R.id.times75_2);
            times75TextView2.setText("8x75 =   600\n" +
                    "9x75 =   675\n" +
                    "10x75 =   750\n" +
                    "11x75 =   825\n" +
                    "12x75 =   900\n" +
                    "13x75 =   975\n" +
                    "14x75 = 1050");

            // dismiss the popup window when touched
            popupView.setOnTouchListener((touchedView, event) -> {
                popupWindow.dismiss();
                return true;
            });
        });

        // Existing players, who already have stored results, see the new-feature notice once; new
        // players see the tutorial prompt once.
        displayNewFeatureAlert();
        displayTutorialPrompt();
    }

    private void displayNewFeatureAlert() {
        if (sharedPref.contains(mainActivity.getString(R.string.gameResultsKey))) {
            if (!sharedPref.getBoolean(mainActivity.getString(R.string.newFeatureVsComputerShownKey), false)) {
                new AlertDialog.Builder(requireContext())
                        .setTitle("New Feature")
                        .setMessage("You can now play against the computer. Choose the 'Play Computer' game mode to try it.")
                        .setCancelable(false)
                        .setPositiveButton("Got it", (dialog, which) -> dialog.dismiss()).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.alertButtonText, null));
            }
        }
        // The flag is set even when the alert was not shown, so players who start after this have
        // nothing to see.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(mainActivity.getString(R.string.newFeatureVsComputerShownKey), true);
        editor.apply();
    }

    private void displayTutorialPrompt() {
        if (!sharedPref.contains(mainActivity.getString(R.string.gameResultsKey))) {
            if (!sharedPref.getBoolean(mainActivity.getString(R.string.tutorialPromptShownKey), false)) {
                AlertDialog a = new AlertDialog.Builder(requireContext())
                        .setTitle("Tutorial")
                        .setMessage("Would you like to see a tutorial on how to play?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", (dialog, which) -> {
                            dialog.dismiss();
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean(mainActivity.getString(R.string.expandTutorialKey), true);
                            // commit writes the flag before the fifth tab is selected on the next
                            // line.
                            editor.commit();
                            Objects.requireNonNull(((TabLayout) requireActivity().findViewById(R.id.tabs)).getTabAt(4)).select();
                        })
                        .setNegativeButton("No", ((dialog, which) -> {
                            dialog.dismiss();
                        }))
                        .show();
                a.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.alertButtonText, null));
                a.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.alertButtonText, null));
            }

        }
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(mainActivity.getString(R.string.tutorialPromptShownKey), true);
        editor.apply();
    }

    /**
     * Picking PlayComputer opens the difficulty dialog, which initialises the mode afterwards; any
     * other choice initialises at once. The choice index is stored as the mode ordinal.
     */
    private void changePlayModeDialog() {
        AlertDialog.Builder pickModeBuilder = new AlertDialog.Builder(requireContext());
        pickModeBuilder.setSingleChoiceItems(playModes, playMode.ordinal(), (dialog, which) -> {
            playMode = PlayMode.values()[which];
            // Need to pick difficulty for computer
            if (playMode == PlayMode.PlayComputer) {
                changePlayComputerDifficultyDialog();
            } else {
                initialisePlayMode(true);
            }
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(mainActivity.getString(R.string.playModeKey), which);
            editor.apply();
            dialog.dismiss();
        });
        pickModeBuilder.setTitle(R.string.play_mode_title);

        AlertDialog playModeDialog = pickModeBuilder.create();
        playModeDialog.show();
    }

    private void changePlayComputerDifficultyDialog() {
        AlertDialog.Builder pickDifficultyBuilder = new AlertDialog.Builder(requireContext());
        pickDifficultyBuilder.setSingleChoiceItems(computerDifficulties, computerDifficulty.ordinal(), (dialog, which) -> {
            computerDifficulty = ComputerDifficulty.values()[which];
            initialisePlayMode(true);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(mainActivity.getString(R.string.computerDifficultyKey), which);
            editor.apply();
            dialog.dismiss();
        });
        pickDifficultyBuilder.setTitle(R.string.computer_difficulty_title);

        AlertDialog pickComputerDifficultyDialog = pickDifficultyBuilder.create();
        pickComputerDifficultyDialog.show();

    }

    /**
     * Ends the round timer early, re-enables the solve tab and drops any waiting Solve request;
     * calling it again does nothing.
     */
    private void cancelCountdownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            setSolveTabEnabled(true);
            // A solve request that is still waiting ends with the game.
            showSolutionAfterDelay = false;
            if (solveWaitingSnackbar != null) {
                solveWaitingSnackbar.dismiss();
                solveWaitingSnackbar = null;
            }
        }
    }

    private void cancelChallengeTimer() {
        if (challengeTimer != null) {
            challengeTimer.cancel();
            challengeTimer = null;
        }
    }

    /**
     * Sets up the labels and timer display for the current mode. In challenge modes, including
     * PlayComputer, true resets the counters while false reloads the persisted progress; a timed
     * challenge is marked so that the next Start begins its clock.
     */
    @SuppressLint("SetTextI18n")
    private void initialisePlayMode(boolean modeChanged) {
        countdownTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.countdownTimer, null));
        // The branches below replace this label for every mode except Practice.
        modeButton.setText(playModes[playMode.ordinal()] + " Mode");
        challengeLayout.setVisibility(View.INVISIBLE);
        ratingChangeLayout.setVisibility(View.INVISIBLE);
        numBigsSlider.setEnabled(true);
        cancelChallengeTimer();
        countdownTextView.setVisibility((playMode != PlayMode.Practice || !disableTimerInPracticeMode) ? View.VISIBLE : View.INVISIBLE);
        if (playMode == PlayMode.PlaySolo) {
            countdownTextView.setText(Integer.toString(Utils.GAME_SECS));
            modeButton.setText(playModes[playMode.ordinal()]);
        } else if (playMode == PlayMode.PlayComputer) {
            countdownTextView.setText(Integer.toString(Utils.GAME_SECS));
            char diffChar;
            switch (computerDifficulty) {
                case Medium -> diffChar = 'M';
                case Hard -> diffChar = 'H';
                default -> diffChar = 'E';
            }
            modeButton.setText("Play Computer (" + diffChar + ")");
            // PlayComputer also reloads the running player and computer totals of its match.
            if (inChallengeMode()) {
                if (modeChanged) {
                    resetChallenge();
                } else {
                    challengeGamesLeft = sharedPref.getInt(mainActivity.getString(R.string.challengeGamesLeftKey), getNumChallengeGames());
                    challengeSecondsLeft = sharedPref.getInt(mainActivity.getString(R.string.challengeSecsLeftKey), getChallengeMins() * 60);
                    challengeScore = sharedPref.getInt(mainActivity.getString(R.string.challengeScoreKey), 0);
                    playerScore = sharedPref.getInt(mainActivity.getString(R.string.playerScoreKey), 0);
                    computerScore = sharedPref.getInt(mainActivity.getString(R.string.computerScoreKey), 0);
                }
                challengeTimerNeedsStarting = inChallengeTimeMode();
                if (challengeUnderway()) {
                    numBigsSlider.setEnabled(false);
                }
            }
            updateChallengeText();
            persistChallengeData();
            challengeLayout.setVisibility(View.VISIBLE);

        } else if (playMode == PlayMode.Practice) {
            countdownTextView.setText("0");
        } else {
            String minsGames;
            if (inChallengeTimeMode()) {
                // Timed challenges show their length, such as 3:00, and game-count challenges
                // their number of games, such as 25.
                minsGames = getChallengeMins() + ":00";
            } else {
                minsGames = String.valueOf(getNumChallengeGames());
            }
            modeButton.setText("Challenge\n" + minsGames);
            if (inChallengeMode()) {
                if (modeChanged) {
                    resetChallenge();
                } else {
                    challengeGamesLeft = sharedPref.getInt(mainActivity.getString(R.string.challengeGamesLeftKey), getNumChallengeGames());
                    challengeSecondsLeft = sharedPref.getInt(mainActivity.getString(R.string.challengeSecsLeftKey), getChallengeMins() * 60);
                    challengeScore = sharedPref.getInt(mainActivity.getString(R.string.challengeScoreKey), 0);
                }
                challengeTimerNeedsStarting = inChallengeTimeMode();
                if (challengeUnderway()) {
                    numBigsSlider.setEnabled(false);
                }
            }

            updateChallengeText();
            persistChallengeData();
            challengeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both counters are filled whatever the challenge type, for example 10 games and 180 seconds
     * for the short formats.
     */
    private void resetChallenge() {
        if (inChallengeMode()) {
            challengeGamesLeft = getNumChallengeGames();
            challengeSecondsLeft = getChallengeMins() * 60;
            challengeScore = 0;
            playerScore = 0;
            computerScore = 0;
            challengeGamesLeftTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.challengeGamesLeft, null));
        }
    }

    private void updateChallengeText() {
        if (inChallengeTimeMode()) {
            int mins = challengeSecondsLeft / 60;
            int secs = challengeSecondsLeft - (mins * 60);
            // 75 seconds shows as 1:15.
            challengeGamesLeftTextView.setText("Time left: " + mins + ":" + String.format(Locale.UK, "%02d", secs));
        } else {
            challengeGamesLeftTextView.setText("Games left: " + challengeGamesLeft);
        }

        updateChallengeScoreText();
    }

    /**
     * PlayComputer shows the match totals; other modes show the score against the stored best for
     * this bigs count, and also queue the current score for submission.
     */
    private void updateChallengeScoreText() {
        if (playMode == PlayMode.PlayComputer) {
            challengeScoreTextView.setText("Your score: " + playerScore + " vs " + computerScore);
        } else {
            int currentHighScore;
            String bestScoreKey = getCurrentHighScorePrefKey(playMode);
            addScoreToBeSubmitted(playMode, challengeScore);
            if (bestScoreKey != null) {
                currentHighScore = sharedPref.getInt(bestScoreKey, 0);
                challengeScoreTextView.setText("Score: " + challengeScore + "/" + currentHighScore);
            }
        }
    }

    /**
     * Writes all five counters together; initialisePlayMode(false) reads them back.
     */
    private void persistChallengeData() {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(mainActivity.getString(R.string.challengeGamesLeftKey), challengeGamesLeft);
        editor.putInt(mainActivity.getString(R.string.challengeSecsLeftKey), challengeSecondsLeft);
        editor.putInt(mainActivity.getString(R.string.challengeScoreKey), challengeScore);
        editor.putInt(mainActivity.getString(R.string.playerScoreKey), playerScore);
        editor.putInt(mainActivity.getString(R.string.computerScoreKey), computerScore);
        editor.apply();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timers and the solver would otherwise go on to update this view after it is gone.
        // The next Start begins them again.
        cancelCountdownTimer();
        cancelChallengeTimer();
        if (solveThread != null) {
            solveThread.interrupt();
        }
        // The binding holds the old view tree and is not kept past onDestroyView.
        binding = null;
    }

    /**
     * Ordinals are stored in preferences and index the playModes labels, so the order must stay in
     * step with both.
     */
    public enum PlayMode {
        PlaySolo,
        PlayComputer,
        Practice,
        ChallengeSmallGames,
        ChallengeLargeGames,
        ChallengeSmallTime,
        ChallengeLargeTime
    }

    /**
     * Ordinals appear in preference keys, the beat-computer index and the difficulty dialog's
     * choice index.
     */
    public enum ComputerDifficulty {
        Easy,
        Medium,
        Hard
    }

}
