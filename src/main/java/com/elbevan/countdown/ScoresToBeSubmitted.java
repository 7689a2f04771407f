package com.elbevan.countdown;

import com.elbevan.countdown.ui.main.PlayFragment;

/**
 * Scores waiting to be sent to the leaderboards by MainActivity.submitScores. A slot of 0 holds
 * nothing. The per-challenge arrays are indexed by number of bigs (0 to 4), the vs-computer
 * arrays by difficulty * 5 + number of bigs.
 */
public class ScoresToBeSubmitted {
    public final int[] smallGames = new int[PlayFragment.numNumBigs];
    public final int[] largeGames = new int[PlayFragment.numNumBigs];
    public final int[] smallTime = new int[PlayFragment.numNumBigs];
    public final int[] largeTime = new int[PlayFragment.numNumBigs];
    public final int[] numTimesBeatComputer = new int[PlayFragment.numDifficulties * PlayFragment.numNumBigs];
    public final int[] scoreVsComputer = new int[PlayFragment.numDifficulties * PlayFragment.numNumBigs];
    public float totalRank = 0;
}
