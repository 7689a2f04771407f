package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;

/**
 * A plain stand-in for the leaderboards of Google Play Games services, which are not served here,
 * and whose sign-in and screens are not rebuilt. It keeps the best score sent to each leaderboard
 * on this device, and gives back the Intents that would show one leaderboard or all of them.
 */
public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    /** A long with one leaderboard's best score, or a Bundle of them by leaderboard id for all. */
    public static final String EXTRA_BEST_SCORES = "bestScores";

    private final SharedPreferences bestScores;

    public LeaderboardsClient(Context context) {
        bestScores = context.getSharedPreferences("leaderboards", Context.MODE_PRIVATE);
    }

    /** Keeps score when it beats the best one this leaderboard has. */
    public void submitScore(String leaderboardId, long score) {
        if (!bestScores.contains(leaderboardId) || score > bestScores.getLong(leaderboardId, 0)) {
            bestScores.edit().putLong(leaderboardId, score).apply();
        }
    }

    public Intent getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        if (bestScores.contains(leaderboardId)) {
            intent.putExtra(EXTRA_BEST_SCORES, bestScores.getLong(leaderboardId, 0));
        }
        return intent;
    }

    public Intent getAllLeaderboardsIntent() {
        Bundle all = new Bundle();
        for (Map.Entry<String, ?> entry : bestScores.getAll().entrySet()) {
            all.putLong(entry.getKey(), (Long) entry.getValue());
        }
        return new Intent(ACTION_SHOW_ALL_LEADERBOARDS).putExtra(EXTRA_BEST_SCORES, all);
    }
}
