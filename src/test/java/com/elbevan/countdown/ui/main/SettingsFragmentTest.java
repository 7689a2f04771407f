/*
 * Flips switches in the settings tab and checks their effect on the stored preferences and on the
 * rest of the app. toggle() reaches the preference screen nested in the settings tab's child
 * fragments, clicks the switch and idles the main looper, so the change has been applied before
 * anything is asserted.
 */
package com.elbevan.countdown.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.elbevan.countdown.AppTest;
import com.elbevan.countdown.R;

import org.junit.Test;

public class SettingsFragmentTest extends AppTest {

    private void toggle(int keyId) {
        PreferenceFragmentCompat preferences = (PreferenceFragmentCompat) fragment(SettingsFragment.class)
                .getChildFragmentManager().findFragmentById(R.id.settings);
        // Assumes the key belongs to a SwitchPreferenceCompat; the cast is implicit in the
        // assignment.
        SwitchPreferenceCompat setting = preferences.findPreference(key(keyId));
        setting.performClick();
        idle();
    }

    @Test
    public void switchesChangeWhatThePlayTabReadsWhenShownAgain() {
        promptsSeen();
        start();
        selectTab(3);
        toggle(R.string.play_show75table_key);
        assertFalse(settings().getBoolean(key(R.string.play_show75table_key), true));

        // Leaving the tab and coming back must not add a second preference screen, so the child
        // fragment count stays at one.
        selectTab(0);
        selectTab(3);
        assertEquals(1, fragment(SettingsFragment.class).getChildFragmentManager().getFragments().size());
        selectTab(0);
        // The play tab reads the times-table setting again when a game starts, so the button stays
        // hidden once the switch is off.
        click(play(R.id.startButton));
        assertFalse(play(R.id.x75FAB).isShown());
    }

    @Test
    public void themeChoiceSwitchesBetweenDarkAndLight() {
        promptsSeen();
        // The stored dark-theme choice is applied at start as MODE_NIGHT_YES. Toggling the switch
        // both sets MODE_NIGHT_NO and stores false.
        settings().edit().putBoolean(key(R.string.app_dark_theme_key), true).commit();
        start();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        selectTab(3);
        toggle(R.string.app_dark_theme_key);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertFalse(settings().getBoolean(key(R.string.app_dark_theme_key), true));
    }
}
