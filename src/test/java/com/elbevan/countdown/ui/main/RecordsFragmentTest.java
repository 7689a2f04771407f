/*
 * Checks the records tab against results and challenge records seeded into preferences. It reads
 * averages for the number of bigs chosen on the tab's slider, and clears statistics and challenge
 * records separately through confirmation dialogs. It also checks that the leaderboard buttons
 * start intents carrying the best scores submitted through LeaderboardsClient.
 */
package com.elbevan.countdown.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.elbevan.countdown.AppTest;
import com.elbevan.countdown.R;
import com.elbevan.countdown.utils.Utils.ChallengeTypes;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.material.slider.Slider;

import org.junit.Test;

public class RecordsFragmentTest extends AppTest {

    /**
     * Reads the text of a records-tab view by id.
     */
    private String stat(int id) {
        return text(view(RecordsFragment.class, id));
    }

    @Test
    public void statsShowTheSavedResultsForEachNumberOfBigsAndClearOnYes() {
        promptsSeen();
        // Three of the seeded results are for two bigs and one is for three. Only the two-big
        // result with gap 0 counts as solved (1 of 3, shown as 33%). The average time of 10.0 is
        // that solved game's time alone, not the mean of all three times, which would be about
        // 11.7.
        saveResults(result(2, 0, 10), result(2, 4, 20), result(2, 20, 5), result(3, 0, 3));
        // Challenge records are keyed by the best-score key followed by the challenge type and a
        // number. The vs-computer games count and best score use keys derived from the same
        // pieces.
        String computerWins = key(R.string.bestChallengeScoreKey) + ChallengeTypes.BEAT_COMPUTER + 7;
        prefs().edit().putInt(key(R.string.bestChallengeScoreKey) + ChallengeTypes.SMALL_GAME + 2, 55)
                .putInt(computerWins, 3).putInt(key(R.string.numGamesVsComputerKey) + "1-2", 4)
                .putInt(key(R.string.bestScoreVsComputerPrefix) + computerWins, 61).commit();
        start();
        selectTab(2);

        assertEquals("2", stat(R.id.numBigsValueTextView));
        assertEquals("3", stat(R.id.gamesPlayedTextView));
        assertEquals("1 (33%)", stat(R.id.gamesSolvedTextView));
        assertEquals("10.0 secs", stat(R.id.avgTimeTakenView));
        assertEquals("4.0", stat(R.id.avgGapToSolutionTextView));
        assertEquals("5.7", stat(R.id.avgScoreTextView));
        assertEquals("300.0", stat(R.id.rankTextView));
        assertEquals("900.0", stat(R.id.totalRankTextView));
        assertEquals("55", stat(R.id.challengeRecordSmallGames2BigsTextView));
        // Three wins over four games against the computer are shown as wins/games/percentage:
        // 3/4/75%.
        assertEquals("3/4/75%", stat(R.id.challengeRecordComputerMedium2BigsTextView));
        assertEquals("61", stat(R.id.scoreVsComputerMedium2BigsTextView));

        ((Slider) view(RecordsFragment.class, R.id.numBigsSlider)).setValue(3);
        assertEquals("1", stat(R.id.gamesPlayedTextView));
        assertEquals("1 (100%)", stat(R.id.gamesSolvedTextView));
        assertEquals("3.0 secs", stat(R.id.avgTimeTakenView));

        // Clearing statistics removes game results and the total rank, but leaves challenge
        // records untouched, so 55 is still shown.
        click(view(RecordsFragment.class, R.id.clearStatsButton));
        answer(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", stat(R.id.gamesPlayedTextView));
        assertEquals("0.0", stat(R.id.totalRankTextView));
        assertEquals("55", stat(R.id.challengeRecordSmallGames2BigsTextView));

        // Challenge records have their own clear button and confirmation. Clearing them resets the
        // best scores, win counts and vs-computer scores to zero.
        click(view(RecordsFragment.class, R.id.clearRecordsButton));
        assertEquals("Are you sure you want to clear all of your challenge records?", String.valueOf(shadowOf(dialog()).getMessage()));
        answer(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", stat(R.id.challengeRecordSmallGames2BigsTextView));
        assertEquals("0/0/0%", stat(R.id.challengeRecordComputerMedium2BigsTextView));
        assertEquals("0", stat(R.id.scoreVsComputerMedium2BigsTextView));
    }

    @Test
    public void leaderboardButtonsShowTheCurrentModesLeaderboardOrAll() {
        promptsSeen();
        prefs().edit().putInt(key(R.string.playModeKey), PlayFragment.PlayMode.ChallengeLargeGames.ordinal()).commit();
        // Stores 42 as the best score for this leaderboard in the shared preferences that
        // LeaderboardsClient reads. Both started intents are expected to carry it.
        new LeaderboardsClient(app()).submitScore("largeGames2", 42);
        start();
        selectTab(2);

        // In the large-games challenge mode with two bigs, the current-leaderboard button opens
        // the "largeGames2" leaderboard.
        click(view(RecordsFragment.class, R.id.showCurrentLeaderboardButton));
        Intent current = shadowOf(activity).getNextStartedActivity();
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, current.getAction());
        assertEquals("largeGames2", current.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        assertEquals(42, current.getLongExtra(LeaderboardsClient.EXTRA_BEST_SCORES, 0));

        click(view(RecordsFragment.class, R.id.showAllLeaderboardButton));
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(LeaderboardsClient.ACTION_SHOW_ALL_LEADERBOARDS, all.getAction());
        // The all-leaderboards intent carries a Bundle of best scores keyed by leaderboard id
        // rather than a single long.
        assertEquals(42, all.getBundleExtra(LeaderboardsClient.EXTRA_BEST_SCORES).getLong("largeGames2"));
    }
}
