/*
 * Modal dialog for entering a license. On opening, it pre-fills the text area from the clipboard
 * when the clipboard holds text that License.parse accepts; a document listener keeps the Clear
 * and Install buttons in step with the text. install parses the text again and asks before
 * replacing a valid current license with one that expires earlier. It asks again if the new
 * license is expired, and only then passes the raw text to License.install and closes. The
 * fromClipboard flag chooses which instruction message refreshMessage builds.
 */
package unnamed;

import com.martiansoftware.chatkeeper.lib.License;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.time.Instant;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Simple dialog that lets the user enter a ChatKeeper license.
 * <p>
 * The dialog:
 * <ul>
 *   <li>prompts for a license blob</li>
 *   <li>verifies it can be parsed</li>
 *   <li>hands it off to {@link License#install(String)} for install</li>
 * </ul>
 */
public final class LicenseDialog extends JDialog {

    private final MessagePanel messagePanel = new MessagePanel();
    private final JTextArea licenseText = new JTextArea(14, 60);
    private final JButton clearButton = new JButton("Clear");
    private final JButton cancelButton = new JButton("Cancel");
    private final JButton installButton = new JButton("Install");

    /**
     * True only while the shown text came from the clipboard; clearText resets it, but typing into
     * the area does not.
     */
    private boolean fromClipboard = false;

    public static void show(Component parent) {
        // With no parent, the dialog has no owner and setLocationRelativeTo(null) centers it on
        // screen. setVisible blocks until the dialog closes because the dialog is
        // application-modal.
        Window owner = (parent == null) ? null : SwingUtilities.getWindowAncestor(parent);
        LicenseDialog dialog = new LicenseDialog(owner);
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }

    private LicenseDialog(Window owner) {
        super(owner, "Install Your ChatKeeper License", ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        licenseText.setName("license text");

        // Order matters: layoutComponents adds the buttons, bindListeners wires them and the
        // document listener, and loadClipboard sets the text last so the change reaches
        // updateButtons; pack runs afterwards so the size includes the final message.
        layoutComponents();
        bindListeners();
        loadClipboard();

        pack();
        // Raises the width to at least 520 pixels while keeping the packed height.
        setMinimumSize(new Dimension(520, getPreferredSize().height));
    }

    private void layoutComponents() {
        setLayout(new BorderLayout(12, 12));

        JPanel content = new JPanel(new BorderLayout(8, 8));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        // Instruction message
        refreshMessage();
        content.add(messagePanel, BorderLayout.NORTH);

        // License text area
        licenseText.setLineWrap(true);
        licenseText.setWrapStyleWord(true);
        // Only the font family changes; the area's current font size is kept.
        licenseText.setFont(new Font(Font.MONOSPACED, Font.PLAIN, licenseText.getFont().getSize()));
        JScrollPane scroll = new JScrollPane(licenseText);
        scroll.setPreferredSize(new Dimension(600, 200));
        content.add(scroll, BorderLayout.CENTER);

        // Button bar
        JPanel buttons = new JPanel(new BorderLayout());
        JPanel leftButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
        JPanel rightButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));

        leftButtons.add(clearButton);
        rightButtons.add(cancelButton);
        rightButtons.add(installButton);

        buttons.add(leftButtons, BorderLayout.WEST);
        buttons.add(rightButtons, BorderLayout.EAST);

        content.add(buttons, BorderLayout.SOUTH);

        add(content, BorderLayout.CENTER);

        // Defaults + keyboard affordances
        getRootPane().setDefaultButton(installButton);
        // Escape closes the dialog from any focused component in the window.
        getRootPane().registerKeyboardAction(
                e -> close(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW
        );

        // The menu shortcut key plus Enter (Ctrl+Enter, or Command+Enter on macOS) installs,
        // because a plain Enter inside the text area inserts a newline rather than pressing the
        // default button.
        getRootPane().registerKeyboardAction(
                e -> install(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()),
                JComponent.WHEN_IN_FOCUSED_WINDOW
        );

        // Both buttons start disabled here because the text area is still empty; loadClipboard
        // refreshes them afterwards.
        updateButtons();
    }

    private void bindListeners() {
        clearButton.addActionListener(e -> clearText());
        cancelButton.addActionListener(e -> close());
        installButton.addActionListener(e -> install());

        // All three document events call updateButtons, so the buttons follow every edit,
        // including setText calls made by code.
        licenseText.getDocument().addDocumentListener(new DocumentListener() {
            @Override public void insertUpdate(DocumentEvent e) { updateButtons(); }
            @Override public void removeUpdate(DocumentEvent e) { updateButtons(); }
            @Override public void changedUpdate(DocumentEvent e) { updateButtons(); }
        });
    }

    private void clearText() {
        licenseText.setText("");
        fromClipboard = false;
        refreshMessage();
    }

    /**
     * Parses the whole text on every edit. Example: pasting only whitespace disables both buttons,
     * while pasting text that fails to parse enables Clear but not Install.
     */
    private void updateButtons() {
        String s = licenseText.getText().strip();
        boolean hasText = !s.isBlank();
        clearButton.setEnabled(hasText);

        boolean validLicense = hasText && parseLicense(s) != null;
        installButton.setEnabled(hasText && validLicense);
    }

    /**
     * Tries to parse the given string as a license.
     *
     * @param s license blob (may be null)
     * @return parsed {@link License}, or null if it is missing/invalid
     */
    private License parseLicense(String s) {
        // Any exception from parsing, including one caused by a null blob, becomes null, so
        // callers test a single outcome.
        try {
            return License.parse(s);
        } catch (Exception ignored) {
            return null;
        }
    }

    private void loadClipboard() {
        String maybeLicense = readClipboardLicense();
        // A null from readClipboardLicense passes through parseLicense, comes back null and lands
        // in the else branch.
        if (parseLicense(maybeLicense) != null) {
            fromClipboard = true;
            licenseText.setText(maybeLicense);
            // Putting the caret at 0 keeps the start of a long license in view.
            licenseText.setCaretPosition(0);
        } else {
            fromClipboard = false;
            licenseText.setText("");
        }

        refreshMessage();
        updateButtons();
    }

    private void refreshMessage() {
        // Cleared first so that repeated calls replace the message instead of appending to it.
        messagePanel.clear();
        if (fromClipboard) {
            messagePanel.addText("The license below was in your clipboard. Click ");
            messagePanel.addBold("Install");
            messagePanel.addText(" to continue or ");
            messagePanel.addBold("Clear");
            messagePanel.addText(" to change it.");
        } else {
            messagePanel.addText("Already have a license key? Enter it below and click ");
            messagePanel.addBold("Install");
            messagePanel.addText(".  Need one?  You can pick one up ");
            messagePanel.addLink(new LinkLabel("here.", "https://store.example/chatkeeper/buy"));
        }
    }

    private void close() {
        setVisible(false);
        dispose();
    }

    private String expiryText(License license) {
        String word = license.isExpired() ? "expired" : "expires";
        // The expiration is read with get() without a check, so the license must carry one; the
        // result reads like "expires on <date>" or "expired on <date>".
        return "%s on %s".formatted(word, Dates.formatDate(license.expiration().get()));
    }

    private String overwriteWarning(License newLicense, License existingLicense) {
        String newWord = expiryText(newLicense);
        String existingWord = expiryText(existingLicense);
        // The trailing backslash joins the two text-block lines into one sentence with no newline
        // between them.
        return """
                The license you are installing %s, which is earlier than your current license (%s). Do you \
                want to install it anyway?""".formatted(newWord, existingWord);
    }

    private String expiredNotice(License license) {
        String formattedDate = Dates.formatDay(license.expiration().get());
        StringBuilder sb = new StringBuilder();
        sb.append("<html><body style='width: 450px'>")
                .append("<p>This license is expired. It will still allow perpetual use of ")
                .append("any version of ChatKeeper released before ")
                .append(formattedDate)
                .append(", but it will not enable versions released after that.</p>");
        if (UpdateChecker.getInstance().hasKeyword()) {
                sb.append("<p></p>")
                        .append("<p><b>Note:</b>  Adventure Builds are a perk for current users, so this license will not enable ")
                        .append("this Adventure Build.");
        }
        sb.append("<p></p>")
                .append("<p>Would you like to install it anyway?</p>");
        sb.append("</body></html>");
        return sb.toString();
    }

    private boolean confirmExpired(License license) {
        // A license that is not expired skips the prompt and counts as confirmed.
        if (!license.isExpired()) return true;

        Object[] options = {"Install Anyway", "Cancel"};
        // "Install Anyway" is option index 0 and maps to YES_OPTION; choosing Cancel or closing
        // the dialog returns something else and stops the install.
        return JOptionPane.showOptionDialog(
                this,
                expiredNotice(license),
                "Expired License",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                options[0]
        ) == JOptionPane.YES_OPTION;
    }

    private void install() {
        // Stripped in the same way as in updateButtons, so the text checked here matches the text
        // that enabled the button.
        String raw = licenseText.getText().strip();
        if (raw.isEmpty()) {
            showError("The license field is empty. Please paste your license code.");
            return;
        }

        License parsed = parseLicense(raw);
        if (parsed == null) {
            showError("That doesn’t look like a valid license code. Please check and try again.");
            return;
        }

        try {
            License existing = License.current();
            // make sure the user isn't overwriting a newer license with an earlier one
            if (existing.isValid() && ((Instant) parsed.expiration().get()).compareTo(((Instant) existing.expiration().get())) < 0) {
                if (!askYesNo("Are you sure?", overwriteWarning(parsed, existing), "Yes", "No")) {
                    return;
                }
            }
            // Runs after the overwrite question, so an expired license that also expires earlier
            // needs two confirmations.
            if (!confirmExpired(parsed)) return;

            // The stripped raw text is installed, not the parsed object. The dialog closes only if
            // install returns normally; any exception is shown to the user and leaves the dialog
            // open.
            License.install(raw);
            close();
        } catch (Exception ex) {
            showError("An error occurred while installing the license.\n" + ex.getMessage());
        }
    }

    /**
     * Every message goes out with the error icon and the title "License".
     */
    private static void showMessage(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message, "License", JOptionPane.ERROR_MESSAGE);
    }

    private void showError(String message) {
        showMessage(this, message);
    }

    private static String readClipboardLicense() {
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // Returns null for clipboard contents that are not text; null and blank results both
            // mean there is nothing to pre-fill.
            if (!clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) return null;

            Object data = clipboard.getData(DataFlavor.stringFlavor);
            if (!(data instanceof String s)) return null;

            s = s.strip();
            return s.isEmpty() ? null : s;
        } catch (IllegalStateException | UnsupportedFlavorException | IOException ex) {
            return null;
        }
    }

    /**
     * Shows a modal Yes/No dialog with custom button labels and returns the user’s choice.
     *
     * @param title       dialog title
     * @param message     message to display
     * @param yesText     label for the "Yes" button
     * @param noText      label for the "No" button
     * @return {@code true} if the user clicked Yes, {@code false} otherwise
     */
    public static boolean askYesNo(String title, String message, String yesText, String noText) {
        // With a null parent, the dialog is centered on screen rather than over the license
        // dialog; yesText sits at index 0, so choosing it returns YES_OPTION.
        Object[] options = { yesText, noText };
        int choice = JOptionPane.showOptionDialog(
                null,
                message,
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]
        );
        // Closing the dialog returns CLOSED_OPTION, which counts as false.
        return choice == JOptionPane.YES_OPTION;
    }
}
