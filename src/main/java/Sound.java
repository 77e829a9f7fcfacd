import javax.microedition.media.Manager;

/**
 *  A short tone of the game, played through the phone while sound is on.
 */
public final class Sound {

    /** MIDI note of the tone */
    private final int note;
    /** length of the tone in milliseconds */
    private final int duration;

    public Sound(int note, int duration) {

        this.note = note;
        this.duration = duration;

    }

    /**
     * Plays the tone, unless sound is switched off.
     */
    public void play() {

        if ( !Options.isEnabled() ) return;

        try {

            // The volume 80 is on the 0 to 100 scale that playTone takes. playTone throws on a
            // note outside 0 to 127 or on a negative duration.
            Manager.playTone(note, duration, 80);

        } catch ( Exception ex ) {

            // a phone without a tone generator stays silent

        }

    }

}
