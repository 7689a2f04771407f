/*
 * Wraps the inflated activity_main layout and keeps typed references to its tab strip, toolbar and
 * pager. Both inflate methods end in bind, which looks up each child by ID and stops at the first
 * missing one with a NullPointerException.
 */
package com.elbevan.countdown.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.elbevan.countdown.R;
import com.elbevan.countdown.ui.main.SwipeControllableViewPager;

/**
 * View binding for the activity_main layout.
 * Holds the Toolbar, the TabLayout and the ViewPager.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Returned by getRoot and always the same object as main.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout main;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final SwipeControllableViewPager viewPager;

  /**
   * Private, so instances come only from bind, after all three lookups have succeeded.
   */
  private ActivityMainBinding(@NonNull CoordinatorLayout rootView, @NonNull CoordinatorLayout main,
      @NonNull TabLayout tabs, @NonNull Toolbar toolbar,
      @NonNull SwipeControllableViewPager viewPager) {
    this.rootView = rootView;
    this.main = main;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lets the inflater build the root's layout params even though attaching is done by
    // hand below; with attachToParent true, parent must be non-null since addView is called on it.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Remembers the ID of the last looked-up view so a missing one can be reported by name.
    int id;
    missingId: {
      // The root is the CoordinatorLayout itself, so it is cast, not looked up; a root of any
      // other class throws ClassCastException here, before any lookup runs.
      CoordinatorLayout main = (CoordinatorLayout) rootView;

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, R.id.tabs);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_pager;
      SwipeControllableViewPager viewPager = ViewBindings.findChildViewById(rootView, R.id.view_pager);
      if (viewPager == null) {
        break missingId;
      }

      return new ActivityMainBinding((CoordinatorLayout) rootView, main, tabs, toolbar, viewPager);
    }
    // Reached only by a break, so id holds the ID of the first missing view, for example
    // package:id/toolbar when tabs was found but the toolbar was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
