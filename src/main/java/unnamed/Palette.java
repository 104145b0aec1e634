package unnamed;

import java.awt.Color;

/**
 * The app's colours.
 */
public final class Palette {

    /** A field's warning line. */
    public static final Color WARNING = new Color(0xB3, 0x26, 0x1E);

    /** Error output in the console. */
    public static final Color ERROR = new Color(0xC6, 0x28, 0x28);

    /**
     * Holds constants only, so it is never instantiated.
     */
    private Palette() {}
}
