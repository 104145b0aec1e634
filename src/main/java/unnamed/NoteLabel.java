package unnamed;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A note under a form field.
 */
public class NoteLabel extends JTextArea {

    /**
     * @param text the note
     */
    public NoteLabel(String text) {
        super(text);
        setEditable(false);
        // Not focusable, so tabbing skips the note.
        setFocusable(false);
        setOpaque(false);
        setBorder(null);
        // Uses the label font, so the note matches the form's labels.
        setFont(UIManager.getFont("Label.font"));
    }

    /**
     * @param wrap true to wrap long text to the width the note is given
     * @return this note
     */
    public NoteLabel wrapping(boolean wrap) {
        setLineWrap(wrap);
        setWrapStyleWord(wrap);
        return this;
    }
}
