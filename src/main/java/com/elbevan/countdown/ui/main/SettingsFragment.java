/*
 * Shows the app's preferences inside this tab's own layout by hosting a PreferenceFragmentCompat
 * as a child fragment in its settings container. The static applyTheme method is shared.
 * MainActivity calls it at start-up with the stored dark-theme value, and the dark-theme
 * preference's change listener calls it with the new value, so the night mode changes as soon as
 * the switch is flipped.
 */
package com.elbevan.countdown.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.elbevan.countdown.R;
import com.elbevan.countdown.databinding.FragmentSettingsBinding;

/**
 * The Settings tab: the preferences of res/xml/root_preferences in the settings frame.
 */
public class SettingsFragment extends Fragment {

    /**
     * Valid only between onCreateView and onDestroyView. The pager can keep the fragment after its
     * view is gone, so the binding is cleared there.
     */
    private FragmentSettingsBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentSettingsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored or re-attached tab keeps its preferences fragment; only a new one adds it.
        if (getChildFragmentManager().findFragmentById(R.id.settings) == null) {
            // Added through the child fragment manager, so the preferences screen is tied to this
            // tab's lifecycle.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.settings, new RootPreferencesFragment())
                    .commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    public static void applyTheme(boolean dark) {
        // AppCompatDelegate.setDefaultNightMode applies to the whole app, and AppCompat recreates
        // activities already running so they pick up the new mode.
        AppCompatDelegate.setDefaultNightMode(dark ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static class RootPreferencesFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            // Returning true lets the preference store the new value as well. findPreference would
            // return null if the key were missing from root_preferences.
            findPreference(getString(R.string.app_dark_theme_key)).setOnPreferenceChangeListener((preference, newValue) -> {
                applyTheme((Boolean) newValue);
                return true;
            });
        }
    }
}
