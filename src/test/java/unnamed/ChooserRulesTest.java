/*
 * Tests FolderChooser's acceptance and approval, RelativeFolderChooser's limit to a base
 * directory, PathUtil's containment checks, and ValidatedField's marker and message cells in a
 * FormLayout. Swing objects are built and queried on the event dispatch thread through onEdt.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static unnamed.SwingDriver.click;
import static unnamed.SwingDriver.dialog;
import static unnamed.SwingDriver.onEdt;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the app's choosers show and take, the paths they rest on, and the fields' markers.
 */
class ChooserRulesTest {

    @TempDir
    Path dir;

    @BeforeAll
    static void needsADisplay() {
        // In @BeforeAll the assumption skips the whole class on a headless machine instead of
        // failing it.
        assumeFalse(GraphicsEnvironment.isHeadless(), "the choosers need a display");
    }

    @Test
    void folderChooserShowsFoldersAndOffersToCreateAMissingOne() throws Exception {
        final Path file = Files.writeString(dir.resolve("file.txt"), "x");
        final Path missing = dir.resolve("new/folder");
        final FolderChooser chooser = onEdt(() -> new FolderChooser("Folder"));
        // A missing path is accepted and approved like an existing folder, while a file or null is
        // refused; with creation off, approval does not create it.
        assertTrue(chooser.accept(dir) && chooser.accept(missing));
        assertFalse(chooser.accept(file) || chooser.accept((Path) null));
        assertTrue(chooser.approve(dir) && chooser.approve(missing));
        assertFalse(Files.exists(missing));

        chooser.setCreateMissing(true);
        // approve runs on another thread because it waits on a dialog; after Yes is clicked it
        // returns true with the folder created.
        final CompletableFuture<Boolean> create = CompletableFuture.supplyAsync(() -> chooser.approve(missing));
        click(dialog("Create Folder?"), "Yes");
        assertTrue(create.get(10, TimeUnit.SECONDS));
        assertTrue(Files.isDirectory(missing));

        // Approving a file shows an error dialog and returns false once it is dismissed.
        final CompletableFuture<Boolean> refuse = CompletableFuture.supplyAsync(() -> chooser.approve(file));
        click(dialog("Invalid Folder Selection"), "OK");
        assertFalse(refuse.get(10, TimeUnit.SECONDS));
    }

    @Test
    void relativeFolderChooserStaysUnderItsBaseAndKeepsItsPlaceWhenTheBaseMoves() throws Exception {
        final Path a = Files.createDirectories(dir.resolve("a/x/y"));
        final Path b = Files.createDirectories(dir.resolve("b/x/y"));
        final RelativeFolderChooser chooser = onEdt(() -> new RelativeFolderChooser("Attachments"));
        assertFalse(chooser.accept(a));
        onEdt(() -> chooser.setBaseDirectory(dir.resolve("a")));
        // a/x/../x is accepted because it resolves under the base a.
        assertTrue(chooser.accept(a) && chooser.accept(dir.resolve("a/x/../x")));
        assertFalse(chooser.accept(b));
        // Moving the base keeps the selection's relative place: a/x/y becomes b/x/y, and the
        // current directory becomes b/x.
        onEdt(() -> {
            chooser.setSelectedFile(a.toFile());
            return chooser.setBaseDirectory(dir.resolve("b"));
        });
        assertEquals(b, chooser.getSelectedPath());
        assertEquals(b.getParent().toFile(), onEdt(chooser::getCurrentDirectory));
    }

    @Test
    void pathUtilTellsWhatLiesUnderARoot() {
        final Path root = dir.resolve("root");
        // contains counts the root itself and paths resolving under it, but not a sibling sharing
        // the name prefix or a path climbing above it.
        assertTrue(PathUtil.contains(root, root) && PathUtil.contains(root, root.resolve("a/../b")));
        assertFalse(PathUtil.contains(root, dir.resolve("rootless")) || PathUtil.contains(root, root.resolve("..")));
        // containsFile rejects the root itself, reached here through a/.., and a null path.
        assertTrue(PathUtil.containsFile(root, root.resolve("a")));
        assertFalse(PathUtil.containsFile(root, root.resolve("a/..")) || PathUtil.containsFile(root, null));
    }

    @Test
    void requiredFieldsShowTheirMarker() throws Exception {
        final ValidatedField<JPanel> required = onEdt(() -> new ValidatedField<>(new JPanel()));
        final ValidatedField<JPanel> optional = onEdt(() -> new ValidatedField<>(new JPanel()).setRequired(false));
        final FormLayout.Builder form = new FormLayout.Builder();
        onEdt(() -> {
            required.addTo(form);
            optional.addTo(form);
            required.setMessage("Wrong.");
            return null;
        });
        // Cells follow the order the fields were added: cell 1 is the required field's marker,
        // cell 2 its message, and cell 4 the optional field's hidden marker.
        final Component[] cells = onEdt(() -> form.build().getComponents());
        assertTrue(onEdt(cells[1]::isVisible));
        assertFalse(onEdt(cells[4]::isVisible));
        assertTrue(onEdt(() -> cells[2].isVisible() && "Wrong.".equals(((NoteLabel) cells[2]).getText())));
        onEdt(required::clearMessage);
        assertFalse(onEdt(cells[2]::isVisible));
    }
}
