package com.elbevan.countdown.play;

import java.io.Serializable;

/**
 * This is used by the play game to capture various results of the game.
 */
public class GameResult implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored instances readable after compatible field changes.
     * Changing it makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = 7643423887026439819L;
    public int gapToSolution = 0;
    public float secsTaken = 0;
    public int numBigs = 0;

    @Override
    public String toString() {
        return "gapToSolution: " + gapToSolution + " secsTaken: " + secsTaken + " numBigs: " + numBigs;
    }
}
