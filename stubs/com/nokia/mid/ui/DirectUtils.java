package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 *  Stand-in for Nokia's graphics helper, which no registry serves. Its
 *  <code>DirectGraphics</code> draws through MIDP 2.0's
 *  <code>Graphics.drawRegion</code>.
 */
public final class DirectUtils {

    private DirectUtils() {
    }

    /**
     * Returns a <code>DirectGraphics</code> that draws on <code>g</code>.
     */
    public static DirectGraphics getDirectGraphics(final Graphics g) {

        return new DirectGraphics() {

            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {

                int transform = Sprite.TRANS_NONE;
                // Combined manipulations are drawn unchanged in this stub, unlike Nokia's, which
                // applies them together.
                if ( manipulation == FLIP_HORIZONTAL ) transform = Sprite.TRANS_MIRROR;
                if ( manipulation == ROTATE_270 ) transform = Sprite.TRANS_ROT270;
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);

            }

        };

    }

}
