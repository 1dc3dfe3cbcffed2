/*
 * Receives the phone number the user picked in the chooser.
 */
package com.soltebex.shoppingleeks.chooseNumber;

public interface NotifyChosenNumber {
    void numberChosen(String aNumber);
}
