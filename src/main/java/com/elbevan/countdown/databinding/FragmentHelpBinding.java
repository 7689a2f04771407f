/*
 * Wraps the inflated fragment_help layout, whose root is a ConstraintLayout, and keeps typed
 * references to a scroll view, a text view, a button and an image view inside it. The inflate
 * methods build the view and hand it to bind. Bind looks up the four children in a fixed order and
 * throws a NullPointerException naming the first ID it cannot find.
 */
package com.elbevan.countdown.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elbevan.countdown.R;

/**
 * View binding for the fragment_help layout.
 * Holds the help text, the tutorial image and the tutorial button.
 */
public final class FragmentHelpBinding implements ViewBinding {
  /**
   * Exposed through getRoot and always the same object as constraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under the resource ID SCROLLER_ID; the field name drops the underscore.
   */
  @NonNull
  public final ScrollView SCROLLERID;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView helpTextView;

  @NonNull
  public final Button tutorialButton;

  @NonNull
  public final ImageView tutorialImageView;

  private FragmentHelpBinding(@NonNull ConstraintLayout rootView, @NonNull ScrollView SCROLLERID,
      @NonNull ConstraintLayout constraintLayout, @NonNull TextView helpTextView,
      @NonNull Button tutorialButton, @NonNull ImageView tutorialImageView) {
    this.rootView = rootView;
    this.SCROLLERID = SCROLLERID;
    this.constraintLayout = constraintLayout;
    this.helpTextView = helpTextView;
    this.tutorialButton = tutorialButton;
    this.tutorialImageView = tutorialImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout's own root rather than the parent,
    // which bind needs; when attachToParent is true, parent must be non-null because addView is
    // called on it.
    View root = inflater.inflate(R.layout.fragment_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHelpBinding bind(@NonNull View rootView) {
    // Remembers the ID of the last looked-up view so a missing one can be reported by name.
    int id;
    missingId: {
      // The scroll view is checked before the root is cast, so a missing SCROLLER_ID is reported
      // even when the root is not a ConstraintLayout.
      id = R.id.SCROLLER_ID;
      ScrollView SCROLLERID = ViewBindings.findChildViewById(rootView, R.id.SCROLLER_ID);
      if (SCROLLERID == null) {
        break missingId;
      }

      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.helpTextView;
      TextView helpTextView = ViewBindings.findChildViewById(rootView, R.id.helpTextView);
      if (helpTextView == null) {
        break missingId;
      }

      id = R.id.tutorialButton;
      Button tutorialButton = ViewBindings.findChildViewById(rootView, R.id.tutorialButton);
      if (tutorialButton == null) {
        break missingId;
      }

      id = R.id.tutorialImageView;
      ImageView tutorialImageView = ViewBindings.findChildViewById(rootView, R.id.tutorialImageView);
      if (tutorialImageView == null) {
        break missingId;
      }

      return new FragmentHelpBinding((ConstraintLayout) rootView, SCROLLERID, constraintLayout,
          helpTextView, tutorialButton, tutorialImageView);
    }
    // id still holds the ID whose lookup came back null, and getResourceName turns it into a
    // readable package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
