/*
 * Binds the two TextViews of the popup75 layout, times75 and times752, under a RelativeLayout
 * root. The inflate overloads inflate the layout and pass it to bind, which checks that both
 * children exist before building the binding, so each field of a returned instance is non-null.
 */
package com.elbevan.countdown.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elbevan.countdown.R;

public final class Popup75Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView times75;

  @NonNull
  public final TextView times752;

  private Popup75Binding(@NonNull RelativeLayout rootView, @NonNull TextView times75,
      @NonNull TextView times752) {
    this.rootView = rootView;
    this.times75 = times75;
    this.times752 = times752;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Popup75Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Popup75Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is left to the next step; with attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.popup75, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Popup75Binding bind(@NonNull View rootView) {
    // id holds the ID being looked up so a failed lookup can name it; the field times752 is found
    // under R.id.times75_2.
    int id;
    missingId: {
      id = R.id.times75;
      TextView times75 = ViewBindings.findChildViewById(rootView, id);
      if (times75 == null) {
        break missingId;
      }

      id = R.id.times75_2;
      TextView times752 = ViewBindings.findChildViewById(rootView, id);
      if (times752 == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a RelativeLayout throws
      // ClassCastException.
      return new Popup75Binding((RelativeLayout) rootView, times75, times752);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
