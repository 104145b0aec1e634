/*
 * File chooser restricted to folders that lets the user type a path that does not exist yet. When
 * createMissing is set, it offers to create that folder. accept filters what the chooser lists,
 * and approve judges the final choice, showing error or confirmation dialogs parented to this
 * chooser. approve returns true only when the path is an existing folder, is allowed to stay
 * missing, or was just created.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class FolderChooser extends FileChooserBase {

    /**
     * Off by default, so a missing folder is approved without a prompt and is not created.
     */
    private boolean createMissing = false;

    FolderChooser(String title) {
        super(title);
        init();
    }

    private void init() {
        this.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }

    public boolean isCreateMissing() {
        return createMissing;
    }

    /**
     *
     * @param createMissing if true, this folder chooser will offer to create missing folders
     */
    public void setCreateMissing(boolean createMissing) {
        this.createMissing = createMissing;
    }


    @Override
    protected boolean accept(Path p) {
        if (p == null) {
            return false;
        }

        // A path that does not exist still passes, so a new folder can be named; an existing
        // regular file is rejected.
        return !Files.exists(p) || Files.isDirectory(p);
    }

    @Override
    protected boolean approve(Path p) {
        // Unlike accept, approve has no null check and relies on receiving a path.
        if (Files.exists(p)) {
            if (Files.isDirectory(p)) {
                return true;
            } else {
                JOptionPane.showMessageDialog(
                        this,
                        "%s is not a folder.".formatted(p),
                        "Invalid Folder Selection",
                        JOptionPane.ERROR_MESSAGE
                );
                return false;
            }
        } else if (!isCreateMissing()) {
            return true;
        }

        // Closing the dialog yields CLOSED_OPTION, which is not YES_OPTION and so counts as No.
        boolean yes = JOptionPane.showConfirmDialog(
                this,
                "Folder \"%s\" does not exist.  Create it?".formatted(p),
                "Create Folder?",
                JOptionPane.YES_NO_OPTION
        ) == JOptionPane.YES_OPTION;

        if (yes) {
            try {
                // createDirectories also creates missing parent folders and does not fail if the
                // folder already exists.
                Files.createDirectories(p);
                return true;
            } catch (IOException e) {
                JOptionPane.showMessageDialog(
                        this,
                        "An error occurred while creating this folder.%n%n%s (%s)"
                                .formatted(e.getMessage(), e.getClass().getSimpleName()),
                        "Folder Creation Failed",
                        JOptionPane.ERROR_MESSAGE
                );
                return false;
            }
        } else {
            return false;
        }
    }
}
