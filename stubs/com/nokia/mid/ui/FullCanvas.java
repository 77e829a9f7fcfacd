package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 *  Stand-in for Nokia's full screen canvas, which no registry serves: a MIDP 2.0
 *  <code>Canvas</code> that is shown in full screen mode.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {

        setFullScreenMode(true);

    }

}
