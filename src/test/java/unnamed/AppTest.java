/*
 * Starts the real app once for the whole class through Main.main with an export path. It waits for
 * the showing frame titled ChatKeeper, then drives that frame from the test thread through
 * SwingDriver. The frame, the export and the temporary folder are static and shared by every test,
 * so each test writes into its own output folder. The tests are skipped where no display exists.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static unnamed.SwingDriver.click;
import static unnamed.SwingDriver.dialog;
import static unnamed.SwingDriver.find;
import static unnamed.SwingDriver.onEdt;
import static unnamed.SwingDriver.waitFor;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.martiansoftware.chatkeeper.Main;

/**
 * The app, started as Main starts it with an export, and driven through its window.
 */
class AppTest {

    /**
     * Static, so JUnit creates one folder for the class, as the static start() needs.
     */
    @TempDir
    static Path dir;
    static Path export;
    static JFrame frame;

    @BeforeAll
    static void start() throws Exception {
        // A failed assumption skips every test in the class instead of failing them.
        assumeFalse(GraphicsEnvironment.isHeadless(), "the app needs a display");
        export = TestExports.zip(dir.resolve("export.zip"), true);
        Main.main(new String[] {export.toString()});
        // Main.main may return before its window shows, so the frame is polled for rather than
        // read once.
        frame = waitFor(() -> (JFrame) Arrays.stream(Frame.getFrames())
                .filter(f -> f.isShowing() && "ChatKeeper".equals(f.getTitle())).findFirst().orElse(null));
        // The path passed to Main appears in the export field.
        assertEquals(export.toString(), field("export").getText());
    }

    private static JTextField field(String name) throws Exception {
        // Fields are found by component name on the event thread.
        return onEdt(() -> find(frame, JTextField.class, f -> name.equals(f.getName())));
    }

    /**
     * Sets both fields on the event thread, then posts the Keep press. The test thread stays free
     * if the press opens a modal dialog.
     */
    private static void keep(String export, String output) throws Exception {
        final JTextField exportText = field("export");
        final JTextField outputText = field("output");
        onEdt(() -> {
            exportText.setText(export);
            outputText.setText(output);
            return null;
        });
        click(frame, "Keep");
    }

    @Test
    void keepsTheExportThroughItsForm() throws Exception {
        keep(export.toString(), dir.resolve("notes").toString());
        waitFor(() -> Files.exists(dir.resolve("notes/Untitled.md")));
        final JTextPane console = onEdt(() -> find(frame, JTextPane.class, p -> true));
        // The Keep run continues after the click, so the test waits for the note and then for the
        // summary in the console pane.
        waitFor(() -> console.getText().contains("2 notes written to " + dir.resolve("notes")));
        assertTrue(Files.exists(dir.resolve("notes/attachments/" + TestExports.IMAGE)));
        // The test ends only once Keep is enabled again, leaving the shared frame idle for the
        // next test.
        waitFor(() -> find(frame, JButton.class, b -> "Keep".equals(b.getText())).isEnabled());
    }

    @Test
    void keepShowsWhatIsWrongUnderEachField() throws Exception {
        keep("", "");
        // find searches depth-first in component order, so the first visible non-empty note is the
        // one under the export field.
        assertEquals("Choose your ChatGPT export.", waitFor(() -> find(frame, NoteLabel.class,
                l -> l.isVisible() && !l.getText().isEmpty())).getText());
        waitFor(() -> find(frame, NoteLabel.class, l -> l.isVisible() && l.getText().startsWith("Choose a folder")));
        // After a missing export only the not-found note shows; the Choose notes from the previous
        // attempt are gone.
        keep(dir.resolve("nothing").toString(), dir.resolve("out").toString());
        waitFor(() -> find(frame, NoteLabel.class, l -> l.isVisible() && l.getText().endsWith("nothing was not found.")));
        assertFalse(onEdt(() -> find(frame, NoteLabel.class, l -> l.isVisible() && l.getText().startsWith("Choose")) != null));
    }

    @Test
    void incompleteExportAsksBeforeKeeping() throws Exception {
        final Path incomplete = TestExports.zip(dir.resolve("incomplete.zip"), false);
        keep(incomplete.toString(), dir.resolve("incomplete").toString());
        final JDialog ask = dialog("Incomplete Export");
        assertTrue(onEdt(() -> find(ask, JLabel.class, l -> l.getText() != null
                && l.getText().contains("missing some information")) != null));
        click(ask, "Use This Export");
        waitFor(() -> Files.exists(dir.resolve("incomplete/Untitled.md")));
    }

    @Test
    void licenceDialogKeepsInstallOffForACodeThatIsNotALicence() throws Exception {
        // The first item of the frame's first menu.
        final JMenuItem item = onEdt(() -> frame.getJMenuBar().getMenu(0).getItem(0));
        assertEquals("Install License…", item.getText());
        // The click is posted rather than run through onEdt, because the modal dialog it opens
        // would keep invokeAndWait from returning.
        SwingUtilities.invokeLater(item::doClick);
        final JDialog licence = dialog("Install Your ChatKeeper License");
        final JButton install = onEdt(() -> find(licence, JButton.class, b -> "Install".equals(b.getText())));
        onEdt(() -> {
            find(licence, JTextArea.class, t -> "license text".equals(t.getName())).setText("bm90IGEgbGljZW5jZQ==");
            return null;
        });
        // A code that is not a licence leaves Install disabled.
        assertFalse(onEdt(install::isEnabled));
        click(licence, "Cancel");
        waitFor(() -> !licence.isShowing());
    }
}
