package com.elbevan.countdown.solve;

import java.util.ArrayList;
import java.util.List;

/**
 * This represents the list of results from the solver, and a summary of how close
 * to the target those results came.
 */
public class SolverResult {
    /**
     * The 2 is only an initial capacity; the list grows past it.
     */
    public List<String> results = new ArrayList<>(2);
    public int numSolutions = 0;
    /**
     * Stays at 1000 until a result sets a real gap.
     */
    public int computerGapToTarget = 1000;
}
