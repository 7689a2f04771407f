/*
 * Wraps the inflated fragment_settings layout and keeps a typed reference to its FrameLayout
 * child, found under the ID settings, beside the ConstraintLayout root. The inflate methods hand
 * the new view to bind, which throws a NullPointerException naming that ID when the child is
 * absent.
 */
package com.elbevan.countdown.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elbevan.countdown.R;

/**
 * View binding for the fragment_settings layout.
 * Holds the FrameLayout that contains the settings.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Returned by getRoot and always the same object as constraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final FrameLayout settings;

  private FragmentSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull FrameLayout settings) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.settings = settings;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returning the layout's own root needs attachToRoot false; when attachToParent is true,
    // parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Remembers the ID of the last looked-up view so a missing one can be reported by name.
    int id;
    missingId: {
      // Cast before the lookup, so a root of another class throws ClassCastException before the
      // settings ID is checked.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.settings;
      FrameLayout settings = ViewBindings.findChildViewById(rootView, R.id.settings);
      if (settings == null) {
        break missingId;
      }

      return new FragmentSettingsBinding((ConstraintLayout) rootView, constraintLayout, settings);
    }
    // Reached only when the settings lookup returns null, since it is the one lookup in bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
