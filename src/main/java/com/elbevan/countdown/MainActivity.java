/*
 * Sets up the main screen and the leaderboard calls. The saved dark-theme choice is applied first,
 * then the layout is inflated and a pager of five tab fragments is joined to the tab strip. Scores
 * waiting in the public scoresToBeSubmitted buffer are sent by submitScores, which clears each
 * slot it sends. showLeaderboard builds a board id from the play mode, number of bigs and
 * difficulty stored in the app's own preferences file (prefsName).
 */
package com.elbevan.countdown;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;

import com.elbevan.countdown.databinding.ActivityMainBinding;
import com.elbevan.countdown.ui.main.HelpFragment;
import com.elbevan.countdown.ui.main.PlayFragment;
import com.elbevan.countdown.ui.main.RecordsFragment;
import com.elbevan.countdown.ui.main.SettingsFragment;
import com.elbevan.countdown.ui.main.SolveFragment;
import com.elbevan.countdown.ui.main.SwipeControllableViewPager;
import com.google.android.gms.games.LeaderboardsClient;

/**
 * Holds the toolbar and the five tabs: Play, Solve, Stats, Settings and Help.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The order must match the positions in getItem, and the length sets getCount, so adding a tab
     * means changing both.
     */
    private static final int[] TAB_TITLES = {R.string.tab_play, R.string.tab_solve, R.string.tab_stats,
            R.string.tab_settings, R.string.tab_help};

    /**
     * Filled by PlayFragment, and emptied into the leaderboards by submitScores.
     */
    public final ScoresToBeSubmitted scoresToBeSubmitted = new ScoresToBeSubmitted();

    /**
     * Set in onCreate; it is null before that, so getViewPager must not be called earlier.
     */
    private ActivityMainBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the first inflation already uses the chosen night mode. It
        // reads the default shared preferences that the Settings tab writes, and falls back to
        // light when nothing is stored.
        SettingsFragment.applyTheme(PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.app_dark_theme_key), false));
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);

        // Only the shown tab is resumed, so each tab rereads its settings and stats when shown.
        binding.viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter reuses a fragment it has already added for a position and
                // calls getItem only when it has none. Every position above 3 falls through to
                // HelpFragment.
                switch (position) {
                    case 0: return new PlayFragment();
                    case 1: return new SolveFragment();
                    case 2: return new RecordsFragment();
                    case 3: return new SettingsFragment();
                    default: return new HelpFragment();
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The position must lie in 0 to 4, or the array index throws.
                return getString(TAB_TITLES[position]);
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }
        });
        // Builds one tab per page from getPageTitle and keeps the selected tab and the current
        // page in step both ways.
        binding.tabs.setupWithViewPager(binding.viewPager);
    }

    /**
     * The tests move between tabs through this pager.
     */
    public SwipeControllableViewPager getViewPager() {
        return binding.viewPager;
    }

    /**
     * Sends each waiting score to its own leaderboard, whose id is the slot's name and index, and
     * clears it.
     */
    public void submitScores() {
        // Each slot is zeroed once it is sent, so calling this again sends nothing until new
        // scores arrive.
        LeaderboardsClient leaderboards = new LeaderboardsClient(this);
        submitScores(leaderboards, "smallGames", scoresToBeSubmitted.smallGames);
        submitScores(leaderboards, "largeGames", scoresToBeSubmitted.largeGames);
        submitScores(leaderboards, "smallTime", scoresToBeSubmitted.smallTime);
        submitScores(leaderboards, "largeTime", scoresToBeSubmitted.largeTime);
        submitScores(leaderboards, "numTimesBeatComputer", scoresToBeSubmitted.numTimesBeatComputer);
        submitScores(leaderboards, "scoreVsComputer", scoresToBeSubmitted.scoreVsComputer);
        // Only a positive total is sent. Math.round on a float rounds to the nearest whole number,
        // so a total of 12.5 is sent as 13.
        if (scoresToBeSubmitted.totalRank > 0) {
            leaderboards.submitScore("totalRank", Math.round(scoresToBeSubmitted.totalRank));
            scoresToBeSubmitted.totalRank = 0;
        }
    }

    /**
     * Sends slot i to the board named name followed by i; a smallTime slot 2 holding 45 goes to
     * "smallTime2". Slots holding zero or less are skipped and left as they are.
     */
    private static void submitScores(LeaderboardsClient leaderboards, String name, int[] scores) {
        for (int i = 0; i < scores.length; i++) {
            if (scores[i] > 0) {
                leaderboards.submitScore(name + i, scores[i]);
                scores[i] = 0;
            }
        }
    }

    /**
     * Shows every leaderboard, or the one of the play mode chosen now on the Play tab.
     */
    public void showLeaderboard(boolean all) {
        // With all false, the board id comes from the saved play mode; see currentLeaderboardId.
        LeaderboardsClient leaderboards = new LeaderboardsClient(this);
        startActivity(all ? leaderboards.getAllLeaderboardsIntent()
                : leaderboards.getLeaderboardIntent(currentLeaderboardId()));
    }

    /**
     * Reads the app's own preferences file, not the default one that the Settings tab uses. When
     * nothing is stored, the number of bigs falls back to PlayFragment.DEFAULT_NUM_BIGS and the
     * difficulty falls back to 0.
     */
    private String currentLeaderboardId() {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.prefsName), MODE_PRIVATE);
        int numBigs = prefs.getInt(getString(R.string.numBigsKey), PlayFragment.DEFAULT_NUM_BIGS);
        int difficulty = prefs.getInt(getString(R.string.computerDifficultyKey), 0);
        // The stored mode is an ordinal used as an index into PlayMode.values(), so a stored
        // number outside that range throws. Any mode without a case here opens the totalRank
        // board.
        switch (PlayFragment.PlayMode.values()[prefs.getInt(getString(R.string.playModeKey), 0)]) {
            // Uses the same index layout as the numTimesBeatComputer array: difficulty 1 with 3
            // bigs gives numTimesBeatComputer followed by the number numNumBigs + 3.
            case PlayComputer: return "numTimesBeatComputer" + (difficulty * PlayFragment.numNumBigs + numBigs);
            case ChallengeSmallGames: return "smallGames" + numBigs;
            case ChallengeLargeGames: return "largeGames" + numBigs;
            case ChallengeSmallTime: return "smallTime" + numBigs;
            case ChallengeLargeTime: return "largeTime" + numBigs;
            default: return "totalRank";
        }
    }
}
