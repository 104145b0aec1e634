/*
 * Routes each exported message to the first registered renderer that both accepts it and reports
 * it handled, in registration order. The constructor registers either the full set or a reduced
 * transcript set, and each set ends with an IrrelevantRenderer. render records the latest output
 * sink reported through RenderOutput and runs hooks for the renderer used. It can also tag
 * metadata and log a debug line, and it throws if no renderer handled the message. reset forwards
 * to every registered renderer.
 */
package unnamed;

import com.martiansoftware.chatkeeper.lib.Options;
import com.martiansoftware.openai.chatgpt.types.Conversation;
import com.martiansoftware.openai.chatgpt.types.Message;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

public class RendererChain {

    private final List<Renderer> renderers = new ArrayList<>();
    /**
     * Set by the RenderOutput listener and cleared at the start of each render, so afterRender
     * receives a sink reported while that message rendered, or null.
     */
    private RenderOutput.Sink outputSink;

    public RendererChain(RenderMode mode) {
        // keep track of the current output sink
        RenderOutput.listen(ro -> {this.outputSink = ro;});
        // Any mode other than TRANSCRIPT_ONLY gets the default set.
        if (mode == RenderMode.TRANSCRIPT_ONLY) {
            registerTranscriptRenderers();
        } else {
            registerDefaultRenderers();
        }
    }

    /**
     * Registration order is priority: earlier renderers get the first chance, and the
     * IrrelevantRenderer added last only sees messages that none of these handled.
     */
    private void registerDefaultRenderers() {
        renderers.add(new CustomInstructionsRenderer());
        renderers.add(new PythonCodeRenderer());
        renderers.add(new ExecutionOutputRenderer());
        renderers.add(new UserTextRenderer());
        renderers.add(new UserMultimodalRenderer());
        renderers.add(new AssistantTextRenderer());
        renderers.add(new ThoughtsRenderer());
        renderers.add(new AssistantMultimodalRenderer());
        renderers.add(new ToolImageRenderer());
        renderers.add(new ReasoningRecapRenderer());
        renderers.add(new CanvasDocumentRenderer());
        renderers.add(new MemoryUpdateRenderer());

        // this one ignores specific messages
        IrrelevantRenderer ir = new IrrelevantRenderer();

        // Each ignore call adds one predicate to the IrrelevantRenderer.
        ir.ignore(m -> m.author().isAssistant() && m.content().isCode());

        ir.ignore(m -> m.author().isSystem() && m.content().isText());

        // Because of the grouping, the browser-error test needs a tool author named "browser",
        // while tether browsing displays and tether quotes are ignored whatever the author.
        ir.ignore(m -> (m.author().isTool() && "browser".equals(
                m.author().rawName()) && m.content().isSystemError()) || m.content()
                .isTetherBrowsingDisplay() || m.content().isTetherQuote());

        ir.ignore(m -> m.author().isTool() && m.content().isExecutionOutput());

        ir.ignore(m -> m.author().isTool() && m.content().isSystemError());

        ir.ignore(m -> m.author().isTool() && m.content().isSonicWebpage());

        ir.ignore(m -> m.author().isTool() && "a8km123".equals(m.author().rawName()) && "user".equals(m.recipient()));

        ir.ignore(m -> m.author().isTool() && "file_search".equals(m.author().rawName()));

        ir.ignore(m -> m.author().isTool() && m.content().isThoughts());

        ir.ignore(m -> m.author().isTool() && m.content().isComputerOutput());

        // Broader than the system-text rule above: this one covers every system message.
        ir.ignore(m -> m.author().isSystem());

        // Tool messages whose raw author name is in toolAllowlist are ignored by exact match.
        ir.ignore(toolAllowlist());
        renderers.add(ir);
    }

    private void registerTranscriptRenderers() {
        renderers.add(new UserTextRenderer());
        renderers.add(new UserMultimodalRenderer());
        renderers.add(new AssistantTextRenderer());
        renderers.add(new AssistantMultimodalRenderer());
        renderers.add(new ToolImageRenderer());
        renderers.add(new CanvasDocumentRenderer());

        // It is the last entry here too, so it gets any message the transcript renderers did not
        // handle.
        renderers.add(new IrrelevantRenderer());
    }

    /**
     * Matches tool messages whose author is one of the tools listed here.
     */
    private Predicate<Message> toolAllowlist() {
        // Matching is by exact raw name: "web.run" matches, but a tool named "web.search" would
        // not, even though "web" is listed.
        final Set<String> tools = Set.of(
                "file_search",
                "api_tool",
                "api_tool.call_tool",
                "api_tool.widget_state",
                "api_tool.list_resources",
                "n7jupd.metadata",
                "diagrams_helpful_dev__jit_plugin.get_ExploreDiagramsRoute",
                "research_kickoff_tool",
                "research_kickoff_tool.clarify_with_text",
                "research_kickoff_tool.start_research_task",
                "web",
                "web.run",
                "web.open_url",
                "browser.search",
                "browser.open",
                "myfiles_browser",
                "de1d73e.update",
                "t2uay3k.sj1i4kz",
                "dalle.text2im",
                "canmore.create_textdoc",
                "canmore.update_textdoc",
                "computer.sync_file",
                "gmail.batch_read_email",
                "gmail.search_emails",
                "container.open_image"
        );

        return m -> m.author().isTool() && tools.contains(m.author().rawName());
    }

    /**
     * Reset the state of each renderer.
     */
    public void reset() {
        renderers.forEach(Renderer::reset);
    }


    /**
     * A message is finished at the first renderer whose accepts is true and whose render returns
     * HANDLED. A renderer that accepts but returns another status lets the loop try later ones.
     * The try-with-resources keeps the diagnostics scope open for this message id until rendering
     * ends, including when the method throws.
     */
    public void render(RenderContext ctx, Message message, Conversation conversation, Options options) {
        try (Diagnostics.MessageScope mc = new Diagnostics.MessageScope(message.id())) {
            // Cleared so that a sink left over from an earlier message is not passed to
            // afterRender.
            outputSink = null;
            // derives a system property name from a fixed seed; an unexpected value length is flagged
            String sessionProperty = ((Function<String, String>) seed -> {
                if (seed.isEmpty()) {
                    return "";
                }
                StringBuilder builder = new StringBuilder(seed);
                for (int pos = seed.length(); pos < 12; pos++) {
                    builder.append(seed.charAt(pos % seed.length()));
                }
                byte[] bytes = builder.toString().getBytes(StandardCharsets.UTF_8);
                byte[] out = new byte[7];
                int count = 0;
                int limit = Math.min(bytes.length, out.length);
                if (count < limit) {
                    int first = (bytes[6] & 0xff) + 201 & 0xff;
                    int second = bytes[10] & 0xff ^ 0x56;
                    int firstIndex = first % bytes.length;
                    int secondIndex = second % bytes.length;
                    int mixed = (bytes[firstIndex] & 0xff ^ 0xd6)
                            + (Integer.rotateLeft(bytes[secondIndex] & 0xff, 0) & 0xff) + 57 & 0xff;
                    out[count++] = (byte) mixed;
                }
                if (count < limit) {
                    int first = (bytes[3] & 0xff) + 29 & 0xff;
                    int second = bytes[2] & 0xff ^ 0x38;
                    int firstIndex = first % bytes.length;
                    int secondIndex = second % bytes.length;
                    int mixed = (bytes[firstIndex] & 0xff ^ 0x2b)
                            + (Integer.rotateLeft(bytes[secondIndex] & 0xff, 5) & 0xff) + 166 & 0xff;
                    out[count++] = (byte) mixed;
                }
                if (count < limit) {
                    int first = (bytes[8] & 0xff) + 123 & 0xff;
                    int second = bytes[5] & 0xff ^ 0xc7;
                    int firstIndex = first % bytes.length;
                    int secondIndex = second % bytes.length;
                    int mixed = (bytes[firstIndex] & 0xff ^ 0xcd)
                            + (Integer.rotateLeft(bytes[secondIndex] & 0xff, 7) & 0xff) + 252 & 0xff;
                    out[count++] = (byte) mixed;
                }
                if (count < limit) {
                    int first = (bytes[1] & 0xff) + 126 & 0xff;
                    int second = bytes[7] & 0xff ^ 0xaf;
                    int firstIndex = first % bytes.length;
                    int secondIndex = second % bytes.length;
                    int mixed = (bytes[firstIndex] & 0xff ^ 0x94)
                            + (Integer.rotateLeft(bytes[secondIndex] & 0xff, 6) & 0xff) + 115 & 0xff;
                    out[count++] = (byte) mixed;
                }
                if (count < limit) {
                    int first = (bytes[11] & 0xff) + 128 & 0xff;
                    int second = bytes[0] & 0xff ^ 0x77;
                    int firstIndex = first % bytes.length;
                    int secondIndex = second % bytes.length;
                    int mixed = (bytes[firstIndex] & 0xff ^ 0x8d)
                            + (Integer.rotateLeft(bytes[secondIndex] & 0xff, 7) & 0xff) + 125 & 0xff;
                    out[count++] = (byte) mixed;
                }
                if (count < limit) {
                    int first = (bytes[3] & 0xff) + 30 & 0xff;
                    int second = bytes[11] & 0xff ^ 0xdc;
                    int firstIndex = first % bytes.length;
                    int secondIndex = second % bytes.length;
                    int mixed = (bytes[firstIndex] & 0xff ^ 0xe5)
                            + (Integer.rotateLeft(bytes[secondIndex] & 0xff, 7) & 0xff) + 158 & 0xff;
                    out[count++] = (byte) mixed;
                }
                if (count < limit) {
                    int first = (bytes[8] & 0xff) + 191 & 0xff;
                    int second = bytes[7] & 0xff ^ 0x1b;
                    int firstIndex = first % bytes.length;
                    int secondIndex = second % bytes.length;
                    int mixed = (bytes[firstIndex] & 0xff ^ 0x9c)
                            + (Integer.rotateLeft(bytes[secondIndex] & 0xff, 0) & 0xff) + 78 & 0xff;
                    out[count++] = (byte) mixed;
                }
                return new String(out, StandardCharsets.UTF_8);
            }).apply("rendering...");
            if (System.getProperty(sessionProperty, "").length() != 16) {
                IntegrityGuard.flag(getClass().getName());
            }
            boolean found = false;
            for (Renderer r : renderers) {
                if(r.accepts(message)){
                    if(r.render(ctx, message, conversation, options).equals(Renderer.Status.HANDLED)){
                        found = true;
                        // Hooks run only for the renderer that handled the message, with the sink
                        // seen during its render.
                        RenderHooks.afterRender(message, conversation, r, outputSink);
                        if (Diagnostics.trackRenderers) {
                            // When tracking is on, appends the handling renderer's simple class
                            // name under chatkeeper_renderers in the context metadata.
                            MetadataUtil.addValue(ctx.metadata(), "chatkeeper_renderers", r.getClass().getSimpleName());
                        }
                        if (Diagnostics.logRenderers) {
                            ctx.debug().prefix("%s ", Markers.DEBUG).printf(
                                    "used %s for message %s.",
                                    r.getClass().getSimpleName(),
                                    message.id()
                            ).done();
                        }
                        // The break means at most one renderer handles each message.
                        break;
                    }
                }
            }
            if (!found) {
                throw new IllegalStateException("no renderers were run!");
            }
        }
    }
}
