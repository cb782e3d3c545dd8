/*
 * Holds Callback, an interface with no methods that serves only as a type.
 */
package com.nordafen.miwidgets.clock;

/**
 * Callbacks handed to the settings dialogs.
 */
class DialogHelper {
    interface Callback {
    }
}
