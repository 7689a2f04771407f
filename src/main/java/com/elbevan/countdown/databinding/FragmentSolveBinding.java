/*
 * Binds the views of the solve screen's layout to typed, non-null fields, so callers reach them
 * without repeated lookups. Either inflate overload inflates R.layout.fragment_solve and passes
 * the root to bind, which finds each required child by ID and hands them all to the private
 * constructor; bind can also be called on a view that is already inflated. If any required child
 * is absent, bind stops at that ID and throws, so a returned binding has every field set. The root
 * view must be a ConstraintLayout, and it is exposed both through getRoot and the constraintLayout
 * field.
 */
package com.elbevan.countdown.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elbevan.countdown.R;

/**
 * Final with a private constructor, so bind is the only way to obtain an instance.
 */
public final class FragmentSolveBinding implements ViewBinding {
  /**
   * The inflated or supplied root, returned by getRoot and the same object as constraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomLinearLayout;

  /**
   * Not found as a child: bind assigns the root view itself here, so this field and getRoot refer
   * to one ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final Button copyNumbersButton;

  @NonNull
  public final EditText editTextNumberTarget;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final TextView numSolutionsTextView;

  @NonNull
  public final LinearLayout numbersLayout;

  /**
   * The six pickers are looked up in order, picker1 to picker6, and bind fails on the first one
   * missing.
   */
  @NonNull
  public final NumberPicker picker1;

  @NonNull
  public final NumberPicker picker2;

  @NonNull
  public final NumberPicker picker3;

  @NonNull
  public final NumberPicker picker4;

  @NonNull
  public final NumberPicker picker5;

  @NonNull
  public final NumberPicker picker6;

  @NonNull
  public final TextView resultTextView1;

  @NonNull
  public final TextView resultTextView2;

  @NonNull
  public final TextView selectNumbersTextView;

  @NonNull
  public final Button solveButton;

  @NonNull
  public final LinearLayout topLayout;

  /**
   * Only bind calls this, after checking that every child lookup returned a view; it just stores
   * each reference.
   */
  private FragmentSolveBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomLinearLayout, @NonNull ConstraintLayout constraintLayout,
      @NonNull Button copyNumbersButton, @NonNull EditText editTextNumberTarget,
      @NonNull LinearLayout linearLayout2, @NonNull TextView numSolutionsTextView,
      @NonNull LinearLayout numbersLayout, @NonNull NumberPicker picker1,
      @NonNull NumberPicker picker2, @NonNull NumberPicker picker3, @NonNull NumberPicker picker4,
      @NonNull NumberPicker picker5, @NonNull NumberPicker picker6,
      @NonNull TextView resultTextView1, @NonNull TextView resultTextView2,
      @NonNull TextView selectNumbersTextView, @NonNull Button solveButton,
      @NonNull LinearLayout topLayout) {
    this.rootView = rootView;
    this.bottomLinearLayout = bottomLinearLayout;
    this.constraintLayout = constraintLayout;
    this.copyNumbersButton = copyNumbersButton;
    this.editTextNumberTarget = editTextNumberTarget;
    this.linearLayout2 = linearLayout2;
    this.numSolutionsTextView = numSolutionsTextView;
    this.numbersLayout = numbersLayout;
    this.picker1 = picker1;
    this.picker2 = picker2;
    this.picker3 = picker3;
    this.picker4 = picker4;
    this.picker5 = picker5;
    this.picker6 = picker6;
    this.resultTextView1 = resultTextView1;
    this.resultTextView2 = resultTextView2;
    this.selectNumbersTextView = selectNumbersTextView;
    this.solveButton = solveButton;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static FragmentSolveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSolveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attach is always false, so the inflater can build layout params
    // from the parent while attaching stays under this method's control.
    View root = inflater.inflate(R.layout.fragment_solve, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each child under rootView by ID, storing the ID being tried in id before each lookup; on
   * the first null the labelled block is left, and that ID's resource name goes into the exception
   * message.
   */
  @NonNull
  public static FragmentSolveBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottomLinearLayout;
      LinearLayout bottomLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLinearLayout == null) {
        break missingId;
      }

      // The cast happens before the remaining lookups, so a root that is not a ConstraintLayout
      // makes bind throw ClassCastException rather than the missing-ID error.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.copyNumbersButton;
      Button copyNumbersButton = ViewBindings.findChildViewById(rootView, id);
      if (copyNumbersButton == null) {
        break missingId;
      }

      id = R.id.editTextNumberTarget;
      EditText editTextNumberTarget = ViewBindings.findChildViewById(rootView, id);
      if (editTextNumberTarget == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.numSolutionsTextView;
      TextView numSolutionsTextView = ViewBindings.findChildViewById(rootView, id);
      if (numSolutionsTextView == null) {
        break missingId;
      }

      id = R.id.numbersLayout;
      LinearLayout numbersLayout = ViewBindings.findChildViewById(rootView, id);
      if (numbersLayout == null) {
        break missingId;
      }

      id = R.id.picker1;
      NumberPicker picker1 = ViewBindings.findChildViewById(rootView, id);
      if (picker1 == null) {
        break missingId;
      }

      id = R.id.picker2;
      NumberPicker picker2 = ViewBindings.findChildViewById(rootView, id);
      if (picker2 == null) {
        break missingId;
      }

      id = R.id.picker3;
      NumberPicker picker3 = ViewBindings.findChildViewById(rootView, id);
      if (picker3 == null) {
        break missingId;
      }

      id = R.id.picker4;
      NumberPicker picker4 = ViewBindings.findChildViewById(rootView, id);
      if (picker4 == null) {
        break missingId;
      }

      id = R.id.picker5;
      NumberPicker picker5 = ViewBindings.findChildViewById(rootView, id);
      if (picker5 == null) {
        break missingId;
      }

      id = R.id.picker6;
      NumberPicker picker6 = ViewBindings.findChildViewById(rootView, id);
      if (picker6 == null) {
        break missingId;
      }

      id = R.id.resultTextView1;
      TextView resultTextView1 = ViewBindings.findChildViewById(rootView, id);
      if (resultTextView1 == null) {
        break missingId;
      }

      id = R.id.resultTextView2;
      TextView resultTextView2 = ViewBindings.findChildViewById(rootView, id);
      if (resultTextView2 == null) {
        break missingId;
      }

      id = R.id.selectNumbersTextView;
      TextView selectNumbersTextView = ViewBindings.findChildViewById(rootView, id);
      if (selectNumbersTextView == null) {
        break missingId;
      }

      id = R.id.solveButton;
      Button solveButton = ViewBindings.findChildViewById(rootView, id);
      if (solveButton == null) {
        break missingId;
      }

      id = R.id.topLayout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // Reached only when all seventeen child lookups have succeeded.
      return new FragmentSolveBinding((ConstraintLayout) rootView, bottomLinearLayout,
          constraintLayout, copyNumbersButton, editTextNumberTarget, linearLayout2,
          numSolutionsTextView, numbersLayout, picker1, picker2, picker3, picker4, picker5, picker6,
          resultTextView1, resultTextView2, selectNumbersTextView, solveButton, topLayout);
    }
    // Example: if picker3 is absent, the lookups through picker2 succeed, id still holds
    // R.id.picker3, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
