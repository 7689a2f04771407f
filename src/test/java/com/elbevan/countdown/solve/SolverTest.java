/*
 * Tests the Solver against fixed deals. The checks cover counting and ordering the distinct
 * answers, the two explained answers, a target that cannot be reached, a pair of numbers,
 * infix-to-RPN conversion, the computer's answer within ten or giving up, and main's logged
 * output. Explanations are strings whose steps end in "<br>", with "(put x aside)" lines where a
 * value is set aside for later.
 */
package com.elbevan.countdown.solve;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SolverTest {

    /**
     * chars is placed inside a regex character class, so a minus sign must be written as \\-. For
     * example, count("25*4-1", "*") gives 1.
     */
    private static int count(String s, String chars) {
        return s.replaceAll("[^" + chars + "]", "").length();
    }

    @Test
    public void solveExplainsTheSimplestAndHardestOfTheDistinctAnswers() throws Exception {
        Solver solver = new Solver();
        // results.get(0) is checked as the simplest explanation and get(1) as the hardest; 358 is
        // the expected number of distinct answers.
        SolverResult result = solver.solve(new ArrayList<>(List.of(25, 4, 7, 1, 2, 9)), 107, true, 0);
        assertEquals(358, result.numSolutions);
        assertEquals("25 * 4 = 100<br>100 + 7 = 107<br>", result.results.get(0));
        assertEquals("25 * 7 = 175<br>(put 175 aside)<br>9 * 2 = 18<br>18 - 1 = 17<br>17 * 4 = 68<br>175 - 68 = 107<br>",
                result.results.get(1));

        // The answers are distinct, and ordered by operators, then '*', '/' and '-', then digits.
        List<String> answers = solver.game.solve();
        assertEquals(358, new HashSet<>(answers).size());
        for (int i = 1; i < answers.size(); i++) {
            String a = answers.get(i - 1), b = answers.get(i);
            // Arrays.compare is lexicographic, so answers are ordered by fewer operators first.
            // Ties are broken by the counts of '*', then '/', then '-', then digits, each smaller
            // first.
            int[] ka = {count(a, "+\\-*/"), count(a, "*"), count(a, "/"), count(a, "\\-"), count(a, "\\d")};
            int[] kb = {count(b, "+\\-*/"), count(b, "*"), count(b, "/"), count(b, "\\-"), count(b, "\\d")};
            assertTrue(a + " before " + b, Arrays.compare(ka, kb) <= 0);
        }
    }

    @Test
    public void solveFindsNothingForAnUnreachableTarget() throws Exception {
        SolverResult result = new Solver().solve(List.of(1, 1, 2, 2, 3, 3), 999, true, 30);
        assertEquals(0, result.numSolutions);
        assertTrue(result.results.isEmpty());
    }

    @Test
    public void aPairWithAOneIsSummedToItsTarget() throws Exception {
        // With two numbers, "5 + 1" is the only answer counted.
        SolverResult result = new Solver().solve(new ArrayList<>(List.of(5, 1)), 6, false, 0);
        assertEquals(1, result.numSolutions);
        assertEquals("5 + 1 = 6<br>", result.results.get(0));
    }

    @Test
    public void infixIsConvertedToLeftAssociativeRpnWithPrecedence() {
        // Shows the rules with worked cases: brackets are applied before *, 8 - 3 - 2 becomes (8 -
        // 3) - 2, and / binds tighter than +. An unknown token such as "x" throws.
        assertArrayEquals(new String[]{"25", "3", "+", "4", "*"}, Solver.convertInfixToRPN("(25 + 3)*4"));
        assertArrayEquals(new String[]{"8", "3", "-", "2", "-"}, Solver.convertInfixToRPN("8 - 3 - 2"));
        assertArrayEquals(new String[]{"100", "75", "25", "/", "+"}, Solver.convertInfixToRPN("100+75/25"));
        assertThrows(IllegalArgumentException.class, () -> Solver.convertInfixToRPN("2 x 3"));
    }

    @Test
    public void computerAnswersWithinTenOrGivesUp() throws Exception {
        // The last line ends with the value reached; for example, "… = 105" gives a gap of 2 from
        // 107.
        SolverResult result = new Solver().computerAnswer(new ArrayList<>(List.of(25, 4, 7, 1, 2, 9)), 107, 5, 1);
        assertEquals(1, result.numSolutions);
        assertTrue(result.computerGapToTarget <= 10);
        String[] steps = result.results.get(0).split("<br>");
        String last = steps[steps.length - 1];
        int value = Integer.parseInt(last.substring(last.lastIndexOf(' ') + 1));
        assertEquals(result.computerGapToTarget, Math.abs(107 - value));

        // With no answer found, the result holds no solutions and computerGapToTarget is 1000.
        SolverResult none = new Solver().computerAnswer(new ArrayList<>(List.of(1, 1, 1, 1, 1, 1)), 999, 3, 0);
        assertEquals(0, none.numSolutions);
        assertEquals(1000, none.computerGapToTarget);
    }

    @Test
    public void mainLogsTheSimplestAndHardestExplanations() throws Exception {
        List<String> logs = new ArrayList<>();
        // Runs main up to three times until one run's logs under the "Solver" tag include the
        // heading.
        for (int tries = 0; tries < 3 && !logs.contains("Simplest answer"); tries++) {
            Solver.main(new String[0]);
            logs.clear();
            ShadowLog.getLogsForTag("Solver").forEach(l -> logs.add(l.msg));
        }
        int simplest = logs.indexOf("Simplest answer");
        int hardest = logs.indexOf("\nHardest answer");
        // Each explanation is expected two log entries after its heading.
        assertTrue(logs.get(simplest + 2).contains(" = "));
        assertTrue(logs.get(hardest + 2).contains(" = "));
    }
}
