/*
 * Shows the help screen: a block of HTML help text and a step-by-step tutorial driven by one
 * button. onViewCreated finds the tutorial image and button, wires the button's click listener and
 * fills in the text. Each click shows the image or animation for the current tutorialStep and
 * advances it, and the last click resets the tutorial and selects the first tab. onResume starts
 * the tutorial by simulating a click when a stored preference flag is set, then clears the flag,
 * and onPause resets the tutorial so it restarts at the first step.
 */
package com.elbevan.countdown.ui.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.elbevan.countdown.R;
import com.elbevan.countdown.databinding.FragmentHelpBinding;

public class HelpFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView; the tutorial views below are found through
     * the view instead.
     */
    private FragmentHelpBinding binding;
    /**
     * Both are set in onViewCreated; onResume, onPause and the click listener rely on them being
     * non-null.
     */
    private ImageView tutorialImageView;
    private Button tutorialButton;
    /**
     * Counts clicks through the tutorial: values 0 to 3 pick what to show, and any value from 4 up
     * ends it.
     */
    private int tutorialStep = 0;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment's container adds the returned root itself.
        binding = FragmentHelpBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = requireContext().getSharedPreferences(
                getString(R.string.prefsName), Context.MODE_PRIVATE);
        // The flag defaults to false when absent, so the tutorial opens by itself only after the
        // flag was stored as true. callOnClick runs the listener as a tap would; tutorialStep is 0
        // here, since onViewCreated and onPause both reset it, so the first image appears and the
        // step becomes 1.
        if (prefs.getBoolean(getString(R.string.expandTutorialKey), false)) {
            // When first showing this 'Help' fragment, start off the tutorial.
            tutorialButton.callOnClick();
            // Clearing the flag makes the automatic start happen only once; apply writes the
            // change in the background.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getString(R.string.expandTutorialKey), false);
            editor.apply();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen mid-tutorial hides the image, and the tutorial starts again at step 0
        // on return.
        resetTutorial();
    }

    /**
     * Needs onViewCreated to have run first, since it uses the fields set there.
     */
    private void resetTutorial() {
        tutorialStep = 0;
        tutorialImageView.setVisibility(View.GONE);
        tutorialButton.setText("Tutorial");
    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tutorialImageView = view.findViewById(R.id.tutorialImageView);
        // Hidden until the first click, so at first only the text shows.
        tutorialImageView.setVisibility(View.GONE);

        tutorialButton = view.findViewById(R.id.tutorialButton);
        tutorialStep = 0;
        // Trace: clicks made at steps 0 and 1 show tutorial0 and tutorial1, steps 2 and 3 start
        // animated backgrounds, and the fifth click, at step 4, falls to default.
        tutorialButton.setOnClickListener(clickedView -> {
            tutorialImageView.setVisibility(View.VISIBLE);
            switch (tutorialStep) {
                case 0:
                    tutorialImageView.setImageResource(R.drawable.tutorial0);
                    tutorialButton.setText("Next");
                    tutorialStep++;
                    break;
                case 1:
                    tutorialImageView.setImageResource(R.drawable.tutorial1);
                    tutorialButton.setText("Next");
                    tutorialStep++;
                    break;
                case 2:
                    // Removes any image set at steps 0 or 1 so that the animated background behind
                    // it is visible.
                    tutorialImageView.setImageBitmap(null);
                    // The background resource must be an AnimationDrawable, or the cast on the
                    // next line throws ClassCastException; start is needed because the animation
                    // does not run by itself.
                    tutorialImageView.setBackgroundResource(R.drawable.tutorial2animations);
                    ((AnimationDrawable) tutorialImageView.getBackground()).start();
                    tutorialButton.setText("Next");
                    tutorialStep++;
                    break;
                case 3:
                    tutorialImageView.setImageBitmap(null);
                    tutorialImageView.setBackgroundResource(R.drawable.tutorial3animations);
                    ((AnimationDrawable) tutorialImageView.getBackground()).start();
                    // The last step labels the button for the click that leaves the tutorial.
                    tutorialButton.setText("Play!");
                    tutorialStep++;
                    break;
                default:
                    // resetTutorial sets the step back to 0, so the next click starts again from
                    // the first image.
                    resetTutorial();

                    // Leave the tutorial, and go back to the first tab.
                    TabLayout tabs = requireActivity().findViewById(R.id.tabs);
                    // Needs the host activity to hold a TabLayout with ID tabs that has at least
                    // one tab; otherwise tab is null and select throws.
                    TabLayout.Tab tab = tabs.getTabAt(0);
                    tab.select();
                    break;
            }
        });

        TextView tv = view.findViewById(R.id.helpTextView);
        // This overload needs API level 24 or later; compact mode separates block elements with a
        // single line break, and the explicit br tags add the extra spacing between paragraphs.
        tv.setText(Html.fromHtml(
                "<h1>Play</h1><br>" +
                        "<p>This tab allows you to play against the clock.</p><br>" +
                        "<p>Select how many big numbers you want to have in your puzzle, and click Start.</p><br>" +
                        "<p>A random target will appear and your time will start counting down.</p><br>" +
                        "<p>Touch a number, then one of the math buttons, then the second button to combine the two numbers.</p><br>" +
                        "<p>Keep doing that until you make the target, or your time runs out.</p><br>" +
                        "<p>If you don't think you can get any closer to the target, touch the Solve button.</p><br>" +
                        "<p>You can also turn on Practice Mode, where the clock counts up and you can take as long as you need to solve the puzzle.</p><br>" +
                        "<u>Challenges</u>" +
                        "<p>You can choose a challenge mode, where you try to get your best score in a limited number of games, or in a limited number of minutes. You can see your records on the Stats page.</p><br>" +
                        "<p>You can also play against the computer. Choose 'Play Computer - 10 games' and then choose a computer difficulty. Whoever has the best score after 10 games is the winner.</p><br>" +
                        "<h1>Solve</h1><br>" +
                        "<p>This tab lets you provide a puzzle for the app to solve.</p><br>" +
                        "<p>Use the number spinners to enter six numbers, then enter a target, and touch the Solve button.</p><br>" +
                        "<p>The app will display the simplest solution it can find, as well as the most complex (depending on your settings).</p><br>" +
                        "<p>You can give the app up to 30 seconds to find solutions, in which case it might not find all possible solutions, or you can allow it to take as much time as it needs to find all solutions.</p><br>" +
                        "<h1>Stats</h1><br>" +
                        "<p>This tab shows you statistics about how you've done for each amount of big numbers.</p><br>" +
                        "<p>If you've signed in to Google Play, you can also check your standings on global leaderboards. " +
                        "The Show Current button shows the leaderboard for the challenge mode you're currently in, and " +
                        "the Show All button shows all leaderboards.</p><br>" +
                        "<p>Your rank is a score out of 1000, based on your score and how quickly you solve each puzzle, for each game you've played.</p><br>" +
                        "<p>Your rank is not affected when you're playing in practice mode.</p><br>" +
                        "<p>You can also see your records for different challenges.</p><br>" +
                        "<h1>Settings</h1><br>" +
                        "<u>Play Settings</u>" +
                        "<p>You can give the app up to 30 seconds to find solutions, in which case it might not find all possible solutions, or you can allow it to take as much time as it needs to find all solutions.</p><br>" +
                        "<u>Solve Settings</u>" +
                        "<p>You can give the app up to 30 seconds to find solutions, in which case it might not find all possible solutions, or you can allow it to take as much time as it needs to find all solutions.</p><br>" +
                        "<p>You can also decide whether you want the app to find the hardest solution as well as the easiest (which will take a bit longer).</p><br>" +
                        "<u>App Settings</u>" +
                        "<p>Choose whether to use a dark or light theme.</p><br>" +
                        "<h1>About</h1><br>" +
                        "<p>App version 1.23</p><br>",
                Html.FROM_HTML_MODE_COMPACT
        ));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view hierarchy is gone after this call while the fragment may live on, so the
        // reference is dropped to let the views be freed.
        binding = null;
    }

}
