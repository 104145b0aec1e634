package com.martiansoftware.chatkeeper.lib;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.martiansoftware.openai.chatgpt.types.Conversation;
import com.martiansoftware.openai.chatgpt.types.Message;

import picocli.CommandLine.Command;
import picocli.CommandLine.Mixin;
import unnamed.ConsoleStyle;
import unnamed.Diagnostics;
import unnamed.ExitHandler;
import unnamed.ExportInfo;
import unnamed.RenderContext;
import unnamed.RendererChain;

/**
 * The {@code keep} command: writes one Markdown note per conversation of a ChatGPT export.
 */
@Command(name = "keep", mixinStandardHelpOptions = true,
        description = "Writes one Markdown note per conversation of a ChatGPT export.")
public class CmdKeep implements Callable<Integer> {

    /**
     * One shared mapper, used only to write single values as JSON strings in the front matter.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    @Mixin
    private Options options;

    /**
     * Reads the export, asks before using an incomplete one, and keeps it.
     *
     * @return 0 when the notes were kept, 1 when the user chose not to use the export
     */
    @Override
    public Integer call() {
        // Try-with-resources closes the export even when keeping fails.
        try (ExportInfo info = ExportInfo.read(options.export())) {
            // Only an incomplete export asks first; an answer of no returns 1 and writes nothing.
            if (info.isIncomplete() && !IncompleteExportPrompt.confirm(info, options)) return 1;
            keep(info, options);
            return 0;
        } catch (IOException | UncheckedIOException e) {
            // Exit code 3 covers an export that can't be read and a note that can't be written;
            // the return below gives the same code if fail returns.
            ExitHandler.fail(e, null, 3);
            return 3;
        }
    }

    /**
     * Writes one note per conversation into the output folder, replacing notes of the same name;
     * a dry run writes nothing. The command line and the app both keep an export through this.
     *
     * @param info the export
     * @param options the options of this run
     * @return the number of notes written, or that a dry run would write
     * @throws IOException if a note or an image can't be written
     */
    public static int keep(ExportInfo info, Options options) throws IOException {
        // These flags are static, so every run sets them again and a debug run's setting doesn't
        // carry over to the next run.
        Diagnostics.trackRenderers = options.isDebug();
        Diagnostics.logRenderers = options.isDebug();
        final RendererChain chain = new RendererChain(options.renderMode());
        final Set<String> names = new HashSet<>();
        // A dry run never creates the output folder.
        if (!options.isDryRun()) Files.createDirectories(options.output());
        for (Conversation conversation : info.conversations()) {
            // Renderer state and the context belong to one conversation, so nothing from one note
            // reaches the next.
            chain.reset();
            final RenderContext ctx = new RenderContext(info);
            for (Message message : conversation.messages()) {
                // When a renderer throws IllegalStateException, that message is reported and
                // skipped, and the rest of the note is still written.
                try {
                    chain.render(ctx, message, conversation, options);
                } catch (IllegalStateException e) {
                    System.err.println("Message %s in \"%s\" was not rendered: %s"
                            .formatted(message.id(), conversation.title(), e.getMessage()));
                }
            }
            // Names are worked out in a dry run too, so the printed names and the count match a
            // real run.
            final Path note = options.output().resolve(fileName(conversation.title(), names));
            if (options.isDryRun()) {
                ConsoleStyle.println("Would write @|bold %s|@".formatted(note));
            } else {
                // An existing note of the same name is replaced.
                Files.writeString(note, frontMatter(conversation, ctx) + ctx.body());
                ConsoleStyle.println("Wrote @|bold %s|@".formatted(note));
            }
        }
        ConsoleStyle.println("@|bold,green %d notes %s %s|@".formatted(names.size(),
                options.isDryRun() ? "would be written to" : "written to", options.output()));
        // Each conversation adds exactly one name, so this is the number of conversations.
        return names.size();
    }

    /**
     * @param title the conversation's title
     * @param taken the names given so far in this run, lower-cased; the new one is added
     * @return the title as a file name: characters that a file name can't hold replaced,
     *         {@code Untitled} when empty, and numbered when the run has given that name already
     */
    static String fileName(String title, Set<String> taken) {
        // Control characters, including tabs and newlines, also become "_", so strip only trims
        // spaces left at the ends. Example: " a/b? " gives "a_b_".
        String base = (title == null) ? "" : title.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").strip();
        // A null title, an empty one and one of only spaces all end here.
        if (base.isEmpty()) base = "Untitled";
        String name = base + ".md";
        // Names are compared lower-cased, so "Plan" and "plan" can't overwrite each other where
        // file names ignore case. The second becomes "plan (2).md" and a third "plan (3).md".
        for (int n = 2; !taken.add(name.toLowerCase()); n++) name = "%s (%d).md".formatted(base, n);
        return name;
    }

    /**
     * Each value is written as a JSON string, which YAML reads as a double-quoted scalar, so
     * colons and quotes in a title stay literal. A null title or id is written as null, and so is
     * a missing date.
     */
    private static String frontMatter(Conversation conversation, RenderContext ctx) throws IOException {
        final StringBuilder yaml = new StringBuilder("""
                ---
                title: %s
                conversation_id: %s
                created: %s
                updated: %s
                """.formatted(JSON.writeValueAsString(conversation.title()),
                JSON.writeValueAsString(conversation.id()), conversation.created(), conversation.updated()));
        // Each metadata key becomes a YAML list with one quoted item per value.
        for (var entry : ctx.metadata().entrySet()) {
            yaml.append(entry.getKey()).append(":\n");
            for (String value : entry.getValue()) yaml.append("  - ").append(JSON.writeValueAsString(value)).append('\n');
        }
        // A blank line separates the closing marker from the body.
        return yaml.append("---\n\n").toString();
    }
}
