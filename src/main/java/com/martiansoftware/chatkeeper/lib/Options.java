package com.martiansoftware.chatkeeper.lib;

import java.nio.file.Path;

import picocli.CommandLine.Option;
import picocli.CommandLine.Parameters;
import unnamed.RenderMode;

/**
 * What a keep run uses: {@link CmdKeep} fills it from its command line, the app from its form.
 */
public class Options {

    /**
     * Positional: the one argument that isn't an option.
     */
    @Parameters(paramLabel = "EXPORT",
            description = "The ChatGPT export: its .zip file, its unzipped folder or its conversations.json.")
    private Path export;

    @Option(names = {"-o", "--output"}, paramLabel = "FOLDER", required = true,
            description = "The folder that receives one note per conversation.")
    private Path output;

    /**
     * picocli shows this initial value where the description says ${DEFAULT-VALUE}.
     */
    @Option(names = "--attachments", paramLabel = "DIR",
            description = "The folder for images, relative to the output folder (default: ${DEFAULT-VALUE}).")
    private Path attachments = Path.of("attachments");

    @Option(names = "--dry-run", description = "Read and render everything, but write nothing.")
    private boolean dryRun;

    @Option(names = "--allow-incomplete", description = "Use an export that lacks some of its files without asking.")
    private boolean allowIncomplete;

    @Option(names = "--transcript-only", description = "Keep only what you and ChatGPT said to each other.")
    private boolean transcriptOnly;

    @Option(names = "--debug", description = "List the renderers of each note, and print which rendered each message.")
    private boolean debug;

    /**
     * Options that picocli fills from the command line.
     */
    public Options() {}

    /**
     * Options of a full, real run, as the app makes them.
     *
     * @param export the export to read
     * @param output the folder for the notes
     * @param attachments the folder for images, relative to the output folder
     */
    public Options(Path export, Path output, Path attachments) {
        // The flags keep their defaults here: no dry run, no --allow-incomplete, FULL render mode
        // and no debug.
        this.export = export;
        this.output = output;
        this.attachments = attachments;
    }

    /** @return the export to read */
    public Path export() {
        return export;
    }

    /** @return the folder for the notes */
    public Path output() {
        return output;
    }

    /** @return the folder for images, resolved against the output folder */
    public Path attachmentsDir() {
        // An absolute attachments path comes back unchanged, because Path.resolve ignores the
        // output folder in that case.
        return output.resolve(attachments);
    }

    /** @return true if nothing is to be written */
    public boolean isDryRun() {
        return dryRun;
    }

    /** @return true if an incomplete export is used without asking */
    public boolean isAllowIncomplete() {
        return allowIncomplete;
    }

    /** @return which parts of the conversations the notes hold */
    public RenderMode renderMode() {
        // --transcript-only selects TRANSCRIPT_ONLY; without it the mode is FULL.
        return transcriptOnly ? RenderMode.TRANSCRIPT_ONLY : RenderMode.FULL;
    }

    /** @return true if the run reports which renderers it used */
    public boolean isDebug() {
        return debug;
    }
}
