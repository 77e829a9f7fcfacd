import javax.microedition.lcdui.Font;

/**
 *  Fonts, sounds and sprite tables shared by the game's classes.
 */
public interface Constants {

    /**
     * These fields belong to an interface, so they are public, static and final. The fonts are
     * fetched once, when a class first reads one of them, and every class that implements
     * Constants shares the same objects.
     */
    Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * Asks for the same face, style and size as largeFont. Changing one of them leaves the other
     * as it is.
     */
    Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * This is the only font here that asks for the large size.
     */
    Font timerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * Asks for the same face, style and size as smallFont.
     */
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Asks for the same face, style and size as normalFont.
     */
    Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    // tones: note, length in ms
    Sound moveSound = new Sound(72, 40);
    /**
     * Each note counts semitones, with 60 as middle C, as Manager.playTone takes it. So 79 is
     * seven semitones above moveSound's 72, and 48 is an octave below middle C.
     */
    Sound selectSound = new Sound(79, 80);
    Sound roundSound = new Sound(67, 300);
    /**
     * sfx and effectsSound are the longest tones here, at 400 ms each.
     */
    Sound sfx = new Sound(48, 400);
    Sound effectsSound = new Sound(43, 400);
    /**
     * The fight sounds stay between 60 and 120 ms, so they stay short when they are played again
     * and again.
     */
    Sound blockSound = new Sound(55, 60);
    Sound punchSound = new Sound(60, 60);
    Sound kickSound = new Sound(57, 90);
    Sound specialSound = new Sound(64, 120);

    /**
     * Left edge of each frame on a character's sheet, one row per character. A
     * frame is as wide as the gap to the next edge less 1. Character 6 keeps
     * frames 0 to 7 on r1.png and frames from 8 up on r2.png, at the same edges.
     */
    int[][] frameBounds = {
        {0, 25, 50, 75, 100, 125, 150, 175, 200, 225, 250, 275, 300, 325, 350, 375, 400},
        {0, 25, 50, 75, 100, 125, 150, 175, 200, 225, 250, 275, 300, 325, 350, 375, 400},
        {0, 25, 50, 75, 100, 125, 150, 175, 200, 225, 250, 275, 300, 325, 350, 375, 400},
        {0, 25, 50, 75, 100, 125, 150, 175, 200, 225, 250, 275, 300, 325, 350, 375, 400},
        {0, 25, 50, 75, 100, 125, 150, 175, 200, 225, 250, 275, 300, 325, 350, 375, 400},
        {0, 25, 50, 75, 100, 125, 150, 175, 200, 225, 250, 275, 300, 325, 350, 375, 400},
    };

    /** horizontal shift of each frame against the fighter's position */
    int[][] frameOffsets = {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
    };

    /** 1 on a frame that hits */
    byte[][] frameDamage = {
        {0, 0, 0, 0, 0, 1, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 1, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 1, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 1, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 1, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 1, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0},
    };

    /**
     * Frames of each character's animations: 0 stand, 1 walk, 2 leap, 3 and 5
     * kicks, 4 and 6 punches, 7 special, 8 knocked out, 9 hit, 10 block,
     * 11 jump, 12 finishing move. -1 is an empty slot.
     */
    int[][][] frameIndexes = {
        {
            {0, 0, 1, 1},
            {2, 2, 3, 3},
            {14, 14, 14, 14, 14, 14, 14, 14, 14, 14},
            {6, 6, 7, 7, 6},
            {4, 5, 5, 4},
            {6, 7, 7, 6},
            {4, 4, 5, 5, 4},
            {8, 8, 9, 9, 8},
            {10, 11, 12},
            {10, 10, 10, 10},
            {13},
            {14, 14, 14, 14, 14, 14, 14, 14, 14, 14},
            {15, 15, 15, 15, 15, 15},
        },
        {
            {0, 0, 1, 1},
            {2, 2, 3, 3},
            {14, 14, 14, 14, 14, 14, 14, 14, 14, 14},
            {6, 6, 7, 7, 6},
            {4, 5, 5, 4},
            {6, 7, 7, 6},
            {4, 4, 5, 5, 4},
            {8, 8, 9, 9, 8},
            {10, 11, 12},
            {10, 10, 10, 10},
            {13},
            {14, 14, 14, 14, 14, 14, 14, 14, 14, 14},
            {15, 15, 15, 15, 15, 15},
        },
        {
            {0, 0, 1, 1},
            {2, 2, 3, 3},
            {14, 14, 14, 14, 14, 14, 14, 14, 14, 14},
            {6, 6, 7, 7, 6},
            {4, 5, 5, 4},
            {6, 7, 7, 6},
            {4, 4, 5, 5, 4},
            {8, 8, 9, 9, 8},
            {10, 11, 12},
            {10, 10, 10, 10},
            {13},
            {14, 14, 14, 14, 14, 14, 14, 14, 14, 14},
            {15, 15, 15, 15, 15, 15},
        },
        {
            {0, 0, 1, 1},
            {2, 2, 3, 3},
            {14, 14, 14, 14, 14, 14, 14, 14, 14, 14},
            {6, 6, 7, 7, 6},
            {4, 5, 5, 4},
            {6, 7, 7, 6},
            {4, 4, 5, 5, 4},
            {8, 8, 9, 9, 8},
            {10, 11, 12},
            {10, 10, 10, 10},
            {13},
            {14, 14, 14, 14, 14, 14, 14, 14, 14, 14},
            {15, 15, 15, 15, 15, 15},
        },
        {
            {0, 0, 1, 1},
            {2, 2, 3, 3},
            {14, 14, 14, 14, 14, 14, 14, 14, 14, 14},
            {6, 6, 7, 7, 6},
            {4, 5, 5, 4},
            {6, 7, 7, 6},
            {4, 4, 5, 5, 4},
            {8, 8, 9, 9, 8},
            {10, 11, 12},
            {10, 10, 10, 10},
            {13},
            {14, 14, 14, 14, 14, 14, 14, 14, 14, 14},
            {15, 15, 15, 15, 15, 15},
        },
        {
            {0, 0, 1, 1},
            {2, 2, 3, 3},
            {14, 14, 14, 14, 14, 14, 14, 14, 14, 14},
            {6, 6, 7, 7, 6},
            {4, 5, 5, 4},
            {6, 7, 7, 6},
            {4, 4, 5, 5, 4},
            {8, 8, 9, 9, 8},
            {10, 11, 12},
            {10, 10, 10, 10},
            {13},
            {14, 14, 14, 14, 14, 14, 14, 14, 14, 14},
            {15, 15, 15, 15, 15, 15},
        },
    };

    /** colour of the ground strip of each arena */
    int[] arenaColors = {0x5A3A1A, 0x3A5A1A, 0x2A2A4A, 0x6A4A2A, 0x4A4A4A, 0x5A1A1A};

    /** name of each character sheet: player1 to player5, then r1 and r2 of character 6 */
    String[] altNames = {"player1", "player2", "player3", "player4", "player5", "r1", "r2"};

    /** name suffix of each side's recoloured sheets */
    String[] suffixes = {"", "_2", "_3", "_4", "_5"};

    /** the GameCanvas.sideColors entry each side's sheets are recoloured to */
    int[] suffixKinds = {0, 1, 2, 3, 4};

}
