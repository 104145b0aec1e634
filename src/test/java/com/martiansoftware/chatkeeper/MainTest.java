/*
 * Runs Main in a separate java process for each test, with headless AWT, a chatkeeper.home inside
 * the test's temporary folder, and this JVM's own class path. It then checks the exit code,
 * standard output, standard error and the notes written. The temporary folder is also the child's
 * working folder, so relative arguments such as export.zip and notes resolve inside it. Exports
 * come from TestExports, and run() feeds standard input and reads the captured output back before
 * any assertion.
 */
package com.martiansoftware.chatkeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.TestExports;

/**
 * The command line's jobs, run as the user runs them: Main in a child JVM without a display.
 */
class MainTest {

    /**
     * JUnit creates a fresh empty folder for each test; it holds the child's home, its captured
     * output and any export or notes.
     */
    @TempDir
    Path dir;

    /**
     * Exit code, standard output and standard error of one child run, read back as text.
     */
    record Run(int code, String out, String err) {}

    /**
     * Runs the child with this JVM's java binary and class path, so it loads the same classes as
     * the test; args follow the main class name as the program's own arguments.
     */
    private Run run(String stdin, String... args) throws Exception {
        final List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.awt.headless=true",
                "-Dchatkeeper.home=" + dir.resolve("home"), "-cp", System.getProperty("java.class.path"),
                Main.class.getName()));
        command.addAll(List.of(args));
        // Output goes to files rather than pipes, so nothing has to drain the child's streams
        // while it runs.
        final File out = dir.resolve("out.txt").toFile();
        final File err = dir.resolve("err.txt").toFile();
        final Process p = new ProcessBuilder(command).directory(dir.toFile())
                .redirectOutput(out).redirectError(err).start();
        // Standard input is closed right after the reply is written, so a child that asks a
        // question reads the reply and then end of input instead of waiting for more.
        p.getOutputStream().write(stdin.getBytes());
        p.getOutputStream().close();
        // waitFor returns false if the child is still running after 60 seconds, which fails the
        // test instead of hanging it; exitValue is only read once the child has exited.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return new Run(p.exitValue(), Files.readString(out.toPath()), Files.readString(err.toPath()));
    }

    @Test
    void printsUsageWithoutDisplayOrForHelp() throws Exception {
        // An empty argument list and --help both print usage and exit with 0; headless mode is
        // what makes no arguments print usage here rather than open a window.
        for (String[] args : new String[][] {{}, {"--help"}}) {
            final Run r = run("", args);
            assertEquals(0, r.code());
            assertTrue(r.out().contains("chatkeeper keep [OPTIONS] -o FOLDER EXPORT"), r.out());
        }
    }

    @Test
    void printsVersion() throws Exception {
        final Run r = run("", "--version");
        assertEquals(0, r.code());
        assertTrue(r.out().startsWith("ChatKeeper "), r.out());
    }

    @Test
    void keepWithoutItsParametersPrintsErrorAndUsage() throws Exception {
        // keep without its export and -o exits with 2 and prints the error and usage to standard
        // error.
        final Run r = run("", "keep");
        assertEquals(2, r.code());
        assertTrue(r.err().contains("Missing required options and parameters"), r.err());
        assertTrue(r.err().contains("Usage: chatkeeper keep"), r.err());
    }

    @Test
    void keepWritesOneNotePerConversation() throws Exception {
        // true puts the image into the zip, so the export is complete and no question is asked.
        TestExports.zip(dir.resolve("export.zip"), true);
        final Run r = run("", "keep", "export.zip", "-o", "notes");
        assertEquals(0, r.code(), r.err());
        assertTrue(r.out().contains("2 notes written to notes"), r.out());
        // m10 comes from a tool named mystery, which no renderer takes; the run still succeeds,
        // reporting it on standard error without any Warning text.
        assertTrue(r.err().contains("Message m10 in \"Cats: a study?\" was not rendered"), r.err());
        assertFalse(r.err().contains("Warning"), r.err());

        // The colon and question mark of "Cats: a study?" become underscores in the file name.
        final String note = Files.readString(dir.resolve("notes/Cats_ a study_.md"));
        assertTrue(note.startsWith("""
                ---
                title: "Cats: a study?"
                conversation_id: "c1"
                created: 2023-11-14T22:13:20.250Z
                updated: 2023-11-14T22:15:00.500Z
                ---
                """), note);
        // at is the end of the last part found; each search starts there, so the parts must appear
        // in this order without overlapping, though other text may lie between them.
        int at = 0;
        for (String part : List.of("> **Custom instructions**\n>\n> I test.\n>\n> Be brief.\n",
                "### User\n\nWhat is this?\n\n![](attachments/file-Img1-cat%20photo.png)\n",
                "> **Looking**\n>\n> A cat.\n", "*Thought for 2 seconds*\n", "### ChatGPT\n\nIt is a cat.\n",
                "```python\nprint(1 + 1)\n```\n", "```\n2\n```\n", "**Cat notes**\n\n```python\ncats = 1\n```\n",
                "*Memory updated: Likes cats.*\n", "### ChatGPT\n\nBye.\n")) {
            final int found = note.indexOf(part, at);
            assertTrue(found >= at, () -> "missing in order: " + part + "\n" + note);
            at = found + part.length();
        }
        assertTrue(Files.exists(dir.resolve("notes/attachments/" + TestExports.IMAGE)));
        // The second conversation's title is empty, so its note is named Untitled.md.
        assertTrue(Files.readString(dir.resolve("notes/Untitled.md")).contains("### User\n\nHi\n"));
    }

    @Test
    void incompleteExportAsksAndStopsOnNo() throws Exception {
        TestExports.zip(dir.resolve("export.zip"), false);
        // The zip lacks the image; the reply no makes the run exit with 1 before the notes folder
        // is created.
        final Run no = run("no\n", "keep", "export.zip", "-o", "notes");
        assertEquals(1, no.code());
        assertTrue(no.out().contains("Type yes to use this export"), no.out());
        assertFalse(Files.exists(dir.resolve("notes")));

        // --allow-incomplete skips the question, so empty input is enough, and the note shows a
        // placeholder for the missing image.
        final Run allowed = run("", "keep", "--allow-incomplete", "export.zip", "-o", "notes");
        assertEquals(0, allowed.code());
        assertTrue(Files.readString(dir.resolve("notes/Cats_ a study_.md"))
                .contains("*(The image file-service://file-Img1 is not in the export.)*"));
    }

    @Test
    void folderWithoutConversationsFails() throws Exception {
        Files.createDirectory(dir.resolve("empty"));
        final Run r = run("", "keep", "empty", "-o", "notes");
        // A folder without conversations.json exits with 3.
        assertEquals(3, r.code());
        assertTrue(r.err().contains("empty is not a ChatGPT export: it holds no conversations.json."), r.err());
    }
}
