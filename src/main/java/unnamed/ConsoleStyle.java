/*
 * Renders Jansi markup and prints each line to a shared stream, either styled or with the escape
 * codes stripped; both switches are static and volatile, so a change reaches every later call on
 * any thread.
 */
package unnamed;

import java.io.PrintStream;

import org.fusesource.jansi.Ansi;

/**
 * The command line's own console text, written in Jansi markup.
 */
public final class ConsoleStyle {

    private static volatile boolean plain = false;
    private static volatile PrintStream out = System.out;

    private ConsoleStyle() {}

    /**
     * @param plain true to strip the markup to plain text, false to render it in ANSI styles
     */
    public static void setPlain(boolean plain) {
        ConsoleStyle.plain = plain;
    }

    /**
     * @param out the stream that console text goes to
     */
    public static void setOutput(PrintStream out) {
        ConsoleStyle.out = out;
    }

    /**
     * Prints a line.
     *
     * @param markup the line, in Jansi markup
     */
    public static void println(String markup) {
        final String text = Ansi.ansi().render(markup).toString();
        // Stripping runs after rendering and removes sequences like ESC[1m, so "@|bold a.md|@"
        // prints as "a.md".
        out.println(plain ? text.replaceAll("\u001B\\[[;\\d]*m", "") : text);
    }
}
