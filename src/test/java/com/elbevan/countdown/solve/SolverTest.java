package com.elbevan.countdown.solve;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SolverTest {

    @Test
    public void countsEachDistinctAnswerOnce() throws Exception {
        long t = System.currentTimeMillis();
        SolverResult result = new Solver().solve(Arrays.asList(25, 4, 7, 1, 2, 9), 107, true, 0);
        System.out.println("TIME " + (System.currentTimeMillis() - t) + " " + result.results);
        assertEquals(336, result.numSolutions);
    }
}
