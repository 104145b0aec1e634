/*
 * Warns that an export may be incomplete and decides whether to keep using it. The console path in
 * confirm renders the ANSI notice built by formatNotice. When the options ask for a dry run or
 * allow incomplete exports, it returns true without reading input. Otherwise it reads one line and
 * accepts only "yes". htmlNotice supplies the same wording as HTML for a graphical dialog, and
 * neither notice builder reads its ExportInfo argument.
 */
package com.martiansoftware.chatkeeper.lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.fusesource.jansi.Ansi;
import unnamed.ExportInfo;

/**
 * Asks the user whether to use an export that might be missing some information.
 */
public final class IncompleteExportPrompt {

    /**
     * Stripped so the text sits inline after the bold heading in formatNotice, with no leading or
     * trailing newline.
     */
    private static final String NOTICE = """
            This happens
            sometimes with ChatGPT exports.  I can still read this, but your results might
            not include things like certain agent responses or exported images, depending
            upon what is missing.  If you have older exports, please hang on to them.
            """.strip();

    static String formatNotice(ExportInfo info) {
        // The @|style text|@ markers are Jansi render markup; they become escape codes only when
        // passed through Ansi.render, as confirm does.
        return """
        @|bold,yellow %s|@

        @|bold %s|@  %s

        %s
        """.formatted(
                "There might be an issue with this export file.",
                "It looks like this export might be missing some information.",
                NOTICE,
                "Would you like to use this export anyway?"
        );
    }

    /**
     * The fixed 450px body width makes the Swing HTML renderer wrap the paragraph instead of
     * laying it out as one wide line.
     */
    public static String htmlNotice(ExportInfo info) {
        return """
               <html><body style='width: 450px'>
               <p><b>It looks like this export might be missing some information.</b> This
               happens sometimes with ChatGPT exports.  I can still read this, but your results
               might not include things like certain agent responses or exported images, depending
               upon what is missing.  If you have older exports, please hang on to them.</p>
               <br/>
               <p>Would you like to use this export anyway, or choose another one?</p>
               </body></html>
               """;
    }

    public static boolean confirm(ExportInfo info, Options options) {
        PrintStream out = System.out;
        out.println();
        out.println(Ansi.ansi().render(formatNotice(info)));

        // Dry run is tested before the allow-incomplete flag, so when both are set the dry-run
        // message is the one printed.
        if (options.isDryRun()) {
            out.println("(I'll continue because this is only a dry run.)");
            return true;
        }

        if (options.isAllowIncomplete()) {
            out.println("(I'll continue because you used --allow-incomplete.)");
            return true;
        }

        out.println(Ansi.ansi().render("Type @|bold yes|@ to use this export, or anything else to stop."));

        String line = null;
        // System.console() is null when input or output is redirected, so the fallback reads stdin
        // directly; an IOException leaves line null, which counts as a refusal.
        if (System.console() != null) {
            line = System.console().readLine();
        } else {
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
                line = br.readLine();
            } catch (IOException ignored) {
            }
        }

        // Case and surrounding spaces are ignored: " YES " is accepted, while "y" or end of input
        // returns false.
        return line != null && line.trim().equalsIgnoreCase("yes");
    }
}
