/*
 * A view binding that gives the Stats tab's fragment typed access to the root ScrollView of its
 * layout. The layout is inflated either through inflate or by wrapping an existing view with bind.
 */
package com.elbevan.countdown.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.elbevan.countdown.R;

/**
 * View binding for the fragment_records layout, whose ScrollView root holds the Stats tab.
 */
public final class FragmentRecordsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  private FragmentRecordsBinding(@NonNull ScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * The layout is always inflated unattached and then added by hand. A null parent is allowed only
   * when attachToParent is false; otherwise addView throws.
   */
  @NonNull
  public static FragmentRecordsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_records, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecordsBinding bind(@NonNull View rootView) {
    // The cast throws ClassCastException if the view passed in is not a ScrollView.
    return new FragmentRecordsBinding((ScrollView) rootView);
  }
}
