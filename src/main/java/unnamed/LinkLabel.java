package unnamed;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JLabel;

/**
 * A label that looks like a link and opens its URL in the browser when clicked.
 */
public class LinkLabel extends JLabel {

    /**
     * @param text the link's text
     * @param url what it opens
     */
    public LinkLabel(String text, String url) {
        // The empty href only styles the text as a link; the mouse listener does the opening.
        super("<html><a href=''>%s</a></html>".formatted(text));
        setToolTipText(url);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A click that can't open the browser, including one with a malformed URL, is
                // ignored without a message.
                try {
                    // Where the desktop can't browse, a click does nothing.
                    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                        Desktop.getDesktop().browse(URI.create(url));
                    }
                } catch (Exception ignored) { }
            }
        });
    }
}
