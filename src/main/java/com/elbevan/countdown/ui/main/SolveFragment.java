/*
 * Lets the user set a target and six numbers, then runs a Solver on a background thread and shows
 * a simple answer, an optional hard answer and the solution count. Each NumberPicker holds an
 * index into pickerVals, and the picked strings are parsed back into numbers when solving.
 * Settings read in onResume decide whether the solver is asked for a hardest answer and whether
 * solve time is capped. The copy button fills the target and pickers from the activity-scoped
 * CountdownViewModel, turning each stored number back into a picker index with mapNumberToIndex.
 */
package com.elbevan.countdown.ui.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.elbevan.countdown.MainActivity;
import com.elbevan.countdown.R;
import com.elbevan.countdown.databinding.FragmentSolveBinding;
import com.elbevan.countdown.model.CountdownViewModel;
import com.elbevan.countdown.solve.Solver;
import com.elbevan.countdown.solve.SolverResult;

import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptException;

public class SolveFragment extends Fragment {

    private FragmentSolveBinding binding;

    /**
     * Picker index to displayed value, e.g. index 10 shows "25" and index 13 shows "100";
     * mapNumberToIndex is the inverse of this table.
     */
    private final String[] pickerVals = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "25", "50", "75", "100"};

    /**
     * Set in onCreate and used in onResume to resolve the preference key strings.
     */
    private MainActivity mainActivity;

    /**
     * Both flags are re-read in every onResume, defaulting to true when unset, and are read by the
     * solve thread when Solve is pressed.
     */
    private boolean limitSolveTime;
    private boolean showHardestAnswer;

    //Cap the time for the algorithm at the number of seconds below
    private static final int settingTimeLimit = 30;

    /**
     * The range 0..13 makes each picker's value an index into pickerVals; setDisplayedValues needs
     * exactly max-min+1 = 14 strings, which the array supplies.
     */
    private void setUpPicker(View view, int pickerId) {
        NumberPicker picker = view.findViewById(pickerId);
        picker.setMaxValue(pickerVals.length - 1);
        picker.setMinValue(0);
        picker.setDisplayedValues(pickerVals);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireActivity throws if the fragment is not attached, and the cast assumes the host is
        // MainActivity.
        mainActivity = (MainActivity) requireActivity();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = FragmentSolveBinding.inflate(inflater, container, false);
        return binding.getRoot();

    }

    @Override
    public void onResume() {
        // Reading here rather than once at creation means a changed setting takes effect when the
        // user returns to this screen.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext());
        limitSolveTime = sharedPref.getBoolean(mainActivity.getString(R.string.solve_limit_solve_time_key), true);
        showHardestAnswer = sharedPref.getBoolean(mainActivity.getString(R.string.solve_show_hardest_answer_key), true);
        super.onResume();
    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView simpleAnswerView = view.findViewById(R.id.resultTextView1);
        final TextView hardAnswerView = view.findViewById(R.id.resultTextView2);
        final TextView numSolutionsView = view.findViewById(R.id.numSolutionsTextView);

        final NumberPicker firstPicker = view.findViewById(R.id.picker1);
        final NumberPicker secondPicker = view.findViewById(R.id.picker2);
        final NumberPicker thirdPicker = view.findViewById(R.id.picker3);
        final NumberPicker fourthPicker = view.findViewById(R.id.picker4);
        final NumberPicker fifthPicker = view.findViewById(R.id.picker5);
        final NumberPicker sixthPicker = view.findViewById(R.id.picker6);

        final TextView targetField = view.findViewById(R.id.editTextNumberTarget);

        final Button solveBtn = view.findViewById(R.id.solveButton);
        final Button copyNumbersButton = view.findViewById(R.id.copyNumbersButton);

        // The target field starts empty, so Solve starts disabled; the text watcher below turns it
        // on once text appears.
        solveBtn.setEnabled(false);

        // Keeps Solve disabled while the target is empty. The text itself is watched, since a
        // soft keyboard sends no key events.
        targetField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled exactly when the field holds at least one character.
                solveBtn.setEnabled(!targetField.getText().toString().isEmpty());
            }
        });

        // All six pickers get the same 14-entry range and labels.
        setUpPicker(view, R.id.picker1);
        setUpPicker(view, R.id.picker2);
        setUpPicker(view, R.id.picker3);
        setUpPicker(view, R.id.picker4);
        setUpPicker(view, R.id.picker5);
        setUpPicker(view, R.id.picker6);

        //Populate the solve fragment with the last game played given target and number values
        copyNumbersButton.setOnClickListener(v -> {
            // Scoped to the activity, so this is the same CountdownViewModel instance that other
            // fragments of the activity obtain, holding the last game's target and numbers.
            CountdownViewModel model = new ViewModelProvider(requireActivity()).get(CountdownViewModel.class);
            Integer targetFromModel = model.getTarget().getValue();
            if(targetFromModel != null) {
                targetField.setText(Integer.toString(targetFromModel));
                solveBtn.setEnabled(!targetField.getText().toString().isEmpty());
            }
            List<Integer> boardFromModel = model.getNumbers().getValue();
            // A non-empty board is read at indices 0 through 5, so it is expected to hold six
            // numbers.
            if(boardFromModel != null && !boardFromModel.isEmpty()) {
                firstPicker.setValue(mapNumberToIndex(boardFromModel.get(0)));
                secondPicker.setValue(mapNumberToIndex(boardFromModel.get(1)));
                thirdPicker.setValue(mapNumberToIndex(boardFromModel.get(2)));
                fourthPicker.setValue(mapNumberToIndex(boardFromModel.get(3)));
                fifthPicker.setValue(mapNumberToIndex(boardFromModel.get(4)));
                sixthPicker.setValue(mapNumberToIndex(boardFromModel.get(5)));
                // Earlier results are hidden because they belong to the previous board, not the
                // one just copied in.
                numSolutionsView.setVisibility(View.INVISIBLE);
                simpleAnswerView.setVisibility(View.GONE);
                hardAnswerView.setVisibility(View.GONE);
            }
        });

        //Solve button listener
        solveBtn.setOnClickListener(v -> {
            // Guards against solving with an empty target.
            if(targetField.getText().length() > 0) {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // isAcceptingText is used as the test for an open soft keyboard, which is then
                    // hidden through the focused view's window token.
                    if (imm != null && imm.isAcceptingText()) { // verify if the soft keyboard is open
                        View focusedView = requireActivity().getCurrentFocus();
                        if (focusedView != null) {
                            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0); // hide soft keyboard
                        }
                    }
                }
                // Solving runs off the UI thread so the screen stays responsive; every view update
                // from inside it is posted back with runOnUiThread.
                final Thread t = new Thread(() -> {
                    final Integer target = Integer.parseInt(targetField.getText().toString());
                    final List<Integer> numbers = new ArrayList<>(6);
                    // The picker value is an index, so the number comes from parsing the table
                    // entry, e.g. index 12 gives "75" and then 75.
                    numbers.add(Integer.parseInt(pickerVals[firstPicker.getValue()]));
                    numbers.add(Integer.parseInt(pickerVals[secondPicker.getValue()]));
                    numbers.add(Integer.parseInt(pickerVals[thirdPicker.getValue()]));
                    numbers.add(Integer.parseInt(pickerVals[fourthPicker.getValue()]));
                    numbers.add(Integer.parseInt(pickerVals[fifthPicker.getValue()]));
                    numbers.add(Integer.parseInt(pickerVals[sixthPicker.getValue()]));
                    final Solver solver = new Solver();
                    SolverResult result;
                    try {
                        // The fragment can be detached while the thread runs; getActivity
                        // returning null is checked first because requireActivity would throw in
                        // that case.
                        if(getActivity() != null) {
                            // Resets the result area before solving: the count is hidden, the
                            // simple answer shows "Solving..." and the hard answer is removed from
                            // layout.
                            requireActivity().runOnUiThread(() -> {
                                numSolutionsView.setVisibility(View.INVISIBLE);
                                simpleAnswerView.setVisibility(View.VISIBLE);
                                hardAnswerView.setVisibility(View.GONE);
                            });
                            requireActivity().runOnUiThread(() ->
                                    simpleAnswerView.setText("Solving...")
                            );
                        }
                        // Passes 30 as the time limit when the limit setting is on and 0 when it
                        // is off.
                        result = solver.solve(numbers, target, showHardestAnswer, limitSolveTime ? settingTimeLimit : 0);
                        if(getActivity() != null) {
                            requireActivity().runOnUiThread(() -> {
                                // results.get(0) is shown as the simple answer; the hard answer
                                // view becomes visible only when a second result exists, otherwise
                                // it stays GONE from the reset above.
                                if(result.numSolutions == 0) {
                                    simpleAnswerView.setText("No solution!");
                                } else {
                                    final String simpleAnswerHTMLString = "<b>Simple answer:</b><br>" + result.results.get(0);
                                    simpleAnswerView.setText(Html.fromHtml(simpleAnswerHTMLString, Html.FROM_HTML_MODE_COMPACT));
                                    if (result.results.size() > 1) {
                                        final String hardAnswerHTMLString = "<b>Hard answer:</b><br>" + result.results.get(1);
                                        hardAnswerView.setText(Html.fromHtml(hardAnswerHTMLString, Html.FROM_HTML_MODE_COMPACT));
                                        hardAnswerView.setVisibility(View.VISIBLE);
                                    }
                                    numSolutionsView.setVisibility(View.VISIBLE);
                                    numSolutionsView.setText(result.numSolutions + " solutions found");
                                }
                            });
                        }
                    } catch (ScriptException e) {
                        // A ScriptException from the solver is logged and reported to the user as
                        // "Could not solve!".
                        e.printStackTrace();
                        if(getActivity() != null) {
                            requireActivity().runOnUiThread(() -> simpleAnswerView.setText("Could not solve!"));
                        }
                    }
                });
                t.start();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the destroyed view hierarchy; onCreateView inflates a new binding
        // if the view is created again.
        binding = null;
    }

    /**
     * Inverse of pickerVals: 25, 50, 75 and 100 map to indexes 10 to 13, and any other number n
     * maps to n-1, e.g. 7 gives index 6.
     */
    private int mapNumberToIndex(int num) {
        switch(num) {
            case 25:
                return 10;
            case 50:
                return 11;
            case 75:
                return 12;
            case 100:
                return 13;
            default:
                return num-1;
        }
    }

}
