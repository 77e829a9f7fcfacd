import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 *  Helpers shared by the game's canvases: the string table, key mapping,
 *  random numbers, text drawing, record stores and the side sheets.
 */
public final class Util implements Constants {

    /** the game's strings, one a line of the string resource */
    public static String[] strings = new String[0];

    private static final Random generator = new Random();

    private Util() {
    }

    // ------------------------------------------------------------------------
    /**
     * Reads the string table from the UTF-8 resource <code>name</code>, one
     * string a line.
     */
    public static void loadResource(Object owner, String name) throws IOException {

        InputStream in = owner.getClass().getResourceAsStream(name);
        // getResourceAsStream gives null for a missing resource. Turning that into an IOException
        // gives callers a single failure to handle.
        if ( in == null ) throw new IOException("no resource " + name);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int read;
        while ( (read = in.read()) != -1 ) bytes.write(read);
        in.close();

        // The whole resource is decoded at once, because one UTF-8 character can span several
        // bytes.
        String text = new String(bytes.toByteArray(), "UTF-8");
        int count = 0;
        // Only lines that end in '\n' are counted. Text after the last newline is not read, and an
        // empty resource gives an empty table.
        for ( int i = 0; i < text.length(); i++ ) if ( text.charAt(i) == '\n' ) count++;

        String[] table = new String[count];
        int start = 0;
        for ( int i = 0; i < count; i++ ) {

            int end = text.indexOf('\n', start);
            String line = text.substring(start, end);
            // Stripping the '\r' makes files with CRLF line ends give the same strings as files
            // with LF.
            if ( line.endsWith("\r") ) line = line.substring(0, line.length() - 1);
            table[i] = line;
            start = end + 1;

        }
        // The new table replaces the old one only once it is complete. A failure earlier leaves
        // the previous strings in place.
        strings = table;

    }

    // ------------------------------------------------------------------------
    /**
     * Returns the game action of <code>keyCode</code> (1 up, 2 left, 5 right,
     * 6 down, 8 fire), or 0. Digit keys are not mapped: the fight and the
     * name entry read them as they are.
     */
    public static int mapKey(int keyCode, Canvas canvas) {

        // Codes 48 to 57 are the characters '0' to '9'. getGameAction maps some of them, such as
        // 2, 4, 6 and 8, to directions on many phones.
        if ( keyCode >= 48 && keyCode <= 57 ) return 0;

        try {

            return canvas.getGameAction(keyCode);

        } catch ( IllegalArgumentException ex ) {

            // getGameAction throws for a code that is no key; such a code counts as no action.
            return 0;

        }

    }

    /**
     * Returns a random number from 0 to <code>n</code> - 1.
     */
    public static int randomInt(int n) {

        // n must be positive, or nextInt throws IllegalArgumentException.
        return generator.nextInt(n);

    }

    // ------------------------------------------------------------------------
    /**
     * Draws <code>text</code> in the current font. <code>kind</code> 0 puts
     * its top left corner at x, y, 1 centres its top on x, y and 5 centres it
     * on x, y.
     */
    public static void drawText(String text, Graphics g, int x, int y, int kind, int colour) {

        g.setColor(colour);
        // Kind 5 moves the text up by half a line. For example, with a 12-pixel font, y 64 puts
        // the top at 58.
        if ( kind == 5 ) y -= g.getFont().getHeight() / 2;
        // Every kind other than 0 is centred horizontally, including kinds the method does not
        // name.
        g.drawString(text, x, y, (kind == 0 ? Graphics.LEFT : Graphics.HCENTER) | Graphics.TOP);

    }

    /**
     * Draws the title of a screen at its top.
     */
    public static void drawHeader(String text, Graphics g) {

        g.setFont(largeFont);
        // The layouts here take the screen as 128 by 128 pixels, so x 64 is its middle.
        drawText(text, g, 64, 5, 1, 0xFFFFFF);

    }

    /**
     * Draws the labels of the left and right soft keys at the bottom.
     */
    public static void drawSoftKeys(String left, String right, Graphics g) {

        g.setFont(smallFont);
        // The labels' bottom sits on row 127, the last row of the screen. The right label ends 2
        // pixels from the edge, as the left one starts 2 pixels in.
        int y = 127 - smallFont.getHeight();
        drawText(left, g, 2, y, 0, 0xFFFFFF);
        drawText(right, g, 126 - smallFont.stringWidth(right), y, 0, 0xFFFFFF);

    }

    /**
     * Draws a box in the middle of the screen with the lines of
     * <code>text</code> (split at '|'), and the soft key labels.
     */
    public static void drawMessage(String text, String left, String right, Graphics g) {

        // The clip is reset so that a clip left over from earlier drawing cannot cut into the box.
        g.setClip(0, 0, 128, 128);
        g.setFont(normalFont);
        int lineHeight = normalFont.getHeight();
        int lines = lineCount(text);
        // The box is centred on row 64. For example, 3 lines of 12 pixels give top = 64 - 36 / 2 =
        // 46.
        int top = 64 - lines * lineHeight / 2;

        g.setColor(0x000000);
        g.fillRect(4, top - 4, 120, lines * lineHeight + 8);
        g.setColor(0xFFFFFF);
        // drawRect covers one pixel more than its width and height. So 119 and +7 match the 120 by
        // h + 8 area that fillRect covered.
        g.drawRect(4, top - 4, 119, lines * lineHeight + 7);
        drawLines(text, g, top);
        drawSoftKeys(left, right, g);

    }

    /**
     * Draws the lines of <code>text</code> (split at '|') above the soft key
     * labels, and the labels.
     */
    public static void drawFooter(String text, String left, String right, Graphics g) {

        g.setFont(smallFont);
        // The text keeps one line of space free above the labels. For example, 2 lines of 10
        // pixels put the first line at 124 - 30 = 94.
        drawLines(text, g, 124 - (lineCount(text) + 1) * smallFont.getHeight());
        drawSoftKeys(left, right, g);

    }

    private static int lineCount(String text) {

        // A text with no '|' is one line, and an empty text is one empty line.
        int lines = 1;
        for ( int i = 0; i < text.length(); i++ ) if ( text.charAt(i) == '|' ) lines++;
        return lines;

    }

    // draws the '|'-separated lines of text centred, the first at top
    private static void drawLines(String text, Graphics g, int top) {

        int start = 0;
        int end;
        do {

            end = text.indexOf('|', start);
            // When end is -1, this is the last piece, and it runs to the end of the text.
            drawText(text.substring(start, end == -1 ? text.length() : end), g, 64, top, 1, 0xFFFFFF);
            top += g.getFont().getHeight();
            start = end + 1;

        } while ( end != -1 );

    }

    // ------------------------------------------------------------------------
    /**
     * Returns <code>true</code> when a record store called <code>name</code>
     * exists.
     */
    public static boolean recordExists(String name) {

        String[] names = RecordStore.listRecordStores();
        // listRecordStores gives null when the MIDlet owns no record store.
        if ( names == null ) return false;
        for ( int i = 0; i < names.length; i++ ) if ( names[i].equals(name) ) return true;
        return false;

    }

    /**
     * Deletes the record store called <code>name</code> if there is one.
     */
    public static void deleteRecord(String name) {

        try {

            // The check comes first because deleteRecordStore throws when there is no store of
            // that name.
            if ( recordExists(name) ) RecordStore.deleteRecordStore(name);

        } catch ( RecordStoreException ex ) {

            ex.printStackTrace();

        }

    }

    // ------------------------------------------------------------------------
    /**
     * Formats <code>ms</code> milliseconds as minutes and seconds, "m:ss".
     */
    public static String formatTime(long ms) {

        // A negative time shows as 0:00. For example, 125000 ms is 125 seconds, which shows as
        // 2:05.
        long seconds = Math.max(0L, ms) / 1000L;
        // Minutes are not capped, so 3600000 ms shows as 60:00.
        return seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60;

    }

    // ------------------------------------------------------------------------
    /**
     * Returns the character sheet <code>name</code> recoloured for a side:
     * each pixel keeps its brightness and transparency and takes the colour
     * <code>GameCanvas.sideColors[kind]</code>. <code>altName</code> is the
     * sheet's own name and <code>sideName</code> the name of the side's
     * sheets; the colour is computed from the sheet itself. Returns
     * <code>null</code> when the sheet cannot be read.
     */
    public static Image loadImage(String name, String altName, String sideName, int kind) {

        Image sheet;
        try {

            sheet = Image.createImage(name);

        } catch ( IOException ex ) {

            ex.printStackTrace();
            return null;

        }

        int width = sheet.getWidth();
        int height = sheet.getHeight();
        int[] pixels = new int[width * height];
        sheet.getRGB(pixels, 0, width, 0, 0, width, height);

        int colour = GameCanvas.sideColors[kind];
        for ( int i = 0; i < pixels.length; i++ ) {

            int pixel = pixels[i];
            // The weights 30, 59 and 11 add up to 100, so brightness stays between 0 and 255, and
            // white gives 255.
            int brightness = (((pixel >> 16) & 0xFF) * 30 + ((pixel >> 8) & 0xFF) * 59 + (pixel & 0xFF) * 11) / 100;
            // Each channel of the side colour is scaled by brightness. For example, 0xFF8000 at
            // brightness 128 gives 0x804000.
            int red = ((colour >> 16) & 0xFF) * brightness / 255;
            int green = ((colour >> 8) & 0xFF) * brightness / 255;
            int blue = (colour & 0xFF) * brightness / 255;
            // The source pixel's alpha byte is kept, so the transparent parts stay transparent.
            pixels[i] = (pixel & 0xFF000000) | (red << 16) | (green << 8) | blue;

        }

        // true makes createRGBImage use the alpha bytes instead of drawing every pixel opaque.
        return Image.createRGBImage(pixels, width, height, true);

    }

}
