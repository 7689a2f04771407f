package com.elbevan.countdown;

/**
 * Scores waiting to be sent to the leaderboards by MainActivity.submitScores. A slot of 0 holds
 * nothing. The per-challenge arrays are indexed by number of bigs (0 to 4), the vs-computer
 * arrays by difficulty * 5 + number of bigs.
 */
public class ScoresToBeSubmitted {
    public final int[] smallGames = new int[5];
    public final int[] largeGames = new int[5];
    public final int[] smallTime = new int[5];
    public final int[] largeTime = new int[5];
    public final int[] numTimesBeatComputer = new int[15];
    public final int[] scoreVsComputer = new int[15];
    public float totalRank = 0;
}
