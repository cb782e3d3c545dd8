/*
 * An empty subclass: it inherits all of its behaviour unchanged from ClockWidgetImpl.
 */
package com.nordafen.miclock;

import com.nordafen.miwidgets.clock.impl.ClockWidgetImpl;

public class MiClock4x4 extends ClockWidgetImpl {
}
