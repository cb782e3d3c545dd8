/*
 * Subclass of ClockWidgetImpl that adds nothing and inherits all its behavior.
 */
package com.nordafen.miwidgets.clock.impl;

public class ClockWidget2x1 extends ClockWidgetImpl {
}
