/*
 * Tests the Play tab's modes through AppTest. Each test writes challenge progress and records into
 * the app preferences before start, then gives up, plays out steps or moves the looper clock. It
 * then checks the labels, the latest dialog, the saved records and the values read back from
 * leaderboards. Time challenges run only on looper time from pass, never on real time.
 */
package com.elbevan.countdown.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elbevan.countdown.AppTest;
import com.elbevan.countdown.MainActivity;
import com.elbevan.countdown.R;
import com.elbevan.countdown.utils.Utils.ChallengeTypes;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class ChallengeTest extends AppTest {

    /**
     * The key is bestChallengeScoreKey, then the type's string form, then the index, which is 0
     * here for no bigs.
     */
    private static String record(ChallengeTypes type, int index) {
        return key(R.string.bestChallengeScoreKey) + type + index;
    }

    /** Saved progress of a challenge with no big numbers, as a screen created again restores it. */
    private static void progress(PlayFragment.PlayMode mode, int gamesLeft, int score) {
        // Marks the first-run prompts as seen so they do not become the latest dialog.
        promptsSeen();
        prefs().edit().putInt(key(R.string.playModeKey), mode.ordinal()).putInt(key(R.string.numBigsKey), 0)
                .putInt(key(R.string.challengeGamesLeftKey), gamesLeft).putInt(key(R.string.challengeScoreKey), score)
                .commit();
    }

    private static long leaderboard(String id) {
        // Reads the score back from the leaderboard intent; -1 means the extra is absent.
        return new LeaderboardsClient(app()).getLeaderboardIntent(id).getLongExtra(LeaderboardsClient.EXTRA_BEST_SCORES, -1);
    }

    private void playAndGiveUp() {
        click(play(R.id.startButton));
        click(play(R.id.solvePlayButton));
        waitForSolution();
    }

    @Test
    public void modeButtonChoosesAModeAndDifficultyThatAreKept() {
        // With games left in a challenge, pressing the mode button first asks to quit.
        progress(PlayFragment.PlayMode.ChallengeSmallGames, 5, 12);
        start();
        click(play(R.id.modeButton));
        AlertDialog quit = dialog();
        assertEquals("Are you sure you want to quit your current challenge?", String.valueOf(shadowOf(quit).getMessage()));
        answer(quit, DialogInterface.BUTTON_POSITIVE);

        AlertDialog modes = dialog();
        assertEquals(7, shadowOf(modes).getItems().length);
        shadowOf(modes).clickOnItem(PlayFragment.PlayMode.PlayComputer.ordinal());
        idle();
        AlertDialog difficulties = dialog();
        assertEquals(3, shadowOf(difficulties).getItems().length);
        shadowOf(difficulties).clickOnItem(PlayFragment.ComputerDifficulty.Hard.ordinal());
        idle();
        assertEquals("Play Computer (H)", text(play(R.id.modeButton)));
        // Choosing Play Computer resets the match to 10 games. The choice is stored, so a new
        // activity shows the same mode and a 0 vs 0 score.
        assertEquals("Games left: 10", text(play(R.id.challengeGamesLeftTextView)));

        start();
        assertEquals("Play Computer (H)", text(play(R.id.modeButton)));
        assertEquals("Your score: 0 vs 0", text(play(R.id.challengeScoreTextView)));
    }

    @Test
    public void gameChallengeCountsDownSavesProgressAndWarnsCloseToTheRecord() {
        // A record of 50 with 40 points and 3 games left. After one game given up for no points,
        // 50 - 40 + 1 = 11 points are needed, with 3 - 1 = 2 games left.
        progress(PlayFragment.PlayMode.ChallengeSmallGames, 3, 40);
        prefs().edit().putInt(record(ChallengeTypes.SMALL_GAME, 0), 50).commit();
        start();
        assertEquals("Games left: 3", text(play(R.id.challengeGamesLeftTextView)));
        assertEquals("Score: 40/50", text(play(R.id.challengeScoreTextView)));

        playAndGiveUp();
        assertEquals("Close to record", title(dialog()));
        assertEquals("You need 11 points with 2 games left to beat your record!", String.valueOf(shadowOf(dialog()).getMessage()));
        assertEquals("Games left: 2", text(play(R.id.challengeGamesLeftTextView)));

        // A new activity restores the saved games left and score.
        start();
        assertEquals("Games left: 2", text(play(R.id.challengeGamesLeftTextView)));
        assertEquals("Score: 40/50", text(play(R.id.challengeScoreTextView)));
    }

    @Test
    public void lastGameOverTheRecordSavesItAndSubmitsIt() {
        // The last game ends with 30 points against a record of 20, so the record becomes 30 and
        // is sent to largeGames0 (0 bigs).
        progress(PlayFragment.PlayMode.ChallengeLargeGames, 1, 30);
        prefs().edit().putInt(record(ChallengeTypes.LARGE_GAME, 0), 20).commit();
        start();
        playAndGiveUp();
        assertEquals("Congratulations!", title(dialog()));
        assertEquals(30, prefs().getInt(record(ChallengeTypes.LARGE_GAME, 0), 0));
        assertEquals(30, leaderboard("largeGames0"));
    }

    @Test
    public void timeChallengeRunsAcrossGamesWaitsToSolveAndEndsWhenTimeRunsOut() {
        // A 15-second clock: after 2 s it shows 0:13. Giving up then shows "Waiting" with the
        // operators still usable, and 9 s later (4 s left) the player's result is shown. The last
        // 5 s pass the limit, so the challenge ends with a score of 0 and the record stays 0.
        progress(PlayFragment.PlayMode.ChallengeSmallTime, 0, 0);
        prefs().edit().putInt(key(R.string.challengeSecsLeftKey), 15).commit();
        start();
        assertEquals("Time left: 0:15", text(play(R.id.challengeGamesLeftTextView)));
        click(play(R.id.startButton));
        pass(2);
        assertEquals("Time left: 0:13", text(play(R.id.challengeGamesLeftTextView)));

        click(play(R.id.solvePlayButton));
        assertTrue(showsText(activity.getWindow().getDecorView(), "Waiting"));
        assertTrue(operator('+').isShown());
        pass(9);
        assertTrue(play(R.id.userSolutionTextView).isShown());
        assertTrue(text(play(R.id.userSolutionTextView)).contains("away"));

        pass(5);
        assertEquals("Time left: 0:00", text(play(R.id.challengeGamesLeftTextView)));
        assertEquals("Challenge finished", title(dialog()));
        assertEquals(0, prefs().getInt(record(ChallengeTypes.SMALL_TIME, 0), 0));
    }

    @Test
    public void reachingTheTargetWhileWaitingToSolveEndsTheWaitWithTheGame() {
        // No time is saved here, so the challenge starts with its default time.
        progress(PlayFragment.PlayMode.ChallengeSmallTime, 0, 0);
        start();
        List<int[]> steps = startSolvableGame();
        click(play(R.id.solvePlayButton));
        assertTrue(showsText(activity.getWindow().getDecorView(), "Waiting"));
        playSteps(steps);
        assertTrue(text(play(R.id.userSolutionTextView)).contains("Correct!"));
        pass(1);
        assertFalse(showsText(activity.getWindow().getDecorView(), "Waiting"));

        // After the target is reached, the next deal is still playable 11 s later.
        click(play(R.id.startButton));
        pass(11);
        assertTrue(operator('+').isShown());
    }

    @Test
    public void aTimeChallengeOnAScreenThatIsCreatedAgainGoesOnFromItsSavedProgress() {
        // Recreated mid-game: even after 31 s no dialog appears and 15 s are still saved and
        // shown, so the new screen went back to the saved time and its clock did not run.
        progress(PlayFragment.PlayMode.ChallengeSmallTime, 0, 0);
        prefs().edit().putInt(key(R.string.challengeSecsLeftKey), 15).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        click(play(R.id.startButton));
        controller.recreate();
        activity = controller.get();
        idle();
        pass(31);
        assertNull(dialog());
        assertEquals(15, prefs().getInt(key(R.string.challengeSecsLeftKey), 0));
        assertEquals("Time left: 0:15", text(play(R.id.challengeGamesLeftTextView)));
    }

    @Test
    public void tenGamesAgainstTheComputerEndWithTheWinnerAndSaveTheRecords() {
        // One game left vs the computer with 20 points. The computer's score comes from the
        // solver, so the snackbar text depends on whether it scored.
        progress(PlayFragment.PlayMode.PlayComputer, 1, 0);
        prefs().edit().putInt(key(R.string.playerScoreKey), 20).commit();
        start();
        assertEquals("Your score: 20 vs 0", text(play(R.id.challengeScoreTextView)));
        click(play(R.id.startButton));
        click(play(R.id.solvePlayButton));
        assertEquals("Thinking...", text(play(R.id.solutionTextView)));
        waitForSolution();
        assertTrue(text(play(R.id.solutionTextView)).startsWith("Opponent"));
        String score = text(play(R.id.challengeScoreTextView));
        assertTrue(score, score.startsWith("Your score: 20 vs "));
        String computer = score.substring("Your score: 20 vs ".length());
        assertTrue(showsText(activity.getWindow().getDecorView(),
                computer.equals("0") ? "Both score 0 points!" : "Computer scores " + computer + " points!"));
        assertEquals("Congratulations!", title(dialog()));

        // The first match is counted under numGamesVsComputerKey plus "0-0". A win at 20 sets the
        // beat count, the best score and the small-game record, and each is sent to its
        // leaderboard.
        assertEquals(1, prefs().getInt(key(R.string.numGamesVsComputerKey) + "0-0", 0));
        assertEquals(1, prefs().getInt(record(ChallengeTypes.BEAT_COMPUTER, 0), 0));
        assertEquals(20, prefs().getInt(key(R.string.bestScoreVsComputerPrefix) + record(ChallengeTypes.BEAT_COMPUTER, 0), 0));
        assertEquals(20, prefs().getInt(record(ChallengeTypes.SMALL_GAME, 0), 0));
        assertEquals(1, leaderboard("numTimesBeatComputer0"));
        assertEquals(20, leaderboard("scoreVsComputer0"));
        assertEquals(20, leaderboard("smallGames0"));

        // A lost match counts, but its total is no best score against the computer.
        progress(PlayFragment.PlayMode.PlayComputer, 1, 0);
        prefs().edit().putInt(key(R.string.playerScoreKey), 0).putInt(key(R.string.computerScoreKey), 30).commit();
        start();
        playAndGiveUp();
        assertEquals("Bad luck", title(dialog()));
        assertEquals(2, prefs().getInt(key(R.string.numGamesVsComputerKey) + "0-0", 0));
        assertEquals(1, prefs().getInt(record(ChallengeTypes.BEAT_COMPUTER, 0), 0));
        assertEquals(20, prefs().getInt(key(R.string.bestScoreVsComputerPrefix) + record(ChallengeTypes.BEAT_COMPUTER, 0), 0));
    }
}
