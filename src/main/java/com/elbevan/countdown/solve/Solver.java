/*
 * Finds arithmetic expressions that combine a set of numbers to reach a target, and also plays a
 * simulated opponent that looks for a near answer by random trial. The full search runs from solve
 * through Game.solve and oldSolve into the recursive pair Game.solve(nums, target, depth) and
 * tryOps. At each step a partial value is split off, and the remaining numbers are asked to make
 * the complementary target. The infix strings that come back are simplified, deduplicated and
 * ordered by ResultSorter, so the first is the simplest and the last the hardest. The opponent
 * path, computerAnswer, builds random RPN token lists, evaluates them with evalRPN and keeps the
 * closest one through foundAnswer. explainAnswer turns either kind of answer into HTML steps, and
 * it, rpnToTree and simplifyParentheses need the static scriptEngine to be assigned first, which
 * main, solve and computerAnswer each do.
 */
package com.elbevan.countdown.solve;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class Solver
{
    private static final String TAG = "Solver";
    
    /**
     * Read only inside tryOps_OLD, where the whole operator search sits within the if (debug)
     * block.
     */
    private static final boolean debug = true;
    
    /**
     * Shared by every caller of explainAnswer, rpnToTree and Game.simplifyParentheses, which
     * evaluate expression strings through it. It is reassigned at the start of main, solve and
     * computerAnswer, so it is null until one of those has run.
     */
    private static ScriptEngine scriptEngine;
    
    /**
     * Indexed 0 to 3 by tryOps_OLD to pick the operator text for +, -, * and /.
     */
    private static final String[] OPER = { "+", "-", "*", "/" };
    
    /**
     * Holds the Game of the solve call in progress, so that cancelSolve, called from elsewhere,
     * can set that game's cancel flag.
     */
    Game game = null;
    
    /**
     * An entry on the operand stack in explainAnswer: the text written for a value and the integer
     * it evaluates to.
     */
    static class Expression
    {
        String  expression = "";
        Integer value      = 0;
        
        @Override
        public String toString()
        {
            return expression + " = " + value;
        }
    }
    
    /**
     * Accepts anything Double.valueOf can parse, including decimals and surrounding whitespace.
     * Any exception, including a NullPointerException on null, gives false; a lone space or an
     * operator character therefore counts as not a number.
     */
    static boolean isNumber(String s)
    {
        try
        {
            Double.valueOf(s);
            return true;
        }
        catch (Exception ignore)
        {}
        return false;
    }
    
    /**
     * Tokenises a plain infix string, then runs the token overload. Runs of digits become one
     * number token, and every other character becomes its own token. For example, "(25 + 3) * 4"
     * yields "(", "25", " ", "+", " ", "3", ")", " ", "*", " ", "4", and the final result is 25 3
     * + 4 *.
     */
    static String[] convertInfixToRPN(final String infix)
    {
        ArrayList<String> list = new ArrayList<>();
        StringBuilder number   = new StringBuilder();
        for (char c : infix.toCharArray())
        {
            if (Character.isDigit(c))
            {
                number.append(c);
            }
            else
            {
                // A non-digit ends the number being built, so the number must be emitted before
                // the operator or parenthesis that follows it.
                if (number.length() > 0)
                {
                    list.add(number.toString());
                    number = new StringBuilder();
                }
                // Spaces become tokens too; the token overload skips them.
                list.add(String.valueOf(c));
            }
        }
        // A string that ends in a digit would otherwise lose its last number.
        if (number.length() > 0)
        {
            list.add(number.toString());
        }
        return convertInfixToRPN(list.toArray(new String[0]));
    }
    
    /**
     * Shunting-yard conversion from infix tokens to RPN. Numbers go straight to the output queue,
     * and operators wait on the stack until a lower- or equal-precedence operator or a closing
     * parenthesis releases them. Parentheses must be balanced: a ")" with no matching "(" makes
     * stack.peek throw on an empty stack.
     */
    static String[] convertInfixToRPN(String[] infix)
    {
        Map<String, Integer> precedence = new HashMap<>();
        precedence.put("/", 5);
        precedence.put("*", 5);
        precedence.put("+", 4);
        precedence.put("-", 4);
        // "(" gets the lowest precedence, so no operator ever pops it. Only a ")" removes it.
        precedence.put("(", 0);
        
        Queue<String>  output = new LinkedList<>();
        Stack<String > stack  = new Stack<>();
        for (String token : infix)
        {
            if (" ".equals(token))
            {
                continue;
            }
            else if ("(".equals(token))
            {
                stack.push(token);
            }
            else if (")".equals(token))
            {
                // Moves every operator inside the parentheses to the output before the "(" itself
                // is discarded.
                while (!"(".equals(stack.peek()))
                {
                    output.add(stack.pop());
                }
                stack.pop();
            }
            else if (precedence.containsKey(token))
            {
                // The less-or-equal test pops operators of equal precedence, which makes them
                // left-associative. For "8 - 3 + 2", the "+" pops "-" first, so the output is 8 3
                // - 2 +, which evaluates to 7 rather than 3.
                while (!stack.empty() && precedence.get(token) <= precedence.get(stack.peek()))
                {
                    output.add(stack.pop());
                }
                stack.push(token);
            }
            else if (isNumber(token))
            {
                output.add(token);
            }
            else
            {
                // Any token that is not a space, parenthesis, known operator or number aborts the
                // whole conversion.
                throw new IllegalArgumentException("Invalid input");
            }
        }
        // Operators still waiting when the input ends go out in reverse push order, so the
        // highest-precedence one comes first.
        while (!stack.isEmpty())
        {
            output.add(stack.pop());
        }
        return output.toArray(new String[0]);
    }
    
    /**
     * Builds an HTML step-by-step explanation with one "a op b = value" line per operator. The
     * input is an infix string or, when infix is null, a copy of an RPN token array; the operands
     * list serves as the operand stack.
     */
    private static String explainAnswer(String infix, String[] rpn) throws ScriptException
    {
        StringBuilder result = new StringBuilder();
        
        // When infix is given, rpn is not read at all; the RPN array is only consulted when infix
        // is null.
        String[] tokens = infix != null ? convertInfixToRPN(infix) : Arrays.copyOf(rpn, rpn.length);
        
        // Works as a stack: new numbers and step results are appended, and each operator consumes
        // the last two entries.
        List<Expression > operands = new ArrayList<>();
        Expression        curr  = null;
        Expression        prev1 = null;
        Expression        prev2 = null;
        
        for (int i = 0; i < tokens.length; i++)
        {
            if (isNumber(tokens[i]))
            {
                curr = new Expression();
                curr.expression = tokens[i];
                curr.value = Integer.valueOf(tokens[i]);
                operands.add(curr);
            }
            else
            {
                // prev1 is the second from the top, the left operand in RPN. prev2 is the top
                // entry, the right operand.
                prev1 = operands.get(operands.size() - 2);
                prev2 = operands.get(operands.size() - 1);

                String combined = "";
                // When the operator directly follows another operator, its right operand is a
                // result just computed. For the commutative * and +, the sides are swapped so that
                // this result is written first. For tokens 3 4 5 * +, the lines read "4 * 5 = 20"
                // and then "20 + 3 = 23" instead of "3 + 20".
                if (!isNumber(tokens[i - 1]) && (tokens[i].equals("*") || tokens[i].equals("+")))
                {
                    combined = prev2.value + " " + tokens[i] + " " + prev1.value;
                }
                else
                {
                    combined = prev1.value + " " + tokens[i] + " " + prev2.value;
                }
                
                // The engine's numeric result is rounded and narrowed to int. Math.toIntExact
                // throws ArithmeticException if the rounded value does not fit.
                int value = Math.toIntExact(Math.round((Double)scriptEngine.eval(combined)));
                
                // When the next two tokens are both numbers, this result stays on the stack while
                // a separate calculation starts, so the reader is told to set it aside. For 25 3 +
                // 4 5 * -, the "+" step gets "(put 28 aside)". The bound needs at least one more
                // token after those two numbers.
                String putAsideNote = (i + 2 < tokens.length - 1 && isNumber(tokens[i + 1]) && isNumber(tokens[i + 2])) ? "<br>(put " + value + " aside)" : "";
                
                result.append(combined).append(" = ").append(value).append(putAsideNote).append("<br>");
                
                // Pops both operands before pushing the combined step, so the list always has one
                // entry per value not yet consumed. An operator with fewer than two entries below
                // it throws IndexOutOfBoundsException.
                operands.remove(operands.size() - 1);
                operands.remove(operands.size() - 1);
                
                curr = new Expression();
                curr.expression = combined;
                curr.value = value;
                operands.add(curr);
            }
        }
        return result.toString();
    }
    
    /**
     * Expression-tree node built by rpnToTree. It holds a token, the integer it evaluates to, and
     * its children when the token is an operator.
     */
    private static class Node
    {
        String  value       = null;
        Integer result      = 0;
        Node    left        = null;
        Node    right       = null;
        /**
         * True when this node or any node below it evaluates to more than 1000.
         */
        boolean hasLargeResult = false;
        
        public Node(String value)
        {
            this.value = value;
            // Only number tokens get their value here. Operator nodes keep 0 until rpnToTree
            // evaluates them.
            if (isNumber(value))
            {
                result = Integer.valueOf(value);
            }
        }
    
        @Override
        public String toString()
        {
            // Leaves print their token. Inner nodes print fully parenthesised "(left op right)",
            // and rpnToTree hands that string to the script engine.
            if (left == null)
            {
                return String.valueOf(value);
            }
            return "(" + left + " " + value + " " + right + ")";
        }
    }
    
    /**
     * Builds a tree from RPN by pushing a node per number and, for each operator, popping two
     * nodes as its children. The last node left on the stack is the root. Each operator node is
     * evaluated as soon as it is built, so its children already carry their results.
     */
    static Node rpnToTree(String[] expression) throws ScriptException
    {
        Stack<Node> stack = new Stack<>();
        for (String token : expression)
        {
            Node node = new Node(token);
            if (!isNumber(token))
            {
                // The top of the stack is the second operand in RPN order, so it is popped first.
                Node right = stack.pop();
                Node left  = stack.pop();
                // Children are ordered so the larger value is always on the left. Tokens 3 5 -
                // therefore build "(5 - 3)" with result 2.
                if (left.result < right.result)
                {
                    node.right = left;
                    node.left  = right;
                }
                else
                {
                    node.right = right;
                    node.left  = left;
                }
    
                // Evaluates the parenthesised text of this subtree and rounds the engine's numeric
                // result to int.
                node.result = (int) Math.round((Double)scriptEngine.eval(node.toString()));
                // A node above 1000 is flagged itself; otherwise it inherits the flag from either
                // child, so the root tells whether any step went over 1000.
                if (node.result > 1000) node.hasLargeResult = true;
                else node.hasLargeResult = left.hasLargeResult || right.hasLargeResult;
            }
            stack.push(node);
        }
        // Pops the final node. Empty input throws EmptyStackException.
        return stack.pop();
    }
    
    /**
     * Logs each infix solution as comma-joined RPN and then as its reordered tree, together with
     * the large-result flag.
     */
    private static void outputRPN(List<String> results) throws ScriptException
    {
        for (String result : results)
        {
            String[] RPN = convertInfixToRPN(result);
            StringBuilder sb = new StringBuilder();
            for (String s : RPN) sb.append(s).append(",");
            Log.i(TAG, sb.toString());
    
            Node tree = rpnToTree(RPN);
            Log.i(TAG, tree + " large result = " + tree.hasLargeResult);
        }
        
        Log.i(TAG, "");
    }
    
    // -------------------------------------------------------------------------
    
    public static void main(String[] args) throws ScriptException
    {
        // Assigns the shared engine before anything below evaluates expressions.
        ScriptEngineManager scriptEngineManager = new ScriptEngineManager();
        scriptEngine = scriptEngineManager.getEngineByName("rhino");
    
        // A time limit of 0 gives the game no search deadline, so the search runs to completion.
        Game game = new Game(0);
        // Draws three big numbers and three small ones, plus a random target.
        game.initialise(3);
        Log.i(TAG, game.toString());
        Log.i(TAG, "");
    
        List<String> results = game.solve();
        Log.i(TAG, String.valueOf(results));
    
        outputRPN(results);
        Log.i(TAG, "");
        
        // Game.solve returns its list already sorted, so the first entry is the simplest answer
        // and the last the hardest.
        if (!results.isEmpty())
        {
            Log.i(TAG, "Simplest answer");
            Log.i(TAG, "---------------");
            Log.i(TAG, explainAnswer(results.get(0), null));
            Log.i(TAG, "\nHardest answer");
            Log.i(TAG, "--------------");
            Log.i(TAG, explainAnswer(results.get(results.size() - 1), null));
        }
    }
    
    // -------------------------------------------------------------------------
    
    public SolverResult solve(List<Integer> numbers, Integer target, boolean showHardest, int timeLimitSecs) throws ScriptException
    {
        // A fresh engine is assigned on every call and shared through the static field with the
        // methods below.
        scriptEngine = new ScriptEngineManager().getEngineByName("rhino");
        // Stored in the field before solving, so cancelSolve can reach this game while solve is
        // still running.
        game = new Game(timeLimitSecs);
        game.initialise(numbers, target);
        // An empty list means either that no solution was found or that the search was cancelled
        // or ran out of time.
        List<String> solutions = game.solve();
        SolverResult result = new SolverResult();
        if (!solutions.isEmpty())
        {
            String simplest = explainAnswer(solutions.get(0), null);
            result.results.add(simplest);
            // With a single solution, the hardest explanation repeats the simplest one.
            if (showHardest)
            {
                String hardest = explainAnswer(solutions.get(solutions.size() - 1), null);
                result.results.add(hardest);
            }
        }
        // Counts all sorted, deduplicated solutions, not just the one or two explained.
        result.numSolutions = solutions.size();
        return result;
    }
    
    public void cancelSolve()
    {
        // Reads the field once into a local, so the null check and the call act on the same game
        // even if the field is reassigned in between.
        Game game = this.game;
        if (game != null)
        {
            game.cancelSolve();
        }
    }
    
    /**
     * Simulates an opponent's answer by random trial until the time limit runs out. Each attempt
     * shuffles the numbers, combines them left to right as RPN with randomly chosen operators, and
     * offers each intermediate value to foundAnswer. skillLevel caps how many numbers are used,
     * steers operator choice, and sets how close counts as good enough. The numbers list is
     * shuffled in place and needs at least two entries; the result carries one explained answer
     * and its gap to the target.
     */
    public SolverResult computerAnswer(List<Integer> numbers, int target, int skillLevel, int timeLimitSecs) throws ScriptException
    {
        scriptEngine = new ScriptEngineManager().getEngineByName("rhino");
        SolverResult result = new SolverResult();
        List<String> tokens = new ArrayList<>();
        
        // higher skill levels combine the next two numbers with each other more often
        double pairThreshold = 0.95 - (skillLevel - 3.0) / 2.0 * 0.35;
        
        // The gap at which a result counts as good enough for this skill: 9 at skill 3, 5 at 4 and
        // 2 at 5, and 10 otherwise.
        int acceptableGap;
        switch (skillLevel)
        {
            case 3:  acceptableGap = 9;  break;
            case 4:  acceptableGap = 5;  break;
            case 5:  acceptableGap = 2;  break;
            default: acceptableGap = 10; break;
        }
        
        // 1000 is a sentinel for "nothing found yet"; any real gap considered is within 10.
        int bestGap = 1000;
        List<String> bestTokens = new ArrayList<>();
        // One stack reused by every evalRPN call, which clears it first.
        Stack<Integer> stack = new Stack<>();
        long startMillis = System.currentTimeMillis();
        int attempts = 0;
        
        // With an empty list, no attempt runs, bestTokens stays empty, and the no-answer result is
        // returned.
        if (!numbers.isEmpty())
        {
            // 0 while no good-enough gap has been locked in. Once set, later values are recorded
            // only if they match that exact gap.
            int goalGap = 0;
            do
            {
                attempts++;
                // Shuffling the caller's list in place is what varies the attempts. Positions 0
                // and 1 are then always the first pair combined.
                Collections.shuffle(numbers);
                tokens.clear();
                tokens.add(Integer.toString(numbers.get(0)));
                tokens.add(Integer.toString(numbers.get(1)));
                tokens.add(getRandomOperator(stack, tokens, skillLevel));
                int firstValue = evalRPN(stack, tokens);
                // The first pair is offered only when within 10 of the target. A gap that is good
                // enough locks goalGap at once.
                if (Math.abs(firstValue - target) <= 10)
                {
                    bestGap = foundAnswer(tokens, firstValue, target, bestGap, bestTokens);
                    if (bestGap <= acceptableGap)
                    {
                        goalGap = bestGap;
                    }
                }
                
                int next;
                // Adds one number per step from position 2, stopping at six numbers or at position
                // skillLevel. Skill 3 therefore uses at most three numbers, skill 4 four, skill 5
                // five, and 6 or more all six.
                for (int pos = 2; pos < Game.NUM_NUMBERS && pos < skillLevel; pos = next)
                {
                    next = pos + 1;
                    // Occasionally combines the next two numbers with each other before joining
                    // them to the running value, giving value a b op op. pairThreshold is 0.95 at
                    // skill 3, 0.775 at 4 and 0.6 at 5, so the pairing chance is 5%, 22.5% and
                    // 40%. The skillLevel > next test rules it out at skill 3 or below, and pos <
                    // 5 keeps position pos + 1 inside six numbers.
                    if (skillLevel > next && pos < 5 && Math.random() > pairThreshold)
                    {
                        tokens.add(Integer.toString(numbers.get(pos)));
                        tokens.add(Integer.toString(numbers.get(next)));
                        tokens.add(getRandomOperator(stack, tokens, skillLevel));
                        // The last token is now an operator, so getRandomOperator fails to parse a
                        // right operand and picks among +, - and *.
                        tokens.add(getRandomOperator(stack, tokens, skillLevel));
                        next = pos + 2;
                    }
                    else if (pos < numbers.size())
                    {
                        tokens.add(Integer.toString(numbers.get(pos)));
                        tokens.add(getRandomOperator(stack, tokens, skillLevel));
                    }
                    else
                    {
                        next = pos;
                    }
                    
                    int value = evalRPN(stack, tokens);
                    // Values above 1000 end this attempt; the next attempt reshuffles and starts
                    // again.
                    if (value > 1000)
                    {
                        break;
                    }
                    int gap = Math.abs(value - target);
                    // Before a goal is locked, any value within 10 of the target is offered. After
                    // that, only values with exactly the locked gap are offered, and foundAnswer
                    // accepts those only when they use fewer tokens.
                    if (goalGap == 0 && gap <= 10 || gap == goalGap)
                    {
                        bestGap = foundAnswer(tokens, value, target, bestGap, bestTokens);
                    }
                }
                // Locks the current best as the goal once it is within this skill's acceptable
                // gap.
                if (bestGap <= acceptableGap)
                {
                    goalGap = bestGap;
                }
            }
            while (System.currentTimeMillis() - startMillis < timeLimitSecs * 1000);
        }
        
        // A gap of 1000 marks that no value within 10 of the target was ever seen.
        if (bestTokens.isEmpty())
        {
            result.numSolutions = 0;
            result.computerGapToTarget = 1000;
            return result;
        }
        
        // Only the single best token list is reported, so the count is 1.
        result.numSolutions = 1;
        Log.d(TAG, "Best solution so far:");
        Log.d(TAG, tokensToString(bestTokens) + " = " + evalRPN(stack, bestTokens));
        
        if (bestGap > 0)
        {
            // try to close the gap by adding or subtracting numbers not yet used
            List<String> unused = numbers.stream().map(n -> String.valueOf(n)).collect(Collectors.toList());
            // Each token used in the best answer removes one matching entry. Operators never match
            // a number, and a repeated number is removed once per use. For numbers 5,5,7 with best
            // 5,7,+, one "5" stays unused.
            for (String token : bestTokens)
            {
                unused.remove(token);
            }
            
            List<String> remaining = new ArrayList<>();
            // bestSoFar stays the answer from the random phase. candidate is the version extended
            // by the numbers appended so far.
            ArrayList<String> bestSoFar = new ArrayList<>(bestTokens);
            ArrayList<String> candidate = new ArrayList<>(bestSoFar);
            int currentGap = bestGap;
            // The timer restarts for a fixed 5-second gap-closing phase, independent of
            // timeLimitSecs. The final log therefore times only this phase when it runs.
            startMillis = System.currentTimeMillis();
            while (true)
            {
                // When a round has used up its numbers, it restarts from the random-phase answer
                // with all unused numbers reshuffled. currentGap keeps its improved value, so
                // later rounds must beat the best gap found so far.
                if (remaining.isEmpty())
                {
                    remaining = new ArrayList<>(unused);
                    candidate = new ArrayList<>(bestSoFar);
                    Collections.shuffle(remaining);
                }
                
                int newGap;
                if (!remaining.isEmpty())
                {
                    // Appends one unused number with a random + or -, giving RPN that adds it to
                    // or subtracts it from the candidate's value.
                    List<String> attempt = new ArrayList<>(candidate);
                    attempt.add(remaining.get(0));
                    attempt.add(Math.random() > 0.5 ? "+" : "-");
                    // candidate is passed as foundAnswer's best list, so it becomes the attempt
                    // only on a strict improvement. The attempt is always two tokens longer, so an
                    // equal gap is never accepted.
                    newGap = foundAnswer(attempt, evalRPN(stack, attempt), target, currentGap, candidate);
                    // An exact hit ends the phase at once.
                    if (newGap == 0)
                    {
                        bestTokens = new ArrayList<>(candidate);
                        bestGap = newGap;
                        break;
                    }
                    // Any improvement is copied out, so bestTokens holds the closest answer even
                    // if later steps do not improve it.
                    if (newGap < currentGap)
                    {
                        bestTokens = new ArrayList<>(candidate);
                        bestGap = newGap;
                    }
                    // Skill 3 tries only one number per round before starting over, so it never
                    // chains two additions. Higher skills work through every remaining number in
                    // turn.
                    if (skillLevel == 3)
                    {
                        remaining.clear();
                    }
                    else
                    {
                        remaining.remove(0);
                    }
                }
                else
                {
                    // With no unused numbers, nothing can be tried, and the loop only waits out
                    // the 5 seconds.
                    newGap = currentGap;
                }
                
                if (System.currentTimeMillis() - startMillis >= 5000L)
                {
                    break;
                }
                // newGap equals currentGap unless foundAnswer just reported a smaller gap.
                currentGap = newGap;
            }
            Log.d(TAG, tokensToString(bestTokens) + " = " + evalRPN(stack, bestTokens));
        }
        
        // Explains the RPN tokens directly; infix is null, so no conversion is done. The result
        // list is replaced by a one-element list.
        result.results = Collections.singletonList(explainAnswer(null, bestTokens.stream().toArray(String[]::new)));
        result.computerGapToTarget = bestGap;
        Log.d(TAG, "Answer found in " + (System.currentTimeMillis() - startMillis) / 1000.0 + " seconds. Checked "
                + attempts + " solutions.");
        return result;
    }
    
    /**
     * Evaluates integer RPN on the given stack, which it clears first so the stack can be shared.
     * It returns the top value, so values left lower on the stack are ignored. For "5,7" it
     * returns 7.
     */
    private int evalRPN(Stack<Integer> stack, List<String> tokens)
    {
        stack.clear();
        for (String token : tokens)
        {
            switch (token)
            {
                case "*":
                    // Multiplication and addition do not depend on which operand is popped first.
                    stack.push(stack.pop() * stack.pop());
                    break;
                case "+":
                    stack.push(stack.pop() + stack.pop());
                    break;
                case "-":
                    // Java evaluates the left operand first, so the top value b is negated and the
                    // value below it, a, is added, giving a - b. For 10 3 - the result is 7.
                    stack.push(-stack.pop() + stack.pop());
                    break;
                case "/":
                    // The divisor is the top value and must be popped first. Division truncates
                    // toward zero, so 7 2 / gives 3.
                    int divisor = stack.pop();
                    stack.push(stack.pop() / divisor);
                    break;
                default:
                    stack.push(Integer.parseInt(token));
                    break;
            }
        }
        // A token list that produces nothing, such as an empty one, throws EmptyStackException.
        return stack.pop();
    }
    
    /**
     * Picks an operator to join the last token, the right operand, to everything before it, the
     * left value. The choice is made uniformly from the first two, three or all four of +, -, *,
     * /, depending on the operands and skill.
     */
    private String getRandomOperator(Stack<Integer> stack, List<String> tokens, int skillLevel)
    {
        // When the tokens before the last end in a bare number, as with a pair a b, evalRPN
        // returns that number, so left is a.
        int left = evalRPN(stack, tokens.subList(0, tokens.size() - 1));
        int numOperators;
        try
        {
            // Throws NumberFormatException when the last token is an operator, handled by the
            // catch below.
            int right = Integer.parseInt(tokens.get(tokens.size() - 1));
            // Combining with 1 is limited to + and -.
            if (left == 1 || right == 1)
            {
                numOperators = 2;
            }
            else if (left % right != 0 || skillLevel < 5 && (right == 25 || right == 75))
            {
                // Reached when the division would not be exact, or when below skill 5 the right
                // operand is 25 or 75. + and - remain possible, and * is added.
                numOperators = 3;
            }
            else
            {
                // Division is offered only when exact.
                numOperators = 4;
            }
            // the lowest skill level only adds or subtracts awkward numbers
            if (skillLevel == 3 && (left > 12 && right > 3 || left > 3 && right > 12) && left != 5
                    && left % 10 != 0 && left % 100 > 4 && left != 25 && left != 50 && left != 75
                    && right != 5 && right % 10 != 0
                    && (right % 100 > 4 && right != 25 && right != 50 && right != 75))
            {
                // The awkward-number rule overrides the above. For left 13 and right 7, every test
                // holds, so only + or - remain. For left 20 and right 7, 20 % 10 is 0, so the rule
                // does not apply.
                numOperators = 2;
            }
        }
        catch (NumberFormatException e)
        {
            // The right operand is itself an operator, as in the second operator of a pair, so
            // division is left out.
            numOperators = 3;
        }
        
        // 0 maps to +, 1 to -, 2 to * and 3 to /. With numOperators 2, only + and - can come out.
        int choice = (int) (Math.random() * numOperators);
        switch (choice)
        {
            case 1:  return "-";
            case 2:  return "*";
            case 3:  return "/";
            default: return "+";
        }
    }
    
    /**
     * Joins tokens with commas for logging, with none before the first.
     */
    private String tokensToString(List<String> tokens)
    {
        StringBuilder sb = new StringBuilder();
        for (String token : tokens)
        {
            if (sb.length() > 0)
            {
                sb.append(',');
            }
            sb.append(token);
        }
        return sb.toString();
    }
    
    /**
     * Returns the gap to keep as best. The tokens are copied into bestTokens only when they come
     * strictly closer to the target, or equally close with fewer tokens. For a best gap 3 with 7
     * tokens, a new gap 3 with 5 tokens replaces it and 3 is returned.
     */
    private int foundAnswer(List<String> tokens, int value, int target, Integer bestGap, List<String> bestTokens)
    {
        int gap = Math.abs(target - value);
        // Rejects a wider gap, and an equal gap with as many tokens or more.
        if (gap >= bestGap && (gap != bestGap || tokens.size() >= bestTokens.size()))
        {
            return bestGap;
        }
        // bestTokens is filled in place, so the caller's list object is updated, not replaced.
        bestTokens.clear();
        bestTokens.addAll(tokens);
        Log.d(TAG, tokensToString(tokens) + " = " + value);
        return gap;
    }
    
    private Integer evaluateExpression(String expression) throws ScriptException
    {
        return (Integer) scriptEngine.eval(expression);
    }
    
    /**
     * One puzzle: six numbers and a target, plus the state a single search needs — its deadline,
     * count of solutions found and cancel flag. initialise must be called before solve(), and each
     * instance serves one search.
     */
    static class Game
    {
        /**
         * Size of a full draw, also used by computerAnswer to bound its loop.
         */
        private static final int NUM_NUMBERS = 6;
        private static final int NUM_BIGS    = 4;
        /**
         * Seconds reserved from the time limit for simplifying and sorting after the search.
         */
        private static final int SECONDS_FOR_RESULT_PROCESSING = 8;

        /**
         * Filled by initialise. solve() works on a sorted copy, so toString keeps the order the
         * numbers were drawn in.
         */
        private final List<Integer> numbers = new ArrayList<>(NUM_NUMBERS);
        
        private int target;
        private final long timeLimitSecs;
        /**
         * 0 means no search deadline. Otherwise it is the clock time at which the recursive search
         * stops.
         */
        private long solveTimeUpMillis = 0;
        /**
         * Counted by oldSolve. Its deadline check only applies once at least one solution exists.
         */
        private int numSolutionsFound = 0;
        /**
         * Set by cancelSolve and checked at each entry to the search methods. A cancelled solve()
         * returns an empty list.
         */
        private boolean solveCancelled = false;
    
        private int fewestSolutionOps = 0;
        
        /**
         * Time limit 30 gives a search deadline 22 s after construction. A limit of 8 or less
         * clamps to 0 s, so the deadline is the construction time itself and the search stops at
         * its first check in a later millisecond. A limit of 0 sets no deadline.
         */
        public Game(int timeLimitInSeconds)
        {
            timeLimitSecs = timeLimitInSeconds;
            if (timeLimitSecs > 0)
            {
                solveTimeUpMillis = System.currentTimeMillis() + (1000 * Math.max(timeLimitSecs - SECONDS_FOR_RESULT_PROCESSING, 0));
            }
        }
        
        private static Integer doOp(int op, Integer _x, Integer _y)
        {
            if (_x == null || _y == null) return null;
            
            switch (op)
            {
                case 0: return _x + _y;
                case 1: return _x - _y;
                case 2:
                    return (_x==1 || _y==1) ? null : _x * _y;
                case 3:
                    return (_y > 1 && _x % _y == 0) ? _x / _y : null;
            }
            return null;
        }
    
        private static Integer checkOpResult(Integer _x, int _y, int _z)
        {
            if (_x == null || _x==_y || _x==_z) return null;
            return _x;
        }
    
        private static Integer checkOpResult(Integer _x, int _y, int _z, int _w)
        {
            if (_x == null || _x==_y || _x==_z || _x==_w) return null;
            return _x;
        }
    
        /**
         * Only sets the flag. The running search notices it at its next check and unwinds,
         * returning whatever it has gathered.
         */
        public void cancelSolve()
        {
            solveCancelled = true;
        }
    
        /**
         * Appends to the list, so it is meant for a fresh game; calling it twice would give more
         * than six numbers.
         */
        public void initialise(List<Integer> nums, Integer tgt)
        {
            target = tgt;
            numbers.addAll(nums);
        }
        
        /**
         * Draws numBigNumbers distinct numbers from 25, 50, 75 and 100, then fills up to six with
         * small numbers from 1 to 10, which may repeat. numBigNumbers must be between 0 and 4.
         */
        public void initialise(int numBigNumbers)
        {
            // random times 899, truncated, gives 0 to 898, so the target ranges from 101 to 999.
            target = (int)(Math.random() * 899) + 101;
            List<Integer> bigNums = new ArrayList<>(NUM_BIGS);
            bigNums.add(25);
            bigNums.add(50);
            bigNums.add(75);
            bigNums.add(100);
            int n=0;
            for (int i=0; i<numBigNumbers; ++i)
            {
                // Removing the chosen entry keeps the big numbers distinct.
                n = (int)(Math.random() * bigNums.size());
                numbers.add(bigNums.get(n));
                bigNums.remove(n);
            }
            // Counts numBigNumbers up from its own value to six, so it also works as the count of
            // numbers placed so far.
            while (numBigNumbers < NUM_NUMBERS)
            {
                numbers.add((int)(Math.random() * 10) + 1);
                ++numBigNumbers;
            }
        }
        
        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            for (Integer num : numbers)
            {
                sb.append(num).append(" ");
            }
            sb.append(", target = ").append(target);
            return sb.toString();
        }
        
        /**
         * Takes a partial value, result, written as resultStr, and the numbers not yet used. For
         * each operator, it solves those numbers for whatever value X would make result op X, or X
         * op result, equal to target, and prefixes or appends resultStr to each answer. For result
         * 25 and target 100 it asks for 75 (25 + X), 125 (X - 25), 4 (25 * X) and 2500 (X / 25).
         * It adds rather than returns, so results accumulate across calls.
         */
        private void tryOps(int result, String resultStr, int target, int recursionDepth, List<Integer> nums, Set<String> results)
        {
            String plus, minus;
            Set<String> solutions;
            
            // The depth only increases; the search is bounded by the numbers shrinking on every
            // recursive call.
            int depth = recursionDepth + 1;
            
            // result + X = target, so X = target - result.
            solutions = solve(nums, target - result, depth);
            for (String solution : solutions)
            {
                plus = parenthesiseAnswer(solution);
                results.add(resultStr + " + " + plus);
            }
            
            // X - result = target, so X = target + result.
            solutions = solve(nums, target + result, depth);
            for (String solution : solutions)
            {
                minus = parenthesiseAnswer(solution);
                results.add(minus + " - " + resultStr);
            }
            
            // result - X = target, so X = result - target. This is only tried when it gives a
            // positive X.
            if (result > target)
            {
                solutions = solve(nums, result - target, depth);
                for (String solution : solutions)
                {
                    minus = parenthesiseAnswer(solution);
                    results.add(resultStr + " - " + minus);
                }
            }
            
            // result * X = target needs an exact quotient. Multiplying by 1 is excluded, and so is
            // a quotient of 1.
            if (target % result == 0 && target != 1 && result != 1)
            {
                int divTgt = target / result;
                if (divTgt != 1)
                {
                    solutions = solve(nums, divTgt, depth);
                    for (String solution : solutions)
                    {
                        plus = parenthesiseAnswer(solution);
                        results.add(resultStr + " * " + plus);
                    }
                }
            }
            
            // X / result = target, so X = target * result. This is skipped when either side is 1.
            if (target != 1 && result != 1)
            {
                solutions = solve(nums, target * result, depth);
                for (String solution : solutions)
                {
                    minus = parenthesiseAnswer(solution);
                    results.add(minus + " / " + resultStr);
                }
            }
            
            // result / X = target, so X = result / target, which must be exact. A quotient of 1 is
            // excluded, and target 0 is guarded before the modulo.
            if (target != 0 && result % target == 0 && target != 1 && result != 1)
            {
                int divRes = result / target;
                if (divRes != 1)
                {
                    solutions = solve(nums, divRes, depth);
                    for (String solution : solutions)
                    {
                        plus = parenthesiseAnswer(solution);
                        results.add(resultStr + " / " + plus);
                    }
                }
            }
        }
        
        private List<String> tryOps_OLD(Integer result, int target, List<Integer> nums, String solution, int recursionLevel)
        {
            ArrayList<String> res = new ArrayList<>();
            
            if (solveCancelled) { Log.i(TAG, "SOLVE CANCELLED"); return res; }
            
            if (solveTimeUpMillis > 0 && numSolutionsFound > 0 && System.currentTimeMillis() > solveTimeUpMillis)
            {
                Log.i(TAG, "TIME IS UP, " + numSolutionsFound + " FOUND");
                return res;
            }
            
            if (result == null || nums.isEmpty()) return res;
            
            if (debug)
            {
                String level = "";
                for (int i=0; i<recursionLevel; ++i) level += "\t";
                String message = level + "Trying ops on " + result + " (";
                for (Integer num : nums)
                {
                    message += num + " ";
                }
                Log.i(TAG, message + ") = " + target + ", currentOps = " + solution);
                
                String solLvl = "";
                String cop;
                
                if (result < target)
                {
                    cop = OPER[0];
                    for (int i=0; i<recursionLevel+1; ++i) solLvl += "\t";
                    solLvl += "solve ";
                    message = solLvl + result + " " + cop + " [(";
                    for (Integer num : nums)
                    {
                        message += num + " ";
                    }
                    Log.i(TAG, message + ") = " + (target - result) + "] = " + target);
                    cop = solution + cop;
                    Set<String> temp = oldSolve(nums, target - result, recursionLevel + 1);
                    for (String s : temp)
                    {
                        if (!s.isEmpty())
                        {
                            res.add(cop + "(" + s + ")");
                            ++numSolutionsFound;
                        }
                    }
                }

                if (solveCancelled) { Log.i(TAG, "SOLVE CANCELLED"); return res; }
    
                if (solveTimeUpMillis > 0 && numSolutionsFound > 0 && System.currentTimeMillis() > solveTimeUpMillis)
                {
                    Log.i(TAG, "TIME IS UP, " + numSolutionsFound + " FOUND");
                    return res;
                }
    
                if (result > target)
                {
                    cop = OPER[1];
                    solLvl = "";
                    for (int i=0; i<recursionLevel+1; ++i) solLvl += "\t";
                    solLvl += "solve ";
                    message = solLvl + result + " " + cop + " [(";
                    for (Integer num : nums)
                    {
                        message += num + " ";
                    }
                    Log.i(TAG, message + ") = " + (result - target) + "] = " + target);
                    cop = solution + cop;
                    Set<String> temp = oldSolve(nums, result - target, recursionLevel + 1);
                    for (String s : temp)
                    {
                        if (!s.isEmpty())
                        {
                            res.add(cop + "(" + s + ")");
                            ++numSolutionsFound;
                        }
                    }
                }
    
                if (solveCancelled) { Log.i(TAG, "SOLVE CANCELLED"); return res; }
    
                if (solveTimeUpMillis > 0 && numSolutionsFound > 0 && System.currentTimeMillis() > solveTimeUpMillis)
                {
                    Log.i(TAG, "TIME IS UP, " + numSolutionsFound + " FOUND");
                    return res;
                }
    
                if (result != 0 && result < target && result != 1)
                {
                    cop = OPER[2];
                    solLvl = "";
                    for (int i=0; i<recursionLevel+1; ++i) solLvl += "\t";
                    solLvl += "solve ";
                    message = solLvl + result + " " + cop + " [(";
                    for (Integer num : nums)
                    {
                        message += num + " ";
                    }
                    Log.i(TAG, message + ") = " + (target / result) + "] = " + target);
                    if (target % result == 0)
                    {
                        cop = solution + cop;
                        Set<String> temp = oldSolve(nums, target / result, recursionLevel + 1);
                        for (String s : temp)
                        {
                            res.add(cop + "(" + s + ")");
                            ++numSolutionsFound;
                        }
                    }
                    else
                    {
                        tryExtraCombos('+', nums, target, result, recursionLevel, res, solution);
                        tryExtraCombos('-', nums, target, result, recursionLevel, res, solution);
                    }
                }

                if (solveCancelled) { Log.i(TAG, "SOLVE CANCELLED"); return res; }
    
                if (solveTimeUpMillis > 0 && numSolutionsFound > 0 && System.currentTimeMillis() > solveTimeUpMillis)
                {
                    Log.i(TAG, "TIME IS UP, " + numSolutionsFound + " FOUND");
                    return res;
                }
    
                if (result > target)
                {
                    cop = OPER[3];
                    solLvl = "";
                    for (int i=0; i<recursionLevel+1; ++i) solLvl += "\t";
                    solLvl += "solve ";
                    message = solLvl + result + " " + cop + " [(";
                    for (Integer num : nums)
                    {
                        message += num + " ";
                    }
                    Log.i(TAG, message + ") = " + (result / target) + "] = " + target);
                    if (target != 0 && result % target == 0)
                    {
                        cop = solution + cop;
                        Set<String> temp = oldSolve(nums, result / target, recursionLevel + 1);
                        for (String s : temp)
                        {
                            res.add(cop + "(" + s + ")");
                            ++numSolutionsFound;
                        }
                    }
                    else
                    {
                        tryExtraCombos('+', nums, target, result, recursionLevel, res, solution);
                        tryExtraCombos('-', nums, target, result, recursionLevel, res, solution);
                    }
                }
            }
            return res;
        }
    
        private void tryExtraCombos(char sign, List<Integer> nums, int target, int result, int recursionLevel, ArrayList<String> res, String solution)
        {
            List<Integer> adjustedNumbers = new ArrayList<>();
            Set<String> temp;
            int adjusted;
            for (int i=0; i<nums.size(); ++i)
            {
                if      (sign == '+') adjusted = target + nums.get(i);
                else if (sign == '-') adjusted = target - nums.get(i);
                else                  adjusted = 0;
            
                adjustedNumbers.clear();
                adjustedNumbers.addAll(nums);
                adjustedNumbers.remove(i);
                adjustedNumbers.add(0, result);
                temp = oldSolve(adjustedNumbers, adjusted, recursionLevel + 1);
                if (!temp.isEmpty())
                {
                    for (String s : temp)
                    {
                        String normalisedPartialSolution = s.replaceFirst("(^|[^0-9])" + result + "($|[^0-9])", "$1(" + solution + ")$2");
                        res.add("(" + normalisedPartialSolution + (sign == '+' ? '-' : '+') + nums.get(i) + ")");
                        ++numSolutionsFound;
                    }
                }
                if (solveCancelled) { Log.i(TAG, "SOLVE CANCELLED"); return; }

                if (solveTimeUpMillis > 0 && numSolutionsFound > 0 && System.currentTimeMillis() > solveTimeUpMillis)
                {
                    Log.i(TAG, "TIME IS UP, " + numSolutionsFound + " FOUND");
                    return;
                }
            }
        }

        /**
         * Returns every expression string found that uses some of nums to make target. One number
         * must equal it; two numbers are checked against each operator; three or more go through a
         * set of first moves, each handing its partial value and the leftover numbers to tryOps.
         * The recursion stays in step with tryOps, and the TreeSet drops duplicate strings. The
         * main path sorts the numbers descending and every reduced list keeps that order, so opA
         * is never smaller than opB there.
         */
        public Set<String> solve(List<Integer> nums, int target, int recursionDepth)
        {
            Set<String> results    = new TreeSet<>();
            Set<String> tempResult = new TreeSet<>();
            
            // No sub-expression is allowed to reach 0, which also ends branches where tryOps asks
            // for a difference of zero.
            if (target == 0) return results;
            
            if (solveCancelled) { Log.i(TAG, "SOLVE CANCELLED"); return results; }
            
            // Unlike oldSolve, this deadline applies even when nothing has been found yet.
            if (solveTimeUpMillis > 0 && System.currentTimeMillis() > solveTimeUpMillis)
            {
                Log.i(TAG, "TIME IS UP");
                return results;
            }
            
            // A single number either equals the target or gives nothing.
            if (nums.size() == 1)
            {
                int n = nums.get(0);
                if (n == target)
                {
                    tempResult.add(String.valueOf(n));
                    return tempResult;
                }
            }
            else if (nums.size() == 2)
            {
                int opA = nums.get(0);
                int opB = nums.get(1);
                
                int result = opA * opB;
    
                // When both the product and the sum fall short, no operator on two numbers of at
                // least 1 can reach the target, since difference and quotient are no larger.
                if (result < target && opA + opB < target) return tempResult;
                
                if (opA == target) tempResult.add(String.valueOf(opA));
                if (opB == target) tempResult.add(String.valueOf(opB));
                if ((opA + opB) == target) tempResult.add(parenthesiseAnswer(opA + " + " + opB));
                // Multiplication and division by 1 are never listed, which keeps trivial variants
                // out of the results.
                if ((opA * opB) == target && opA != 1 && opB != 1) tempResult.add(opA + " * " + opB);
                if ((opA - opB) == target) tempResult.add(parenthesiseAnswer(opA + " - " + opB));
                if ((opB - opA) == target) tempResult.add(parenthesiseAnswer(opB + " - " + opA));
                // Both division directions are checked, each only when exact.
                if ((opA % opB) == 0 && (opA / opB) == target && opA != 1 && opB != 1) tempResult.add(opA + " / " + opB);
                if ((opB % opA) == 0 && (opB / opA) == target && opA != 1 && opB != 1) tempResult.add(opB + " / " + opA);
            }
            else
            {
                int result;
                
                String reducedSolution;
                List<Integer> reducedNums = new ArrayList<>();
    
                String normalisedPartialSolution;
    
                // For each number: first that number alone, then every pair it starts with joined
                // by *, /, + or -, and for each pair some three-number shapes. Each shape's value
                // goes to tryOps with the numbers it leaves unused.
                for (int i=0; i<nums.size(); ++i)
                {
                    int first = nums.get(i);
                    String firstStr = String.valueOf(first);
                    reducedNums.clear();
                    for (int j=0; j<nums.size(); ++j)
                    {
                        if (i == j) continue;
                        reducedNums.add(nums.get(j));
                    }
    
                    // A number equal to the target is an answer by itself, even if others remain.
                    if (first == target) tempResult.add(firstStr);
                    // Passes this single number as the partial value, so tryOps combines it with
                    // expressions built from all the rest.
                    tryOps(first, firstStr, target, recursionDepth, reducedNums, tempResult);
    
                    // Products of two numbers, skipping any factor of 1.
                    for (int j=i + 1; j<nums.size(); ++j)
                    {
                        int opA = nums.get(i);
                        int opB = nums.get(j);
    
                        result = opA * opB;
                        reducedSolution         = parenthesiseAnswer(opA + " * " + opB);
        
                        if ((opA == 1 || opB == 1))
                        {
                            continue;
                        }
                        
                        reducedNums.clear();
                        for (int k=0; k<nums.size(); ++k)
                        {
                            if (i == k || j == k) continue;
                            reducedNums.add(nums.get(k));
                        }
    
                        tryOps(result, reducedSolution, target, recursionDepth, reducedNums, tempResult);
                        
                        // The shape a * b + c, with k after j so each set of three indexes is
                        // tried once.
                        for (int k=j+1; k<nums.size(); ++k)
                        {
                            int opC     = nums.get(k);
                            int pSum    = result + opC;
                            String part = opA + " * " + opB + " + " + opC;
                            normalisedPartialSolution = parenthesiseAnswer(part);
                            reducedNums.clear();
                            for (int l=0; l<nums.size(); ++l)
                            {
                                if (i == l || j == l || k == l) continue;
                                reducedNums.add(nums.get(l));
                            }
                            tryOps(pSum, normalisedPartialSolution, target, recursionDepth, reducedNums, tempResult);
                        }
                        
                        // The shape a * b - c.
                        for (int k=j+1; k<nums.size(); ++k)
                        {
                            int opC     = nums.get(k);
                            int pDiff   = result - opC;
                            String part = opA + " * " + opB + " - " + opC;
                            normalisedPartialSolution = parenthesiseAnswer(part);
                            reducedNums.clear();
                            for (int l=0; l<nums.size(); ++l)
                            {
                                if (i == l || j == l || k == l) continue;
                                reducedNums.add(nums.get(l));
                            }
                            tryOps(pDiff, normalisedPartialSolution, target, recursionDepth, reducedNums, tempResult);
                        }
                    }
                    
                    // Exact quotients a / b only, never dividing by 1.
                    for (int j=i + 1; j<nums.size(); ++j)
                    {
                        int opA = nums.get(i);
                        int opB = nums.get(j);
                        if ((opA % opB) != 0) continue;
                        if (opB == 1) continue;
                        
                        result = opA / opB;
                        reducedSolution         = parenthesiseAnswer(opA + " / " + opB);
    
                        reducedNums.clear();
                        for (int k=0; k<nums.size(); ++k)
                        {
                            if (i == k || j == k) continue;
                            reducedNums.add(nums.get(k));
                        }
    
                        tryOps(result, reducedSolution, target, recursionDepth, reducedNums, tempResult);
    
                        for (int k=j+1; k<nums.size(); ++k)
                        {
                            int opC     = nums.get(k);
                            int pSum    = result + opC;
                            String part = opA + " / " + opB + " + " + opC;
                            // A zero partial value is skipped rather than passed to tryOps.
                            if (pSum != 0)
                            {
                                normalisedPartialSolution = parenthesiseAnswer(part);
                                reducedNums.clear();
                                for (int l=0; l<nums.size(); ++l)
                                {
                                    if (i == l || j == l || k == l) continue;
                                    reducedNums.add(nums.get(l));
                                }
                                tryOps(pSum, normalisedPartialSolution, target, recursionDepth, reducedNums, tempResult);
                            }
                        }
            
                        for (int k=j+1; k<nums.size(); ++k)
                        {
                            int opC     = nums.get(k);
                            int pDiff   = result - opC;
                            String part = opA + " / " + opB + " - " + opC;
                            if (pDiff != 0)
                            {
                                normalisedPartialSolution = parenthesiseAnswer(part);
                                reducedNums.clear();
                                for (int l=0; l<nums.size(); ++l)
                                {
                                    if (i == l || j == l || k == l) continue;
                                    reducedNums.add(nums.get(l));
                                }
                                tryOps(pDiff, normalisedPartialSolution, target, recursionDepth, reducedNums, tempResult);
                            }
                        }
                    }
                    
                    // Sums of two numbers.
                    for (int j=i + 1; j<nums.size(); ++j)
                    {
                        int opA = nums.get(i);
                        int opB = nums.get(j);
    
                        result = opA + opB;
                        reducedSolution         = parenthesiseAnswer(opA + " + " + opB);
        
                        reducedNums.clear();
                        for (int k=0; k<nums.size(); ++k)
                        {
                            if (i == k || j == k) continue;
                            reducedNums.add(nums.get(k));
                        }
    
                        tryOps(result, reducedSolution, target, recursionDepth, reducedNums, tempResult);
        
                        // The shape a + b * c; c equal to 1 is skipped because it only repeats a +
                        // b.
                        for (int k=j+1; k<nums.size(); ++k)
                        {
                            int opC     = nums.get(k);
                            if (opC == 1) continue;
                            int pProd   = opB * opC + opA;
                            String part = opA + " + " + opB + " * " + opC;
                            normalisedPartialSolution = parenthesiseAnswer(part);
                            reducedNums.clear();
                            for (int l=0; l<nums.size(); ++l)
                            {
                                if (i == l || j == l || k == l) continue;
                                reducedNums.add(nums.get(l));
                            }
                            tryOps(pProd, normalisedPartialSolution, target, recursionDepth, reducedNums, tempResult);
                        }
    
                        // The shape a + b / c, needing an exact quotient and c other than 1.
                        for (int k=j+1; k<nums.size(); ++k)
                        {
                            int opC     = nums.get(k);
                            if ((opB % opC) != 0) continue;
                            if (opC == 1) continue;
                            int pDiv    = opB / opC + opA;
                            String part = opA + " + " + opB + " / " + opC;
                            normalisedPartialSolution = parenthesiseAnswer(part);
                            reducedNums.clear();
                            for (int l=0; l<nums.size(); ++l)
                            {
                                if (i == l || j == l || k == l) continue;
                                reducedNums.add(nums.get(l));
                            }
                            tryOps(pDiv, normalisedPartialSolution, target, recursionDepth, reducedNums, tempResult);
                        }
                    }
                    
                    // Differences of two numbers. A zero difference is skipped, so no branch
                    // carries a 0.
                    for (int j=i + 1; j<nums.size(); ++j)
                    {
                        int opA = nums.get(i);
                        int opB = nums.get(j);
    
                        result = opA - opB;
                        if (result == 0) continue;
                        reducedSolution         = parenthesiseAnswer(opA + " - " + opB);
    
                        reducedNums.clear();
                        for (int k=0; k<nums.size(); ++k)
                        {
                            if (i == k || j == k) continue;
                            reducedNums.add(nums.get(k));
                        }
    
                        tryOps(result, reducedSolution, target, recursionDepth, reducedNums, tempResult);
    
                        for (int k=j+1; k<nums.size(); ++k)
                        {
                            int opC     = nums.get(k);
                            if (opC == 1) continue;
                            // The shape a - b * c, skipped when it comes to 0.
                            int pProd   = opA - opB * opC;
                            if (pProd == 0) continue;
                            String part = opA + " - " + opB + " * " + opC;
                            normalisedPartialSolution = parenthesiseAnswer(part);
                            reducedNums.clear();
                            for (int l=0; l<nums.size(); ++l)
                            {
                                if (i == l || j == l || k == l) continue;
                                reducedNums.add(nums.get(l));
                            }
                            tryOps(pProd, normalisedPartialSolution, target, recursionDepth, reducedNums, tempResult);
                        }
    
                        for (int k=j+1; k<nums.size(); ++k)
                        {
                            int opC     = nums.get(k);
                            if ((opB % opC) != 0) continue;
                            if (opC == 1) continue;
                            // The shape a - b / c, with an exact quotient, skipped when it comes
                            // to 0.
                            int pDiv    = opA - opB / opC;
                            if (pDiv == 0) continue;
                            String part = opA + " - " + opB + " / " + opC;
                            normalisedPartialSolution = parenthesiseAnswer(part);
                            reducedNums.clear();
                            for (int l=0; l<nums.size(); ++l)
                            {
                                if (i == l || j == l || k == l) continue;
                                reducedNums.add(nums.get(l));
                            }
                            tryOps(pDiv, normalisedPartialSolution, target, recursionDepth, reducedNums, tempResult);
                        }
                    }
                }
            }
            
            // Holds every match from this level and from the recursive calls made through tryOps.
            return tempResult;
        }
    
        /**
         * Checks for a single number equal to the target before starting the full search. If one
         * exists, that number is returned as the only answer and nothing else is searched.
         */
        private Set<String> oldSolve(List<Integer> nums, int target, int recursionLevel)
        {
            Set<String> res = new TreeSet<>();
            if (nums.isEmpty()) return res;
            if (recursionLevel == 0) fewestSolutionOps = 100;
            // Counts toward numSolutionsFound, which is what makes the deadline below apply.
            for (Integer n : nums)
            {
                if (n == target)
                {
                    res.add(n.toString());
                    ++numSolutionsFound;
                    return res;
                }
            }
    
            if (solveCancelled) { Log.i(TAG, "SOLVE CANCELLED"); return res; }
    
            // With nothing found yet, the deadline is not enforced here, and solve checks it again
            // itself.
            if (solveTimeUpMillis > 0 && numSolutionsFound > 0 && System.currentTimeMillis() > solveTimeUpMillis)
            {
                Log.i(TAG, "TIME IS UP, " + numSolutionsFound + " FOUND");
                return res;
            }
    
            return solve(nums, target, recursionLevel);
        }

        /**
         * Runs the whole pipeline. It searches a copy of the numbers sorted in descending order
         * and simplifies each solution's parentheses, stopping early near the time limit. It then
         * removes duplicate strings and sorts the results by ResultSorter, simplest first. A
         * cancelled search returns an empty list.
         */
        public List<String> solve() throws ScriptException
        {
            List<String> results = new ArrayList<>();
            List<Integer> numbers = new ArrayList<>(NUM_NUMBERS);
            numbers.addAll(this.numbers);
            // Descending order makes the search's index-ordered pairs put the larger number first,
            // so a - b and a / b are the natural ways round.
            numbers.sort((x, y) -> x.compareTo(y) * -1);
    
            // Measured from the start of solve(), unlike the search deadline, which was fixed when
            // the game was constructed.
            final long endTimeMillis = System.currentTimeMillis() + timeLimitSecs * 1000;
            boolean outOfTime;
            Set<String> solutions;
            
            int numResultsProcessed = 0;
            
            Log.i(TAG, "SOLVING...");
            solutions = oldSolve(numbers, target, 0);
            Log.i(TAG, "SOLVING... DONE");
    
            // Only used in the log message below.
            outOfTime = (timeLimitSecs > 0 && System.currentTimeMillis() > solveTimeUpMillis);
            
            if (solveCancelled) { Log.i(TAG, "SOLVE CANCELLED"); return results; }
            
            Log.i(TAG, "PROCESSING " + solutions.size() + " RESULTS..." + (outOfTime ? " (TIME RAN OUT)" : ""));
    
            Log.i(TAG, "SIMPLIFYING...");
            
            for (String s : solutions)
            {
                // The time checks below can stop this loop early, so results may hold fewer
                // strings than solutions.
                results.add(simplifyParentheses(s));
                numResultsProcessed++;
                
                // stop simplifying a third of the processing allowance before the time limit
                if (timeLimitSecs > 0 && System.currentTimeMillis() > endTimeMillis - (SECONDS_FOR_RESULT_PROCESSING * 1000 / 3))
                {
                    // Simplifying stops once the limit minus 2666 ms has passed since solve()
                    // began; 8 * 1000 / 3 truncates to 2666. With a 30 s limit, that is at about
                    // 27.3 s.
                    Log.i(TAG, "(time ran out)");
                    break;
                }
            }
            
            Log.i(TAG, "SIMPLIFYING... DONE");
            
            // Simplified forms of different solutions can be identical, so duplicates are removed
            // here. The TreeSet also leaves the list in string order before sorting.
            Set<String> uniqueAnswers = new TreeSet<>(results);
            results.clear();
            results.addAll(uniqueAnswers);
    
            Log.i(TAG, "SORTING...");
            // The sort is stable, so results that tie on every key stay in string order.
            results.sort(new ResultSorter());
            Log.i(TAG, "SORTING... DONE");
            Log.i(TAG, "PROCESSING RESULTS... FINISHED " + numResultsProcessed + " RESULTS");
    
            return results;
        }
        
        /**
         * Removes redundant parentheses by trying each pair in turn. A pair is dropped when the
         * expression without it evaluates to the same value, and the search then restarts on that
         * shorter string. For "((25 + 3) * 4)", value 112, the outer pair goes, giving "(25+3)*4".
         * Removing the remaining pair gives 37, so it stays. Once anything is removed, the
         * returned string has no spaces.
         */
        String simplifyParentheses(String s) throws ScriptException
        {
            String expr = s;
            Log.i(TAG, "Simplifying " + expr);
            // The value every shortened version must keep.
            Integer target = (int) Math.round((Double)scriptEngine.eval(expr));
            char[] chars = expr.toCharArray();
            int leftPos = 0;
            int count = 0;
            int rightPos = 0;
            List<Integer> indexes = new ArrayList<>();
            
            // Positions of every opening parenthesis, in the original string.
            for (int i=0; i<expr.length(); ++i)
            {
                if (chars[i] == '(')
                {
                    indexes.add(i);
                }
            }
            
            for (Integer leftParenPos : indexes)
            {
                leftPos  = leftParenPos;
                // Starts from the unmodified text each time, so a pair that failed is not left
                // blanked.
                chars = expr.toCharArray();
                // Finds the matching ")" by counting nesting depth from this "(".
                for (int i=leftPos; i<expr.length(); ++i)
                {
                    if      (chars[i] == '(') ++count;
                    else if (chars[i] == ')')
                    {
                        --count;
                        if (count == 0)
                        {
                            rightPos = i;
                            break;
                        }
                    }
                }
                // Blanking keeps the length and positions unchanged, and the blanks are then
                // stripped with all other spaces.
                chars[leftPos] = ' ';
                chars[rightPos] = ' ';
                
                s = String.valueOf(chars);
                s = s.replaceAll(" ", "");
                Object result;
                try
                {
                    result = scriptEngine.eval(s);
                    // The pair is removable only if the value is unchanged.
                    if (((Double) result) == target.doubleValue())
                    {
                        expr = simplifyParentheses(s);
                        // The stored positions refer to the original string and are wrong once
                        // spaces are stripped, so the loop stops and the recursive call starts
                        // from fresh positions.
                        break;
                    }
                }
                catch (ScriptException | ClassCastException e)
                {
                    // these parentheses can't be removed; try the next pair
                }
            }
            
            return expr;
        }
    }
    
    /**
     * Wraps anything containing a space, meaning any compound expression built with " op ", so it
     * can be safely embedded in a larger one. Lone numbers stay bare.
     */
    private static String parenthesiseAnswer(String ans)
    {
        return (ans.contains(" ") ? "(" + ans + ")" : ans);
    }
    
    /**
     * Orders solution strings from simplest to hardest. The keys, in order, are the total number
     * of operator characters, then the count of *, of /, of -, and finally the count of digits.
     */
    private static class ResultSorter implements Comparator<String>
    {
        @Override
        public int compare(String lhs, String rhs)
        {
            // Removes everything except + - * /, so the length left is the operator count.
            String regex = "[^+\\-*/]";
            Integer leftOps  = lhs.replaceAll(regex, "").length();
            Integer rightOps = rhs.replaceAll(regex, "").length();
            
            Integer result = leftOps.compareTo(rightOps);
            
            if (result == 0)
            {
                // Equal operator counts: fewer multiplications sorts first.
                regex = "[^*]";
                leftOps  = lhs.replaceAll(regex, "").length();
                rightOps = rhs.replaceAll(regex, "").length();
                
                result = leftOps.compareTo(rightOps);
    
                if (result == 0) {
                    regex = "[^/]";
                    leftOps  = lhs.replaceAll(regex, "").length();
                    rightOps = rhs.replaceAll(regex, "").length();
        
                    result = leftOps.compareTo(rightOps);
        
                    if (result == 0) {
                        regex = "[^-]";
                        leftOps = lhs.replaceAll(regex, "").length();
                        rightOps = rhs.replaceAll(regex, "").length();
            
                        result = leftOps.compareTo(rightOps);
            
                        if (result == 0) {
                            // The last tie-breaker: fewer digits in total. "25*4+8" has 4 digits
                            // and sorts before "100+4*2", which has 5.
                            regex = "[^\\d]";
                            leftOps = lhs.replaceAll(regex, "").length();
                            rightOps = rhs.replaceAll(regex, "").length();
                
                            result = leftOps.compareTo(rightOps);
                        }
                    }
                }
            }
            
            return result;
        }
    }
}
