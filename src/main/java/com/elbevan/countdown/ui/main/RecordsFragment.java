/*
 * Shows the player's saved play statistics and challenge records for one chosen number of bigs,
 * and lets the player clear them or open a leaderboard. onViewCreated looks up every view,
 * restores the saved number of bigs into a slider, and wires up the slider, two clear buttons and
 * two leaderboard buttons. The slider, both clear dialogs, onResume and the end of onViewCreated
 * all call calculateStats. calculateStats decodes the stored game results into per-bigs totals and
 * medians, then reads each challenge and versus-computer key and writes the numbers into the text
 * views. The clear dialogs delete the same keys calculateStats reads, so the redraw that follows
 * shows zeros.
 */
package com.elbevan.countdown.ui.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.slider.Slider;
import com.elbevan.countdown.MainActivity;
import com.elbevan.countdown.R;
import com.elbevan.countdown.databinding.FragmentRecordsBinding;
import com.elbevan.countdown.play.GameResult;
import com.elbevan.countdown.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the host activity, the preferences file and every view it writes, so calculateStats can
 * redraw without looking anything up again.
 */
public class RecordsFragment extends Fragment {

    /**
     * Inflated and returned as the root view, but the views below are found by id on that root
     * rather than through the binding.
     */
    private FragmentRecordsBinding binding;
    /**
     * Used only by the two leaderboard buttons.
     */
    private MainActivity mainActivity;
    /**
     * Assigned in onViewCreated, and calculateStats reads it, so nothing may call calculateStats
     * before then.
     */
    private SharedPreferences sharedPref;

    private Slider numBigsSlider;
    private Button clearStatsButton;
    private Button clearRecordsButton;
    private Button showCurrentLeaderboardButton;
    private Button showAllLeaderboardButton;
    private TextView numBigsValueTextView;
    private TextView gamesPlayedTextView;
    private TextView gamesSolvedTextView;
    private TextView avgTimeTakenView;
    private TextView avgGapToSolutionTextView;
    private TextView avgScoreTextView;
    private TextView rankTextView;
    private TextView totalRankTextView;
    /**
     * Indexed by number of bigs from 0 to MAX_NUM_BIGS, so each of these four arrays has five
     * slots, all filled in onViewCreated.
     */
    private TextView[] challengeRecordSmallGamesTextView = new TextView[MAX_NUM_BIGS + 1];
    private TextView[] challengeRecordLargeGamesTextView = new TextView[MAX_NUM_BIGS + 1];
    private TextView[] challengeRecordSmallTimeTextView = new TextView[MAX_NUM_BIGS + 1];
    private TextView[] challengeRecordLargeTimeTextView = new TextView[MAX_NUM_BIGS + 1];
    // 3 difficulties x 5 numbers of bigs
    private TextView[] challengeRecordComputerTextView = new TextView[PlayFragment.numDifficulties * PlayFragment.numNumBigs];
    /**
     * Uses the same index layout as challengeRecordComputerTextView, so one index updates both
     * views for a cell; onViewCreated fills slots 0 to 14, so the product must be at least 15.
     */
    private TextView[] bestScoreVsComputerTextView = new TextView[PlayFragment.numDifficulties * PlayFragment.numNumBigs];

    /**
     * The currently selected number of bigs, used directly as an index into the per-bigs arrays,
     * so it must stay within 0 to MAX_NUM_BIGS.
     */
    private int numBigs = 0;
    /**
     * Arrays are sized MAX_NUM_BIGS + 1 so that the zero-bigs case gets its own slot.
     */
    private static final int MAX_NUM_BIGS = 4;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host is any other activity.
        mainActivity = (MainActivity) requireActivity();
        binding = FragmentRecordsBinding.inflate(inflater, container, false);
        return binding.getRoot();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up here rather than in a field initializer because it needs a context; the same
        // preferences object serves the restore, both clear dialogs and calculateStats.
        sharedPref =
                requireContext().getSharedPreferences(getString(R.string.prefsName), Context.MODE_PRIVATE);

        numBigsSlider = view.findViewById(R.id.numBigsSlider);
        numBigsValueTextView = view.findViewById(R.id.numBigsValueTextView);
        gamesPlayedTextView = view.findViewById(R.id.gamesPlayedTextView);
        gamesSolvedTextView = view.findViewById(R.id.gamesSolvedTextView);
        avgTimeTakenView = view.findViewById(R.id.avgTimeTakenView);
        avgGapToSolutionTextView = view.findViewById(R.id.avgGapToSolutionTextView);
        avgScoreTextView = view.findViewById(R.id.avgScoreTextView);
        rankTextView = view.findViewById(R.id.rankTextView);
        totalRankTextView = view.findViewById(R.id.totalRankTextView);
        clearStatsButton = view.findViewById(R.id.clearStatsButton);
        clearRecordsButton = view.findViewById(R.id.clearRecordsButton);
        showCurrentLeaderboardButton = view.findViewById(R.id.showCurrentLeaderboardButton);
        showAllLeaderboardButton = view.findViewById(R.id.showAllLeaderboardButton);

        // Slot n holds the view for n bigs, matching the type index used by calculateStats and the
        // clear dialog.
        challengeRecordSmallGamesTextView[0] =
                view.findViewById(R.id.challengeRecordSmallGames0BigsTextView);
        challengeRecordSmallGamesTextView[1] =
                view.findViewById(R.id.challengeRecordSmallGames1BigsTextView);
        challengeRecordSmallGamesTextView[2] =
                view.findViewById(R.id.challengeRecordSmallGames2BigsTextView);
        challengeRecordSmallGamesTextView[3] =
                view.findViewById(R.id.challengeRecordSmallGames3BigsTextView);
        challengeRecordSmallGamesTextView[4] =
                view.findViewById(R.id.challengeRecordSmallGames4BigsTextView);

        challengeRecordLargeGamesTextView[0] =
                view.findViewById(R.id.challengeRecordLargeGames0BigsTextView);
        challengeRecordLargeGamesTextView[1] =
                view.findViewById(R.id.challengeRecordLargeGames1BigsTextView);
        challengeRecordLargeGamesTextView[2] =
                view.findViewById(R.id.challengeRecordLargeGames2BigsTextView);
        challengeRecordLargeGamesTextView[3] =
                view.findViewById(R.id.challengeRecordLargeGames3BigsTextView);
        challengeRecordLargeGamesTextView[4] =
                view.findViewById(R.id.challengeRecordLargeGames4BigsTextView);

        challengeRecordSmallTimeTextView[0] =
                view.findViewById(R.id.challengeRecordSmallTime0BigsTextView);
        challengeRecordSmallTimeTextView[1] =
                view.findViewById(R.id.challengeRecordSmallTime1BigsTextView);
        challengeRecordSmallTimeTextView[2] =
                view.findViewById(R.id.challengeRecordSmallTime2BigsTextView);
        challengeRecordSmallTimeTextView[3] =
                view.findViewById(R.id.challengeRecordSmallTime3BigsTextView);
        challengeRecordSmallTimeTextView[4] =
                view.findViewById(R.id.challengeRecordSmallTime4BigsTextView);

        challengeRecordLargeTimeTextView[0] =
                view.findViewById(R.id.challengeRecordLargeTime0BigsTextView);
        challengeRecordLargeTimeTextView[1] =
                view.findViewById(R.id.challengeRecordLargeTime1BigsTextView);
        challengeRecordLargeTimeTextView[2] =
                view.findViewById(R.id.challengeRecordLargeTime2BigsTextView);
        challengeRecordLargeTimeTextView[3] =
                view.findViewById(R.id.challengeRecordLargeTime3BigsTextView);
        challengeRecordLargeTimeTextView[4] =
                view.findViewById(R.id.challengeRecordLargeTime4BigsTextView);

        // Slots 0 to 4 are easy, 5 to 9 medium and 10 to 14 hard, each group ordered by 0 to 4
        // bigs; calculateStats finds a slot as difficulty * PlayFragment.numNumBigs + bigs, so
        // these line up only when numNumBigs is 5.
        challengeRecordComputerTextView[0] =
                view.findViewById(R.id.challengeRecordComputerEasy0BigsTextView);
        challengeRecordComputerTextView[1] =
                view.findViewById(R.id.challengeRecordComputerEasy1BigsTextView);
        challengeRecordComputerTextView[2] =
                view.findViewById(R.id.challengeRecordComputerEasy2BigsTextView);
        challengeRecordComputerTextView[3] =
                view.findViewById(R.id.challengeRecordComputerEasy3BigsTextView);
        challengeRecordComputerTextView[4] =
                view.findViewById(R.id.challengeRecordComputerEasy4BigsTextView);

        challengeRecordComputerTextView[5] =
                view.findViewById(R.id.challengeRecordComputerMedium0BigsTextView);
        challengeRecordComputerTextView[6] =
                view.findViewById(R.id.challengeRecordComputerMedium1BigsTextView);
        challengeRecordComputerTextView[7] =
                view.findViewById(R.id.challengeRecordComputerMedium2BigsTextView);
        challengeRecordComputerTextView[8] =
                view.findViewById(R.id.challengeRecordComputerMedium3BigsTextView);
        challengeRecordComputerTextView[9] =
                view.findViewById(R.id.challengeRecordComputerMedium4BigsTextView);

        challengeRecordComputerTextView[10] =
                view.findViewById(R.id.challengeRecordComputerHard0BigsTextView);
        challengeRecordComputerTextView[11] =
                view.findViewById(R.id.challengeRecordComputerHard1BigsTextView);
        challengeRecordComputerTextView[12] =
                view.findViewById(R.id.challengeRecordComputerHard2BigsTextView);
        challengeRecordComputerTextView[13] =
                view.findViewById(R.id.challengeRecordComputerHard3BigsTextView);
        challengeRecordComputerTextView[14] =
                view.findViewById(R.id.challengeRecordComputerHard4BigsTextView);

        // Filled in the same order as challengeRecordComputerTextView so that both arrays share
        // one index.
        bestScoreVsComputerTextView[0] =
                view.findViewById(R.id.scoreVsComputerEasy0BigsTextView);
        bestScoreVsComputerTextView[1] =
                view.findViewById(R.id.scoreVsComputerEasy1BigsTextView);
        bestScoreVsComputerTextView[2] =
                view.findViewById(R.id.scoreVsComputerEasy2BigsTextView);
        bestScoreVsComputerTextView[3] =
                view.findViewById(R.id.scoreVsComputerEasy3BigsTextView);
        bestScoreVsComputerTextView[4] =
                view.findViewById(R.id.scoreVsComputerEasy4BigsTextView);

        bestScoreVsComputerTextView[5] =
                view.findViewById(R.id.scoreVsComputerMedium0BigsTextView);
        bestScoreVsComputerTextView[6] =
                view.findViewById(R.id.scoreVsComputerMedium1BigsTextView);
        bestScoreVsComputerTextView[7] =
                view.findViewById(R.id.scoreVsComputerMedium2BigsTextView);
        bestScoreVsComputerTextView[8] =
                view.findViewById(R.id.scoreVsComputerMedium3BigsTextView);
        bestScoreVsComputerTextView[9] =
                view.findViewById(R.id.scoreVsComputerMedium4BigsTextView);

        bestScoreVsComputerTextView[10] =
                view.findViewById(R.id.scoreVsComputerHard0BigsTextView);
        bestScoreVsComputerTextView[11] =
                view.findViewById(R.id.scoreVsComputerHard1BigsTextView);
        bestScoreVsComputerTextView[12] =
                view.findViewById(R.id.scoreVsComputerHard2BigsTextView);
        bestScoreVsComputerTextView[13] =
                view.findViewById(R.id.scoreVsComputerHard3BigsTextView);
        bestScoreVsComputerTextView[14] =
                view.findViewById(R.id.scoreVsComputerHard4BigsTextView);

        // The float value is truncated to an int, the label is updated, and every figure is
        // recomputed for the new count; moving to 3, for example, shows only games played with 3
        // bigs. The listener is added before the setValue call below, so restoring the saved value
        // also triggers a redraw if it changes the slider.
        numBigsSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                numBigs = (int)slider.getValue();
                numBigsValueTextView.setText(Integer.toString(numBigs));
                calculateStats();
            }
        });

        // Falls back to PlayFragment.DEFAULT_NUM_BIGS when nothing is stored; the slider listener
        // never writes this key back.
        numBigs = sharedPref.getInt(getString(R.string.numBigsKey), PlayFragment.DEFAULT_NUM_BIGS);
        numBigsSlider.setValue(numBigs);

        // Set directly as well because the change listener may not fire when the slider already
        // holds this value.
        numBigsValueTextView.setText(Integer.toString(numBigs));

        // Removing gameResultsKey erases the stored game results behind the played, solved, time,
        // gap, score and rank figures; challenge records are left alone.
        clearStatsButton.setOnClickListener(clickedView -> {
            AlertDialog alert = new AlertDialog.Builder(requireContext())
                    .setMessage("Are you sure you want to clear all of your play statistics?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", (dialog, id) -> {
                        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                        sharedPrefEditor.remove(getString(R.string.gameResultsKey));
                        sharedPrefEditor.apply();
                        calculateStats();
                    })
                    .setNegativeButton("No", null)
                    .show();

            // The button colours are set after show() because an AlertDialog only has its buttons
            // once it has been shown.
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                    ResourcesCompat.getColor(getResources(), R.color.alertButtonText, null));
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                    ResourcesCompat.getColor(getResources(), R.color.alertButtonText, null));
        });

        // Asks for confirmation and then removes every record key that calculateStats reads,
        // leaving the game results intact.
        clearRecordsButton.setOnClickListener(clickedView -> {
            AlertDialog alert = new AlertDialog.Builder(requireContext())
                    .setMessage("Are you sure you want to clear all of your challenge records?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", (dialog, id) -> {
                        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                        // For each count of bigs from 0 to 4, removes the four challenge
                        // best-score keys read by the first records loop in calculateStats.
                        for (int type = 0; type < MAX_NUM_BIGS + 1; type++) {
                            sharedPrefEditor.remove(Utils.getChallengeBestScoreKey(
                                    this, type, Utils.ChallengeTypes.SMALL_GAME));
                            sharedPrefEditor.remove(Utils.getChallengeBestScoreKey(
                                    this, type, Utils.ChallengeTypes.LARGE_GAME));
                            sharedPrefEditor.remove(Utils.getChallengeBestScoreKey(
                                    this, type, Utils.ChallengeTypes.SMALL_TIME));
                            sharedPrefEditor.remove(Utils.getChallengeBestScoreKey(
                                    this, type, Utils.ChallengeTypes.LARGE_TIME));
                        }

                        // For each difficulty and count, removes the BEAT_COMPUTER record, the
                        // best-score key made from the prefix plus that record key, and the games
                        // counter ending in "difficulty-type". For example, difficulty 1 with 2
                        // bigs clears record index 1 * numNumBigs + 2 and the counter ending
                        // "1-2".
                        for (int difficulty = 0; difficulty < PlayFragment.numDifficulties; difficulty++) {
                            for (int type = 0; type < MAX_NUM_BIGS + 1; type++) {
                                String challengeBestScoreKey = Utils.getChallengeBestScoreKey(this,
                                        difficulty * PlayFragment.numNumBigs + type,
                                        Utils.ChallengeTypes.BEAT_COMPUTER);
                                sharedPrefEditor.remove(challengeBestScoreKey);
                                sharedPrefEditor.remove(getString(R.string.bestScoreVsComputerPrefix) +
                                        challengeBestScoreKey);

                                String numGamesVsComputerKey =
                                        getString(R.string.numGamesVsComputerKey) +
                                        difficulty + "-" + type;
                                sharedPrefEditor.remove(numGamesVsComputerKey);
                            }
                        }

                        // apply writes to disk in the background but updates the in-memory
                        // preferences at once, so the calculateStats call that follows already
                        // reads zeros.
                        sharedPrefEditor.apply();
                        calculateStats();
                    })
                    .setNegativeButton("No", null)
                    .show();

            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                    ResourcesCompat.getColor(getResources(), R.color.alertButtonText, null));
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                    ResourcesCompat.getColor(getResources(), R.color.alertButtonText, null));
        });

        // Both leaderboard buttons hand off to the host activity and differ only in the boolean
        // they pass.
        showCurrentLeaderboardButton.setOnClickListener(clickedView -> {
            mainActivity.showLeaderboard(false);
        });
        showAllLeaderboardButton.setOnClickListener(clickedView -> {
            mainActivity.showLeaderboard(true);
        });

        // Draws the figures for the restored count straight away, whether or not the slider
        // listener fired.
        calculateStats();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume, so results stored while another screen was showing appear here.
        calculateStats();
    }

    /**
     * Rebuilds every figure on screen from SharedPreferences for the current numBigs, in two
     * passes: first the per-game statistics from the decoded result list, then the fixed challenge
     * and versus-computer records read key by key.
     */
    private void calculateStats() {
        // An absent key returns the empty default, which is treated below as no games played yet.
        String gameResultsJson = sharedPref.getString(getString(R.string.gameResultsKey), "");
        List<GameResult> gameResults;
        if (gameResultsJson.isEmpty()) {
            gameResults = new ArrayList<>();
        } else {
            // The stored string is decoded by Utils.stringToObject and cast back to a list of
            // results without any type check.
            gameResults = (List<GameResult>) Utils.stringToObject(gameResultsJson);
        }

        // Only games with the selected count go into these lists, because medians are shown for
        // that count alone.
        List<Float> secsTakenList = new ArrayList<>();
        List<Integer> gapsToSolutionList = new ArrayList<>();

        // Totals are kept for every count, not just the selected one, because the overall rank
        // line compares averages across all counts.
        int[] totalScoreByBigs = new int[MAX_NUM_BIGS + 1];
        float[] totalRankByBigs = new float[MAX_NUM_BIGS + 1];
        int[] gamesByBigs = new int[MAX_NUM_BIGS + 1];
        int numSolved = 0;

        // gameResult.numBigs indexes arrays of five slots, so every stored result must have
        // between 0 and 4 bigs or the loop throws.
        for (GameResult gameResult : gameResults) {
            float rank = Utils.calculateRank(gameResult);
            int score = Utils.calculateScore(gameResult.gapToSolution);
            totalScoreByBigs[gameResult.numBigs] += score;
            totalRankByBigs[gameResult.numBigs] += rank;
            gamesByBigs[gameResult.numBigs]++;

            if (gameResult.numBigs == numBigs) {
                // A gap of 0 means the target was reached exactly, so it counts as solved.
                if (gameResult.gapToSolution == 0) {
                    numSolved += 1;
                }

                secsTakenList.add(gameResult.secsTaken);
                gapsToSolutionList.add(gameResult.gapToSolution);
            }
        }

        // With 3 solved out of 4 games this gives "3 (75%)"; multiplying by 100.0 keeps the
        // division in floating point, and with zero games the percentage is left off so nothing is
        // divided by zero.
        String gamesSolvedText = Integer.toString(numSolved);
        if (gamesByBigs[numBigs] > 0) {
            gamesSolvedText += " (" +
                    Math.round(100.0 * numSolved / gamesByBigs[numBigs]) + "%)";
        }
        gamesPlayedTextView.setText(Integer.toString(gamesByBigs[numBigs]));
        gamesSolvedTextView.setText(gamesSolvedText);
        // The time and gap figures are medians from Utils, while the score and rank figures are
        // means; each shows a placeholder when there are no games for this count, "0" or "0.0" for
        // rank.
        String avgTimeTakenString = gamesByBigs[numBigs] > 0 ?
                String.format("%.1f", Utils.floatMedian(secsTakenList)) + " secs" : "0";
        avgTimeTakenView.setText(avgTimeTakenString);
        String avgGapToSolutionString = gamesByBigs[numBigs] > 0 ?
                String.format("%.1f", Utils.intMedian(gapsToSolutionList)) : "0";
        avgGapToSolutionTextView.setText(avgGapToSolutionString);
        String avgScoreString = gamesByBigs[numBigs] > 0 ?
                String.format("%.1f", (float)totalScoreByBigs[numBigs] / gamesByBigs[numBigs]) : "0";
        avgScoreTextView.setText(avgScoreString);
        String avgRankString = gamesByBigs[numBigs] > 0 ?
                String.format("%.1f", totalRankByBigs[numBigs] / gamesByBigs[numBigs]) : "0.0";
        rankTextView.setText(avgRankString);

        // Takes the highest average rank over the counts that have games. If 1 big averages 3.0
        // and 2 bigs average 4.5, this shows "4.5"; with no games anywhere it stays at 0 and shows
        // "0.0".
        float maxAverageRank = 0;
        for (int i = 0; i < MAX_NUM_BIGS + 1; i++) {
            if(gamesByBigs[i] > 0) {
                float averageRank = totalRankByBigs[i] / gamesByBigs[i];
                if (averageRank > maxAverageRank) {
                    maxAverageRank = averageRank;
                }
            }
        }
        String maxAverageRankString = String.format("%.1f", maxAverageRank);
        totalRankTextView.setText(maxAverageRankString);

        // Missing keys read as 0, so counts that were never played or were just cleared show 0.
        for (int type = 0; type < MAX_NUM_BIGS + 1; type++) {
            String challengeBestScoreSmallGamesKey = Utils.getChallengeBestScoreKey(this, type,
                    Utils.ChallengeTypes.SMALL_GAME);
            int challengeBestScoreSmallGames = sharedPref.getInt(challengeBestScoreSmallGamesKey, 0);
            challengeRecordSmallGamesTextView[type].setText(
                    Integer.toString(challengeBestScoreSmallGames));

            String challengeBestScoreLargeGamesKey = Utils.getChallengeBestScoreKey(this, type,
                    Utils.ChallengeTypes.LARGE_GAME);
            int challengeBestScoreLargeGames = sharedPref.getInt(challengeBestScoreLargeGamesKey, 0);
            challengeRecordLargeGamesTextView[type].setText(
                    Integer.toString(challengeBestScoreLargeGames));

            String challengeBestScoreSmallTimeKey = Utils.getChallengeBestScoreKey(this, type,
                    Utils.ChallengeTypes.SMALL_TIME);
            int challengeBestScoreSmallTime = sharedPref.getInt(challengeBestScoreSmallTimeKey, 0);
            challengeRecordSmallTimeTextView[type].setText(
                    Integer.toString(challengeBestScoreSmallTime));

            String challengeBestScoreLargeTimeKey = Utils.getChallengeBestScoreKey(this, type,
                    Utils.ChallengeTypes.LARGE_TIME);
            int challengeBestScoreLargeTime = sharedPref.getInt(challengeBestScoreLargeTimeKey, 0);
            challengeRecordLargeTimeTextView[type].setText(
                    Integer.toString(challengeBestScoreLargeTime));
        }

        // Slot i is difficulty * numNumBigs + bigs. The text is best/games/percent: a best of 2
        // over 3 games gives Math.round(66.67) = 67 and "2/3/67%", and zero games shows 0% instead
        // of dividing by zero.
        for (int difficulty = 0; difficulty < PlayFragment.numDifficulties; difficulty++) {
            for (int type = 0; type < MAX_NUM_BIGS + 1; type++) {
                int i = (difficulty * PlayFragment.numNumBigs) + type;
                String challengeBestScoreKey = Utils.getChallengeBestScoreKey(this, i,
                        Utils.ChallengeTypes.BEAT_COMPUTER);
                String numGamesVsComputerKey =
                        getString(R.string.numGamesVsComputerKey) + difficulty + "-" + type;
                int challengeBestScore = sharedPref.getInt(challengeBestScoreKey, 0);
                int numGamesVsComputer = sharedPref.getInt(numGamesVsComputerKey, 0);
                String challengeBestScoreText = Integer.toString(challengeBestScore) + "/" +
                        numGamesVsComputer + "/" +
                        (numGamesVsComputer > 0 ? Math.round(
                        100.0 * challengeBestScore / numGamesVsComputer) : 0) + "%";
                challengeRecordComputerTextView[i].setText(challengeBestScoreText);

                // This key is the prefix joined to the record key, matching what the clear-records
                // dialog removes.
                String bestScoreVsComputerKey =
                        getString(R.string.bestScoreVsComputerPrefix) + challengeBestScoreKey;
                int bestScoreVsComputer = sharedPref.getInt(bestScoreVsComputerKey, 0);
                bestScoreVsComputerTextView[i].setText(Integer.toString(bestScoreVsComputer));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding once the view is gone so the fragment no longer keeps the destroyed
        // view hierarchy through it.
        binding = null;
    }
}
