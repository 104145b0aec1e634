/*
 * Collects three paths (export, notes folder, attachments folder), checks them when Keep is
 * pressed, reads the export and, if it is incomplete, asks whether to go on. The keep then runs on
 * a "keep" thread while the button stays disabled. Edits to the output field reset the attachments
 * chooser's base folder, so that chooser opens under whatever output folder is typed. The
 * ExportInfo read in keep is closed either when the user turns down an incomplete export or by the
 * worker thread once the keep ends.
 */
package unnamed;

import com.martiansoftware.chatkeeper.lib.CmdKeep;
import com.martiansoftware.chatkeeper.lib.IncompleteExportPrompt;
import com.martiansoftware.chatkeeper.lib.Options;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The app's window: a form that keeps an export, with the console below it.
 */
public final class GuiApp {

    private final JFrame frame = new JFrame("ChatKeeper");
    private final JTextField exportText = new JTextField(36);
    private final JTextField outputText = new JTextField(36);
    /**
     * Starts as "attachments"; keep also falls back to "attachments" when this field is left
     * blank.
     */
    private final JTextField attachmentsText = new JTextField("attachments", 36);
    private final FileChooserBase exportChooser = new FileChooserBase("Choose Your ChatGPT Export");
    private final FolderChooser outputChooser = new FolderChooser("Choose the Folder for Your Notes");
    private final RelativeFolderChooser attachmentsChooser = new RelativeFolderChooser("Choose the Attachments Folder");
    private final ValidatedField<JPanel> exportField = new ValidatedField<>(chooserRow(exportText, this::chooseExport));
    private final ValidatedField<JPanel> outputField = new ValidatedField<>(chooserRow(outputText,
            () -> choose(outputChooser, outputText)));
    /**
     * Not required, so an empty attachments field gets no warning of its own.
     */
    private final ValidatedField<JPanel> attachmentsField = new ValidatedField<>(chooserRow(attachmentsText,
            this::chooseAttachments)).setRequired(false);
    private final JButton keepButton = new JButton("Keep");

    /**
     * Opens the window on the event thread; closing it ends the program.
     *
     * @param exportOrNull the export to fill in, or null
     */
    public static void launch(Path exportOrNull) {
        // The window is built inside invokeLater, so every component is created and shown on the
        // event thread.
        SwingUtilities.invokeLater(() -> new GuiApp(exportOrNull).frame.setVisible(true));
    }

    private GuiApp(Path export) {
        exportChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        outputChooser.setCreateMissing(true);
        if (export != null) exportText.setText(export.toString());
        exportText.setName("export");
        outputText.setName("output");
        attachmentsText.setName("attachments");
        keepButton.setName("keep");
        // All three document events go to outputChanged, so typed edits and text set by choose
        // both reach the attachments chooser.
        outputText.getDocument().addDocumentListener(new DocumentListener() {
            @Override public void insertUpdate(DocumentEvent e) { outputChanged(); }
            @Override public void removeUpdate(DocumentEvent e) { outputChanged(); }
            @Override public void changedUpdate(DocumentEvent e) { outputChanged(); }
        });
        keepButton.addActionListener(e -> keep());

        final FormLayout.Builder form = new FormLayout.Builder();
        form.addSpanning(new JLabel("ChatGPT export"));
        exportField.addTo(form);
        form.addSpanning(new JLabel("Output folder"));
        outputField.addTo(form);
        form.addSpanning(new JLabel("Attachments folder, inside the output folder"));
        attachmentsField.addTo(form);
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(keepButton);
        form.addSpanning(buttons);

        final JPanel content = new JPanel(new BorderLayout(8, 8));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(form.build(), BorderLayout.NORTH);
        content.add(AppConsole.component(), BorderLayout.CENTER);

        final JMenuItem installLicense = new JMenuItem("Install License…");
        installLicense.addActionListener(e -> LicenseDialog.show(frame.getRootPane()));
        final JMenu help = new JMenu("Help");
        help.add(installLicense);
        final JMenuBar menus = new JMenuBar();
        menus.add(help);

        frame.setJMenuBar(menus);
        frame.setContentPane(content);
        frame.setIconImage(AppIcon.image());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(760, 640);
        frame.setLocationRelativeTo(null);
    }

    private static JPanel chooserRow(JTextField text, Runnable choose) {
        final JButton button = new JButton("Choose…");
        button.addActionListener(e -> choose.run());
        final JPanel row = new JPanel(new BorderLayout(4, 0));
        row.add(text, BorderLayout.CENTER);
        row.add(button, BorderLayout.EAST);
        return row;
    }

    private void outputChanged() {
        final String output = outputText.getText().strip();
        // Blank text keeps the previous base folder rather than setting Path.of("").
        if (!output.isEmpty()) attachmentsChooser.setBaseDirectory(Path.of(output));
    }

    private void choose(FileChooserBase chooser, JTextField text) {
        final Result<Path> result = chooser.choose(frame);
        if (result.success()) text.setText(result.get().toString());
    }

    private void chooseExport() {
        choose(exportChooser, exportText);
    }

    private void chooseAttachments() {
        final Path output = required(outputField, outputText, "Choose the output folder first.");
        if (output == null) return;
        // Preselects the current value under the output folder; with output /notes and attachments
        // "attachments" the chooser opens at /notes/attachments.
        attachmentsChooser.setSelectedFile(output.resolve(attachmentsText.getText().strip()).toFile());
        final Result<Path> result = attachmentsChooser.choose(frame);
        if (result.success()) {
            // Both sides are made absolute and normalised before relativize, so choosing
            // /notes/media with output /notes stores "media", whether the output was typed as a
            // relative or an absolute path.
            attachmentsText.setText(output.toAbsolutePath().normalize()
                    .relativize(result.get().toAbsolutePath().normalize()).toString());
        }
    }

    /**
     * @return the field's path, or null after showing the message when it is empty
     */
    private static Path required(ValidatedField<?> field, JTextField text, String ifEmpty) {
        final String s = text.getText().strip();
        // A null message clears a warning left from an earlier attempt once the field is filled.
        field.setMessage(s.isEmpty() ? ifEmpty : null);
        return s.isEmpty() ? null : Path.of(s);
    }

    private void keep() {
        // Both checks run before the early return, so two empty fields show both warnings at once.
        final Path export = required(exportField, exportText, "Choose your ChatGPT export.");
        final Path output = required(outputField, outputText, "Choose a folder for your notes.");
        if (export == null || output == null) return;

        final ExportInfo info;
        try {
            info = ExportInfo.read(export);
        } catch (IOException e) {
            // The read's message, such as the "is not a ChatGPT export" text, appears under the
            // export field, and nothing is kept.
            exportField.setMessage(e.getMessage());
            return;
        }
        if (info.isIncomplete()) {
            final Object[] choices = {"Use This Export", "Choose Another"};
            final int choice = JOptionPane.showOptionDialog(frame, new JLabel(IncompleteExportPrompt.htmlNotice(info)),
                    "Incomplete Export", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                    choices, choices[0]);
            // YES_OPTION is the first choice, "Use This Export"; NO_OPTION reopens the export
            // chooser; closing the dialog only returns. The export is closed here because no
            // worker thread will close it.
            if (choice != JOptionPane.YES_OPTION) {
                info.close();
                if (choice == JOptionPane.NO_OPTION) chooseExport();
                return;
            }
        }

        final String attachments = attachmentsText.getText().strip();
        final Options options = new Options(export, output, Path.of(attachments.isEmpty() ? "attachments" : attachments));
        // The button stays disabled until the worker's finally block, so a second keep can't start
        // while one runs.
        keepButton.setEnabled(false);
        new Thread(() -> {
            // Closing info here releases the export's zip file system only after CmdKeep.keep has
            // finished with it.
            try (info) {
                CmdKeep.keep(info, options);
            } catch (IOException | UncheckedIOException e) {
                System.err.println("The export could not be kept: " + e.getMessage());
            } finally {
                // The worker is not the event thread, so the button is re-enabled through
                // runOnEdt.
                SwingUtils.runOnEdt(() -> keepButton.setEnabled(true));
            }
        }, "keep").start();
    }
}
