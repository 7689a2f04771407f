/*
 * Wraps the inflated fragment_play layout and keeps typed references to 35 of its views: the
 * ConstraintLayout root plus 34 children found by ID. Those children are 11 text views, 5 linear
 * layouts, 14 buttons, 2 table layouts, a slider and an extended floating action button. Callers
 * get an instance from inflate or from bind on an existing root, and every path goes through bind.
 * Bind checks each ID in a fixed order and throws a NullPointerException naming the first one it
 * cannot find. Once built, the binding only hands out these views and holds no other state.
 */
package com.elbevan.countdown.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.slider.Slider;
import com.elbevan.countdown.R;

/**
 * View binding for the fragment_play layout.
 * Includes the start and keypad buttons,
 * text views for the target and the entered expression,
 * the slider and the round results.
 */
public final class FragmentPlayBinding implements ViewBinding {
  /**
   * Private, reachable only through getRoot, and always the same object as constraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomButtonsLayout;

  /**
   * Every public field is final and set once by the constructor, so a binding never changes which
   * views it points to.
   */
  @NonNull
  public final TextView challengeGamesLeftTextView;

  @NonNull
  public final LinearLayout challengeLayout;

  @NonNull
  public final TextView challengeScoreTextView;

  /**
   * Set by casting the root in bind rather than by a lookup, so it needs no ID of its own.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView countdownTextView;

  @NonNull
  public final TextView goodTimeTextView;

  @NonNull
  public final LinearLayout linearLayoutResults;

  @NonNull
  public final TableLayout mathButtonsTableLayout;

  @NonNull
  public final Button modeButton;

  @NonNull
  public final TextView numBigsLabelTextView;

  /**
   * Typed as the Material Slider, so its float value methods are available without a cast.
   */
  @NonNull
  public final Slider numBigsSlider;

  @NonNull
  public final TextView numBigsValueTextView;

  /**
   * The six numbered buttons are separate fields, not an array, each with its own ID and its own
   * null check in bind.
   */
  @NonNull
  public final Button playButton1;

  @NonNull
  public final Button playButton2;

  @NonNull
  public final Button playButton3;

  @NonNull
  public final Button playButton4;

  @NonNull
  public final Button playButton5;

  @NonNull
  public final Button playButton6;

  @NonNull
  public final Button playDivideButton;

  @NonNull
  public final Button playMinusButton;

  @NonNull
  public final Button playPlusButton;

  @NonNull
  public final Button playTimesButton;

  @NonNull
  public final TextView ratingChangeTextView;

  @NonNull
  public final LinearLayout ratingLayout;

  @NonNull
  public final TextView solutionTextView;

  @NonNull
  public final Button solvePlayButton;

  @NonNull
  public final Button startButton;

  @NonNull
  public final TableLayout startNumbersTableLayout;

  @NonNull
  public final TextView targetLabelTextView;

  @NonNull
  public final TextView targetTextView;

  @NonNull
  public final LinearLayout topControlsLayout;

  @NonNull
  public final Button undoButton;

  @NonNull
  public final TextView userSolutionTextView;

  /**
   * Typed as the Material ExtendedFloatingActionButton, so code using it can call that class's
   * methods without a cast.
   */
  @NonNull
  public final ExtendedFloatingActionButton x75FAB;

  /**
   * Private, so bind is the only caller and passes only views it has checked. Many neighboring
   * parameters share a type, so two swapped Buttons or TextViews would still compile and silently
   * bind the wrong view; the call in bind must keep exactly this order.
   */
  private FragmentPlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomButtonsLayout,
      @NonNull TextView challengeGamesLeftTextView,
      @NonNull LinearLayout challengeLayout, @NonNull TextView challengeScoreTextView,
      @NonNull ConstraintLayout constraintLayout, @NonNull TextView countdownTextView,
      @NonNull TextView goodTimeTextView,
      @NonNull LinearLayout linearLayoutResults, @NonNull TableLayout mathButtonsTableLayout,
      @NonNull Button modeButton, @NonNull TextView numBigsLabelTextView,
      @NonNull Slider numBigsSlider, @NonNull TextView numBigsValueTextView,
      @NonNull Button playButton1, @NonNull Button playButton2, @NonNull Button playButton3,
      @NonNull Button playButton4, @NonNull Button playButton5, @NonNull Button playButton6,
      @NonNull Button playDivideButton, @NonNull Button playMinusButton,
      @NonNull Button playPlusButton, @NonNull Button playTimesButton,
      @NonNull TextView ratingChangeTextView, @NonNull LinearLayout ratingLayout,
      @NonNull TextView solutionTextView, @NonNull Button solvePlayButton,
      @NonNull Button startButton, @NonNull TableLayout startNumbersTableLayout,
      @NonNull TextView targetLabelTextView, @NonNull TextView targetTextView,
      @NonNull LinearLayout topControlsLayout, @NonNull Button undoButton,
      @NonNull TextView userSolutionTextView,
      @NonNull ExtendedFloatingActionButton x75FAB) {
    this.rootView = rootView;
    this.bottomButtonsLayout = bottomButtonsLayout;
    this.challengeGamesLeftTextView = challengeGamesLeftTextView;
    this.challengeLayout = challengeLayout;
    this.challengeScoreTextView = challengeScoreTextView;
    this.constraintLayout = constraintLayout;
    this.countdownTextView = countdownTextView;
    this.goodTimeTextView = goodTimeTextView;
    this.linearLayoutResults = linearLayoutResults;
    this.mathButtonsTableLayout = mathButtonsTableLayout;
    this.modeButton = modeButton;
    this.numBigsLabelTextView = numBigsLabelTextView;
    this.numBigsSlider = numBigsSlider;
    this.numBigsValueTextView = numBigsValueTextView;
    this.playButton1 = playButton1;
    this.playButton2 = playButton2;
    this.playButton3 = playButton3;
    this.playButton4 = playButton4;
    this.playButton5 = playButton5;
    this.playButton6 = playButton6;
    this.playDivideButton = playDivideButton;
    this.playMinusButton = playMinusButton;
    this.playPlusButton = playPlusButton;
    this.playTimesButton = playTimesButton;
    this.ratingChangeTextView = ratingChangeTextView;
    this.ratingLayout = ratingLayout;
    this.solutionTextView = solutionTextView;
    this.solvePlayButton = solvePlayButton;
    this.startButton = startButton;
    this.startNumbersTableLayout = startNumbersTableLayout;
    this.targetLabelTextView = targetLabelTextView;
    this.targetTextView = targetTextView;
    this.topControlsLayout = topControlsLayout;
    this.undoButton = undoButton;
    this.userSolutionTextView = userSolutionTextView;
    this.x75FAB = x75FAB;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The ConstraintLayout return type narrows the View declared by ViewBinding, so callers get
    // layout methods on the root without a cast.
    return rootView;
  }

  @NonNull
  public static FragmentPlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root's layout params are not generated
    // from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout's own root rather than the parent,
    // which is what bind must receive; a given parent still supplies layout params, and must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayBinding bind(@NonNull View rootView) {
    // Remembers the ID of the last looked-up view so a missing one can be reported by name.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first null, so if both startButton and
      // undoButton were missing, only startButton would be named in the error.
      id = R.id.bottomButtonsLayout;
      LinearLayout bottomButtonsLayout = ViewBindings.findChildViewById(rootView, R.id.bottomButtonsLayout);
      if (bottomButtonsLayout == null) {
        break missingId;
      }

      // The challenge views are required like every other view, so a layout without them cannot be
      // bound by this class.
      id = R.id.challengeGamesLeftTextView;
      TextView challengeGamesLeftTextView = ViewBindings.findChildViewById(rootView, R.id.challengeGamesLeftTextView);
      if (challengeGamesLeftTextView == null) {
        break missingId;
      }

      // Each lookup searches every descendant of the root's children, so a view may sit at any
      // depth and still be found; only the root itself is skipped.
      id = R.id.challengeLayout;
      LinearLayout challengeLayout = ViewBindings.findChildViewById(rootView, R.id.challengeLayout);
      if (challengeLayout == null) {
        break missingId;
      }

      id = R.id.challengeScoreTextView;
      TextView challengeScoreTextView = ViewBindings.findChildViewById(rootView, R.id.challengeScoreTextView);
      if (challengeScoreTextView == null) {
        break missingId;
      }

      // The root is cast only after these four lookups succeed, so a root of another ViewGroup
      // class shows up as a ClassCastException here, not earlier.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.countdownTextView;
      TextView countdownTextView = ViewBindings.findChildViewById(rootView, R.id.countdownTextView);
      if (countdownTextView == null) {
        break missingId;
      }

      id = R.id.goodTimeTextView;
      TextView goodTimeTextView = ViewBindings.findChildViewById(rootView, R.id.goodTimeTextView);
      if (goodTimeTextView == null) {
        break missingId;
      }

      id = R.id.linearLayoutResults;
      LinearLayout linearLayoutResults = ViewBindings.findChildViewById(rootView, R.id.linearLayoutResults);
      if (linearLayoutResults == null) {
        break missingId;
      }

      id = R.id.mathButtonsTableLayout;
      TableLayout mathButtonsTableLayout = ViewBindings.findChildViewById(rootView, R.id.mathButtonsTableLayout);
      if (mathButtonsTableLayout == null) {
        break missingId;
      }

      id = R.id.modeButton;
      Button modeButton = ViewBindings.findChildViewById(rootView, R.id.modeButton);
      if (modeButton == null) {
        break missingId;
      }

      // The label, slider and value text are three independent lookups; bind checks only that each
      // exists, not where it sits relative to the others.
      id = R.id.numBigsLabelTextView;
      TextView numBigsLabelTextView = ViewBindings.findChildViewById(rootView, R.id.numBigsLabelTextView);
      if (numBigsLabelTextView == null) {
        break missingId;
      }

      id = R.id.numBigsSlider;
      // If the view under numBigsSlider has another class, the generic lookup fails with
      // ClassCastException at this assignment rather than with the missing-view error below.
      Slider numBigsSlider = ViewBindings.findChildViewById(rootView, R.id.numBigsSlider);
      if (numBigsSlider == null) {
        break missingId;
      }

      id = R.id.numBigsValueTextView;
      TextView numBigsValueTextView = ViewBindings.findChildViewById(rootView, R.id.numBigsValueTextView);
      if (numBigsValueTextView == null) {
        break missingId;
      }

      // The numbered buttons are checked from 1 to 6, so when several are absent the lowest number
      // is the one reported.
      id = R.id.playButton1;
      Button playButton1 = ViewBindings.findChildViewById(rootView, R.id.playButton1);
      if (playButton1 == null) {
        break missingId;
      }

      id = R.id.playButton2;
      Button playButton2 = ViewBindings.findChildViewById(rootView, R.id.playButton2);
      if (playButton2 == null) {
        break missingId;
      }

      id = R.id.playButton3;
      Button playButton3 = ViewBindings.findChildViewById(rootView, R.id.playButton3);
      if (playButton3 == null) {
        break missingId;
      }

      id = R.id.playButton4;
      Button playButton4 = ViewBindings.findChildViewById(rootView, R.id.playButton4);
      if (playButton4 == null) {
        break missingId;
      }

      id = R.id.playButton5;
      Button playButton5 = ViewBindings.findChildViewById(rootView, R.id.playButton5);
      if (playButton5 == null) {
        break missingId;
      }

      id = R.id.playButton6;
      Button playButton6 = ViewBindings.findChildViewById(rootView, R.id.playButton6);
      if (playButton6 == null) {
        break missingId;
      }

      // Operator buttons are checked in the order divide, minus, plus, times, and that order
      // decides which missing operator the error names.
      id = R.id.playDivideButton;
      Button playDivideButton = ViewBindings.findChildViewById(rootView, R.id.playDivideButton);
      if (playDivideButton == null) {
        break missingId;
      }

      id = R.id.playMinusButton;
      Button playMinusButton = ViewBindings.findChildViewById(rootView, R.id.playMinusButton);
      if (playMinusButton == null) {
        break missingId;
      }

      id = R.id.playPlusButton;
      Button playPlusButton = ViewBindings.findChildViewById(rootView, R.id.playPlusButton);
      if (playPlusButton == null) {
        break missingId;
      }

      id = R.id.playTimesButton;
      Button playTimesButton = ViewBindings.findChildViewById(rootView, R.id.playTimesButton);
      if (playTimesButton == null) {
        break missingId;
      }

      id = R.id.ratingChangeTextView;
      TextView ratingChangeTextView = ViewBindings.findChildViewById(rootView, R.id.ratingChangeTextView);
      if (ratingChangeTextView == null) {
        break missingId;
      }

      id = R.id.ratingLayout;
      LinearLayout ratingLayout = ViewBindings.findChildViewById(rootView, R.id.ratingLayout);
      if (ratingLayout == null) {
        break missingId;
      }

      id = R.id.solutionTextView;
      TextView solutionTextView = ViewBindings.findChildViewById(rootView, R.id.solutionTextView);
      if (solutionTextView == null) {
        break missingId;
      }

      id = R.id.solvePlayButton;
      Button solvePlayButton = ViewBindings.findChildViewById(rootView, R.id.solvePlayButton);
      if (solvePlayButton == null) {
        break missingId;
      }

      id = R.id.startButton;
      Button startButton = ViewBindings.findChildViewById(rootView, R.id.startButton);
      if (startButton == null) {
        break missingId;
      }

      // Only the table itself is bound here; a view inside it is reachable through a field only if
      // it has its own lookup in this method.
      id = R.id.startNumbersTableLayout;
      TableLayout startNumbersTableLayout = ViewBindings.findChildViewById(rootView, R.id.startNumbersTableLayout);
      if (startNumbersTableLayout == null) {
        break missingId;
      }

      id = R.id.targetLabelTextView;
      TextView targetLabelTextView = ViewBindings.findChildViewById(rootView, R.id.targetLabelTextView);
      if (targetLabelTextView == null) {
        break missingId;
      }

      id = R.id.targetTextView;
      TextView targetTextView = ViewBindings.findChildViewById(rootView, R.id.targetTextView);
      if (targetTextView == null) {
        break missingId;
      }

      id = R.id.topControlsLayout;
      LinearLayout topControlsLayout = ViewBindings.findChildViewById(rootView, R.id.topControlsLayout);
      if (topControlsLayout == null) {
        break missingId;
      }

      id = R.id.undoButton;
      Button undoButton = ViewBindings.findChildViewById(rootView, R.id.undoButton);
      if (undoButton == null) {
        break missingId;
      }

      id = R.id.userSolutionTextView;
      TextView userSolutionTextView = ViewBindings.findChildViewById(rootView, R.id.userSolutionTextView);
      if (userSolutionTextView == null) {
        break missingId;
      }

      // This is the last lookup; control reaches the constructor call only when all 34 lookups
      // have returned non-null views.
      id = R.id.x75FAB;
      ExtendedFloatingActionButton x75FAB = ViewBindings.findChildViewById(rootView, R.id.x75FAB);
      if (x75FAB == null) {
        break missingId;
      }

      // The root is cast again for the private field, so rootView and constraintLayout end up as
      // the same object.
      return new FragmentPlayBinding((ConstraintLayout) rootView, bottomButtonsLayout,
          challengeGamesLeftTextView, challengeLayout, challengeScoreTextView, constraintLayout,
          countdownTextView, goodTimeTextView, linearLayoutResults, mathButtonsTableLayout,
          modeButton, numBigsLabelTextView, numBigsSlider, numBigsValueTextView, playButton1,
          playButton2, playButton3, playButton4, playButton5, playButton6, playDivideButton,
          playMinusButton, playPlusButton, playTimesButton, ratingChangeTextView, ratingLayout,
          solutionTextView, solvePlayButton, startButton, startNumbersTableLayout,
          targetLabelTextView, targetTextView, topControlsLayout, undoButton, userSolutionTextView,
          x75FAB);
    }
    // Reached only through a break, so id still holds the ID whose lookup failed; getResourceName
    // turns it into the package:id/name form that follows the message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
