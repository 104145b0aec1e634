package unnamed;

import java.awt.Dimension;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;

/**
 * Shows runs of plain text, bold text and links, in order, wrapped to its width.
 */
public class MessagePanel extends JTextPane {

    private static final int DEFAULT_WIDTH = 480;

    /**
     * An empty message.
     */
    public MessagePanel() {
        setEditable(false);
        setOpaque(false);
        setBorder(null);
    }

    /**
     * Empties the message.
     */
    public void clear() {
        setText("");
    }

    /**
     * @param text plain text to add
     */
    public void addText(String text) {
        // A fresh, empty attribute set keeps plain text from inheriting bold from the run before
        // it.
        append(text, new SimpleAttributeSet());
    }

    /**
     * @param text bold text to add
     */
    public void addBold(String text) {
        final SimpleAttributeSet bold = new SimpleAttributeSet();
        StyleConstants.setBold(bold, true);
        append(text, bold);
    }

    /**
     * @param link a link to add
     */
    public void addLink(LinkLabel link) {
        final SimpleAttributeSet component = new SimpleAttributeSet();
        StyleConstants.setComponent(component, link);
        // The link is embedded as a component that stands in for one space character.
        append(" ", component);
    }

    private void append(String text, SimpleAttributeSet attributes) {
        final StyledDocument doc = getStyledDocument();
        try {
            // Inserting at the end keeps runs in the order they were added.
            doc.insertString(doc.getLength(), text, attributes);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Wraps to the width the panel has, or to a default width before it has one.
     */
    @Override
    public Dimension getPreferredSize() {
        // The width is 0 before layout, so 480 is assumed until then.
        final int width = (getWidth() > 0) ? getWidth() : DEFAULT_WIDTH;
        final View root = getUI().getRootView(this);
        // An unbounded height lets the view wrap to the width and report its full height.
        root.setSize(width, Integer.MAX_VALUE);
        // Rounded up so the last line isn't clipped.
        return new Dimension(width, (int) Math.ceil(root.getPreferredSpan(View.Y_AXIS)));
    }
}
