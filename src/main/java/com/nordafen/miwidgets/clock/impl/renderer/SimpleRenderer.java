/*
 * Uses the base clock renderer unchanged, adding only a logger.
 */
package com.nordafen.miwidgets.clock.impl.renderer;

import com.nordafen.util.log.Logger;

public class SimpleRenderer extends ClockRenderer
{
    private static final Logger log = new Logger("RendererSimple");
}
