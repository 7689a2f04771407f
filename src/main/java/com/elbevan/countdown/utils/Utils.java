/*
 * Static helpers for the game: a Base64 text round trip for Java-serialized objects, medians of
 * float and integer lists, and scoring of game results. calculateRank combines calculateScore's
 * points for distance from the target with the share of GAME_SECS left unused.
 * getChallengeBestScoreKey builds a per-challenge, per-target key from a string resource.
 */
package com.elbevan.countdown.utils;

import android.util.Base64;

import androidx.fragment.app.Fragment;

import com.elbevan.countdown.R;
import com.elbevan.countdown.play.GameResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class Utils {

    /**
     * Base64-decodes and then deserializes; any exception is logged and null is returned. The cast
     * is unchecked, so a type mismatch surfaces as a ClassCastException where the caller assigns
     * the result.
     */
    public static <T extends Serializable> T stringToObject(String serialized) {
        byte[] decodedObjectArray = Base64.decode(serialized, Base64.DEFAULT);
        T returnObject = null;
        try {
            ObjectInputStream inputStream = new ObjectInputStream(new ByteArrayInputStream(decodedObjectArray));
            //noinspection unchecked
            returnObject = (T) inputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnObject;
    }

    /**
     * Closing the object stream flushes it before the bytes are read and encoded; returns null on
     * IOException.
     */
    public static String objectToString(Object object) {
        try {
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(object);
            objectOutputStream.close();
            return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sorts the caller's list in place; for an even size the two middle values are averaged, e.g.
     * [7, 1, 5, 3] sorts to [1, 3, 5, 7] and gives (5 + 3) / 2 = 4.
     */
    public static float floatMedian(List<Float> list) {
        Collections.sort(list);
        if (list.size() % 2 == 0)
            return (list.get(list.size() / 2) + list.get(list.size() / 2 - 1)) / 2.0F;
        else
            return list.get(list.size() / 2);
    }

    /**
     * Same as floatMedian for integers; the middle pair is summed as int and divided by 2.0F, so
     * [2, 3] gives 2.5.
     */
    public static float intMedian(List<Integer> list) {
        Collections.sort(list);
        if (list.size() % 2 == 0)
            return (list.get(list.size() / 2) + list.get(list.size() / 2 - 1)) / 2.0F;
        else
            return list.get(list.size() / 2);
    }

    /**
     * Score scaled by the fraction of time left, e.g. gap 0 with 12 seconds taken gives 10 * 18 *
     * 100 / 30 = 600.
     */
    public static float calculateRank(GameResult result) {
        return calculateScore(result.gapToSolution) * (GAME_SECS - result.secsTaken) * 100.0F / GAME_SECS;
    }

    public static final int GAME_SECS = 30;
    public static final int MAX_COMPUTER_OPPONENT_SECS = 15;

    /**
     * Returns null when no challenge type is given or the fragment has no context; otherwise the
     * key is the resource string followed by the enum name and the target, e.g. the prefix plus
     * "SMALL_GAME523".
     */
    public static String getChallengeBestScoreKey(Fragment fragment, int targetValue, ChallengeTypes challengeType) {
        if(challengeType == null || fragment.getContext() == null) {
            return null;
        }
        return fragment.getString(R.string.bestChallengeScoreKey) + challengeType + targetValue;
    }

    public enum ChallengeTypes {
        SMALL_GAME, LARGE_GAME, SMALL_TIME, LARGE_TIME, BEAT_COMPUTER
    }

    /**
     * Exact gives 10 points, a gap of 1 to 5 gives 7, 6 to 10 gives 5, and anything larger gives
     * 0.
     */
    public static int calculateScore(int gapToSolution) {
        if (gapToSolution == 0) {
            return 10;
        } else if (gapToSolution <= 5) {
            return 7;
        } else if (gapToSolution <= 10) {
            return 5;
        }
        return 0;
    }

}
