package unnamed;

import java.awt.Component;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * A file chooser whose subclasses say what it shows and which choice it takes.
 */
public class FileChooserBase extends JFileChooser {

    /**
     * @param title the chooser's title
     */
    public FileChooserBase(String title) {
        setDialogTitle(title);
        // Without the all-files filter, the chooser shows only what accept(Path) lets through, and
        // the user can't switch that off.
        setAcceptAllFileFilterUsed(false);
        setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // The outer class is named here because this anonymous filter has its own
                // accept(File).
                return FileChooserBase.this.accept(f.toPath());
            }

            @Override
            public String getDescription() {
                return title;
            }
        });
    }

    /**
     * @param p a path that the chooser could show
     * @return true to show it
     */
    protected boolean accept(Path p) {
        return true;
    }

    /**
     * Called with the user's final choice.
     *
     * @param p the chosen path
     * @return true to take it, false to keep the chooser open
     */
    protected boolean approve(Path p) {
        return true;
    }

    /**
     * @return the selected path, or null
     */
    public Path getSelectedPath() {
        final File f = getSelectedFile();
        return (f == null) ? null : f.toPath();
    }

    @Override
    public void approveSelection() {
        final Path p = getSelectedPath();
        // A refused or empty choice leaves the dialog open, since only super.approveSelection()
        // closes it.
        if (p != null && approve(p)) super.approveSelection();
    }

    /**
     * Shows the chooser and waits for the user.
     *
     * @param parent the component to show it over
     * @return success with the chosen path when the user approved one
     */
    public Result<Path> choose(Component parent) {
        final boolean approved = showDialog(parent, "Choose") == APPROVE_OPTION;
        // A cancelled dialog still carries the selected path, but with success false.
        return new Result<>(getSelectedPath(), approved);
    }
}
