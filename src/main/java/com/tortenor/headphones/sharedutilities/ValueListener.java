/*
 * Receives a string or a boolean value; the registration screens use it to update the toolbar.
 */
package com.tortenor.headphones.sharedutilities;

public interface ValueListener {

    void onStringChanged(String value);

    void onBooleanChanged(boolean value);
}
