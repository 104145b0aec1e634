/*
 * Tests CmdKeep.keep end to end by building a test export zip in a temporary folder, reading it as
 * ExportInfo and running keep with options parsed by picocli; it also tests how CmdKeep.fileName
 * turns titles into unique note names.
 */
package com.martiansoftware.chatkeeper.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import picocli.CommandLine;
import unnamed.ExportInfo;
import unnamed.TestExports;

/**
 * The rules of a keep run, through {@link CmdKeep#keep}.
 */
class KeepTest {

    @TempDir
    Path dir;

    /**
     * Each call builds a fresh zip and closes the ExportInfo once keep returns, so the result is
     * keep's return value for the parsed args.
     */
    private int keep(String... args) throws Exception {
        final Path export = TestExports.zip(dir.resolve("export.zip"), true);
        try (ExportInfo info = ExportInfo.read(export)) {
            return CmdKeep.keep(info, CommandLine.populateCommand(new Options(), args));
        }
    }

    @Test
    void transcriptOnlyLeavesOutTheFullOnlyParts() throws Exception {
        keep("--transcript-only", "--debug", "-o", dir.resolve("notes").toString(), "export.zip");
        final String note = Files.readString(dir.resolve("notes/Cats_ a study_.md"));
        // With --debug the note is expected to carry front matter listing the renderers in order,
        // ending with the closing "---".
        for (String kept : new String[] {"What is this?", "It is a cat.", "**Cat notes**", "Bye.",
            "chatkeeper_renderers:\n  - \"IrrelevantRenderer\"\n  - \"UserMultimodalRenderer\"\n"
                + "  - \"AssistantTextRenderer\"\n  - \"CanvasDocumentRenderer\"\n---"}) {
            assertTrue(note.contains(kept), kept + "\n" + note);
        }
        for (String left : new String[] {"Custom instructions", "Looking", "Thought for", "print(1 + 1)", "```\n2",
            "Memory updated"}) {
            assertFalse(note.contains(left), left + "\n" + note);
        }
    }

    @Test
    void dryRunWritesNothing() throws Exception {
        // A dry run is expected to return 2 while creating no output folder.
        assertEquals(2, keep("--dry-run", "-o", dir.resolve("notes").toString(), "export.zip"));
        assertFalse(Files.exists(dir.resolve("notes")));
    }

    @Test
    void noteNamesAreFileNamesGivenOnce() {
        final Set<String> taken = new HashSet<>();
        // Characters such as /, : and ? become underscores, and clashes ignore case, so "A/B:C?"
        // after "a/b:c?" gets " (2)"; blank and null titles both become "Untitled".
        assertEquals("a_b_c_.md", CmdKeep.fileName("a/b:c?", taken));
        assertEquals("A_B_C_ (2).md", CmdKeep.fileName("A/B:C?", taken));
        assertEquals("Untitled.md", CmdKeep.fileName(" ", taken));
        assertEquals("Untitled (2).md", CmdKeep.fileName(null, taken));
    }
}
