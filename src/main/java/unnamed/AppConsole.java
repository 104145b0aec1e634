/*
 * Shows what the program prints on stdout and stderr in one shared Swing document. install swaps
 * both streams for autoflushing PrintStreams over ConsoleStreams, which buffer bytes until a
 * flush. Each flush decodes the buffer as UTF-8 and queues an append on the event thread. The
 * append splits the text at ANSI escape sequences and inserts the plain runs in the stream's
 * current style. SGR codes in those sequences change bold, italic, underline and the foreground
 * colour. Text on stderr starts in Palette.ERROR; text on stdout starts with no set colour.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * The app's console: what the program prints on stdout and stderr, with its ANSI styles shown as
 * bold and colours.
 */
public final class AppConsole {

    /**
     * Matches a CSI escape sequence: group 1 holds the semicolon-separated numbers and group 2 the
     * final letter. Only a final m changes the style; every other sequence is dropped from the
     * text.
     */
    private static final Pattern ESCAPE = Pattern.compile("\u001B\\[([0-9;]*)([A-Za-z])");
    /**
     * The eight basic colours, indexed by code minus 30 (or minus 90), so 31 and 91 both pick
     * index 1.
     */
    private static final Color[] COLORS = {
        Color.BLACK, new Color(0xC62828), new Color(0x2E7D32), new Color(0xB26A00),
        new Color(0x1565C0), new Color(0x8E24AA), new Color(0x00838F), Color.GRAY
    };
    /**
     * Both streams write here, and every pane that component() makes shows it, so all views share
     * the same text.
     */
    private static final StyledDocument document = new DefaultStyledDocument();

    private AppConsole() {}

    /**
     * Points {@code System.out} and {@code System.err} at the console; stderr shows in another
     * colour.
     */
    public static void install() {
        System.setOut(new PrintStream(new ConsoleStream(null), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(new ConsoleStream(Palette.ERROR), true, StandardCharsets.UTF_8));
    }

    /**
     * @return a new view of the console, for the window
     */
    public static JComponent component() {
        final JTextPane pane = new JTextPane(document);
        pane.setEditable(false);
        pane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, pane.getFont().getSize()));
        ((DefaultCaret) pane.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        return new JScrollPane(pane);
    }

    /**
     * Collects what is printed, and adds it to the console on the event thread at each flush.
     */
    private static final class ConsoleStream extends OutputStream {

        private final Color color;
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        /**
         * The current style is mutable and lasts across flushes, so a style that one print leaves
         * on still applies to the next.
         */
        private SimpleAttributeSet style;

        ConsoleStream(Color color) {
            this.color = color;
            this.style = plain();
        }

        private SimpleAttributeSet plain() {
            final SimpleAttributeSet s = new SimpleAttributeSet();
            if (color != null) StyleConstants.setForeground(s, color);
            return s;
        }

        @Override
        public void write(int b) {
            buffer.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            buffer.write(b, off, len);
        }

        @Override
        public void flush() {
            // The buffer is decoded and emptied before the append is queued, so the event thread
            // gets its own string while writers go on filling the buffer.
            final String text = buffer.toString(StandardCharsets.UTF_8);
            buffer.reset();
            // Document changes happen only on the event thread; invokeLater keeps each stream's
            // appends in the order they were flushed.
            if (!text.isEmpty()) SwingUtilities.invokeLater(() -> append(text));
        }

        private void append(String text) {
            final Matcher m = ESCAPE.matcher(text);
            int at = 0;
            while (m.find()) {
                insert(text.substring(at, m.start()));
                if (m.group(2).equals("m")) applyStyle(m.group(1));
                at = m.end();
            }
            insert(text.substring(at));
        }

        private void insert(String text) {
            try {
                // copyAttributes gives each run a snapshot, so later style changes don't restyle
                // text already inserted.
                if (!text.isEmpty()) document.insertString(document.getLength(), text, style.copyAttributes());
            } catch (BadLocationException e) {
                throw new IllegalStateException(e);
            }
        }

        private void applyStyle(String codes) {
            // An empty list, as in ESC[m, means code 0, and so does an empty field between
            // semicolons; ESC[1;31m sets bold, then colour index 1.
            for (String code : (codes.isEmpty() ? "0" : codes).split(";")) {
                final int n = code.isEmpty() ? 0 : Integer.parseInt(code);
                // Resetting goes back to the stream's base style, so stderr keeps its error colour
                // rather than losing it.
                if (n == 0) style = plain();
                else if (n == 1 || n == 22) StyleConstants.setBold(style, n == 1);
                else if (n == 3 || n == 23) StyleConstants.setItalic(style, n == 3);
                else if (n == 4 || n == 24) StyleConstants.setUnderline(style, n == 4);
                else if (n >= 30 && n <= 37) StyleConstants.setForeground(style, COLORS[n - 30]);
                else if (n >= 90 && n <= 97) StyleConstants.setForeground(style, COLORS[n - 90]);
                else if (n == 39) StyleConstants.setForeground(style, (color == null) ? COLORS[0] : color);
            }
        }
    }
}
