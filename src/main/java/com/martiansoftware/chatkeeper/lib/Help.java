/*
 * Builds the program's usage text as one string in Jansi markup. CmdAll prints it through Jansi's
 * renderer when it runs without a subcommand. The program name in every usage line comes from
 * Main.commandName.
 */
package com.martiansoftware.chatkeeper.lib;

import com.martiansoftware.chatkeeper.Main;

/**
 * The usage text.
 */
public final class Help {

    private Help() {}

    /**
     * @return the usage, in Jansi markup, naming the program as the user started it
     */
    public static String usage() {
        // The positional %1$s reuses the single format argument, so every usage line names the
        // program the same way. Because the text goes through formatted(), any literal percent
        // sign added here must be written as %%.
        return """
                @|bold ChatKeeper|@ keeps your ChatGPT exports as Markdown notes, one per conversation.

                @|bold Usage:|@
                  @|bold %1$s|@                 opens the app (when there is a display)
                  @|bold %1$s|@ EXPORT          opens the app with that export
                  @|bold %1$s keep|@ [OPTIONS] -o FOLDER EXPORT
                      writes one note per conversation of EXPORT (a .zip file, its unzipped
                      folder or its conversations.json) into FOLDER
                  @|bold %1$s|@ -h, --help      prints this help
                  @|bold %1$s|@ --version       prints the version

                @|bold Options of keep:|@
                  -o, --output FOLDER    the folder for the notes (required)
                  --attachments DIR      the folder for images, relative to FOLDER (default: attachments)
                  --dry-run              reads and renders everything, but writes nothing
                  --allow-incomplete     uses an export that lacks some of its files without asking
                  --transcript-only      keeps only what you and ChatGPT said to each other
                  --debug                lists the renderers of each note and of each message
                """.formatted(Main.commandName);
    }
}
