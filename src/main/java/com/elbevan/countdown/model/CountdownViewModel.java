/*
 * Keeps the target and the list of numbers in LiveData held by a ViewModel, so observers see each
 * new value passed to the setters.
 */
package com.elbevan.countdown.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

/**
 * Holds the puzzle's target and numbers as live data.
 */
public class CountdownViewModel extends ViewModel {
    private final MutableLiveData<Integer> target = new MutableLiveData<>();
    public MutableLiveData<Integer> getTarget() {
        return target;
    }
    public void setTarget(Integer target) {
        // setValue must run on the main thread; it notifies active observers of the new value.
        this.target.setValue(target);
    }

    private final MutableLiveData<List<Integer>> numbers = new MutableLiveData<>();
    public MutableLiveData<List<Integer>> getNumbers() {
        return numbers;
    }
    public void setNumbers(List<Integer> numbers) {
        this.numbers.setValue(numbers);
    }
}
