package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 *  Stand-in for Nokia's extended graphics, which no registry serves: only the
 *  image drawing that the game calls.
 */
public interface DirectGraphics {

    /** mirrors the image left to right */
    int FLIP_HORIZONTAL = 8192;
    /** rotates the image by 270 degrees */
    int ROTATE_270 = 270;

    /**
     * Draws <code>image</code> at <code>x</code>, <code>y</code> after the
     * given <code>manipulation</code>.
     */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);

}
