/*
 * Records, for each of six button slots, whether it is enabled and the number it shows.
 */
package com.elbevan.countdown.play;

/**
 * This is used to store the current state of the game.
 */
public class GameState {
    public static class ButtonState {
        public boolean enabled;
        public Integer number;

        ButtonState(boolean enabled, Integer number) {
            this.enabled = enabled;
            this.number = number;
        }
    }

    /**
     * Slots stay null until setButtonState fills them; index must be 0 to 5.
     */
    private final ButtonState[] buttonState = new ButtonState[6];

    public void setButtonState(int index, boolean enabled, Integer number) {
        buttonState[index] = new ButtonState(enabled, number);
    }

    /**
     * Returns the array itself, so changes that callers make to it are visible here.
     */
    public ButtonState[] getButtonState() {
        return buttonState;
    }
}
