/*
 * Folder chooser confined to the tree under a base directory. setBaseDirectory moves a current
 * selection that sits under the old base to the same relative place under the new one. It then
 * opens the chooser at that selection's parent or at the new base. accept rejects every path until
 * a base has been set.
 */
package unnamed;

import java.nio.file.Path;

public class RelativeFolderChooser extends FolderChooser {

    private Path currentRoot;

    public RelativeFolderChooser(String title) {
        super(title);
    }

    private void changeDirectory(Path p) {
        setCurrentDirectory(p.toFile());
    }

    public RelativeFolderChooser setBaseDirectory(Path newRoot) {
        Path selectedPath = getSelectedPath();
        Path relativeSelectedPath = null;
        // Example: with base /a and selection /a/x/y, a new base /b keeps the relative part x/y
        // and makes the selection /b/x/y.
        if (currentRoot != null && selectedPath != null && PathUtil.contains(currentRoot, selectedPath)) {
            relativeSelectedPath = currentRoot.relativize(selectedPath);
        }

        // Stored absolute and normalized so that PathUtil.contains compares paths in the same
        // form; the resolve below uses newRoot as given.
        currentRoot = newRoot.toAbsolutePath().normalize();
        if (relativeSelectedPath != null) {
            selectedPath = newRoot.resolve(relativeSelectedPath);
            setSelectedFile(selectedPath.toFile());
        }
        if (PathUtil.containsFile(currentRoot, selectedPath)) {
            changeDirectory(selectedPath.getParent());
        } else {
            changeDirectory(newRoot);
        }
        return this;
    }

    @Override
    protected boolean accept(Path p) {
        // Containment is checked before the parent class's existence and folder checks.
        return currentRoot != null && p != null && PathUtil.contains(currentRoot, p) && super.accept(p);
    }
}
