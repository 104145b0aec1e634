package unnamed;

import com.martiansoftware.chatkeeper.lib.Options;
import com.martiansoftware.openai.chatgpt.types.Conversation;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.ProviderNotFoundException;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

/**
 * A ChatGPT export, read from its .zip file, its unzipped folder or a bare conversations.json.
 */
public final class ExportInfo implements Closeable {

    /**
     * SNAKE_CASE maps JSON names such as create_time onto camelCase properties; unknown properties
     * are ignored, so new fields in an export don't fail the read.
     */
    private static final ObjectMapper JSON = new ObjectMapper()
            .setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Null for a folder or a bare conversations.json, and then close() has nothing to close.
     */
    private final FileSystem zip;
    private final List<Conversation> conversations;
    private final List<Path> files;
    private final boolean incomplete;

    private ExportInfo(Path source, FileSystem zip, Path root) throws IOException {
        this.zip = zip;
        final Path json = root.resolve("conversations.json");
        // A source without conversations.json is rejected before anything else is read.
        if (!Files.isRegularFile(json)) throw notAnExport(source, "it holds no conversations.json");
        try (InputStream in = Files.newInputStream(json)) {
            conversations = Arrays.asList(JSON.readValue(in, Conversation[].class));
        } catch (JsonProcessingException e) {
            // Only a JSON error becomes "not an export"; other IOExceptions propagate unchanged.
            throw notAnExport(source, "its conversations.json can't be read (%s)".formatted(e.getOriginalMessage()));
        }
        // Every regular file under root is listed once, so file() searches this list rather than
        // the disk. For a bare conversations.json, this covers its folder and all subfolders.
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).toList();
        }
        // The export counts as incomplete when any image pointer of any message has no matching
        // file; this is worked out once, at read time.
        incomplete = conversations.stream().flatMap(c -> c.messages().stream())
                .flatMap(m -> m.content().imagePointers().stream()).anyMatch(p -> file(p).isEmpty());
    }

    private static IOException notAnExport(Path source, String why) {
        return new IOException("%s is not a ChatGPT export: %s.".formatted(source, why));
    }

    /**
     * Reads an export.
     *
     * @param path the export's .zip file, its unzipped folder or its conversations.json
     * @return the export
     * @throws IOException if the path can't be read or is not an export
     */
    public static ExportInfo read(Path path) throws IOException {
        if (!Files.exists(path)) throw new IOException("%s was not found.".formatted(path));
        if (Files.isDirectory(path)) return new ExportInfo(path, null, path);
        if (path.getFileName().toString().equals("conversations.json")) {
            // toAbsolutePath keeps getParent from returning null for a bare relative name such as
            // "conversations.json".
            return new ExportInfo(path, null, path.toAbsolutePath().getParent());
        }
        final FileSystem zip;
        try {
            // Anything that is neither a folder nor a conversations.json is opened as a zip; a
            // file that isn't one is reported as "not an export".
            zip = FileSystems.newFileSystem(path);
        } catch (IOException | ProviderNotFoundException e) {
            throw notAnExport(path, "it is not a .zip file, a folder or a conversations.json");
        }
        try {
            return new ExportInfo(path, zip, zip.getPath("/"));
        } catch (IOException e) {
            // No ExportInfo owns the zip when its content is rejected, so it is closed here before
            // rethrowing.
            zip.close();
            throw e;
        }
    }

    /**
     * @return the export's conversations, in the export's order
     */
    public List<Conversation> conversations() {
        return conversations;
    }

    /**
     * @return true if a message points at a file that the export doesn't hold
     */
    public boolean isIncomplete() {
        return incomplete;
    }

    /**
     * Finds the exported file for an asset pointer: the file whose name starts with its id.
     *
     * @param assetPointer such as {@code file-service://file-AbC123} or {@code sediment://file_00ab}
     * @return the file, if the export holds it
     */
    public Optional<Path> file(String assetPointer) {
        final int scheme = assetPointer.indexOf("://");
        final String id = (scheme < 0) ? assetPointer : assetPointer.substring(scheme + 3);
        // An empty id would match every file through startsWith, so it matches none.
        if (id.isEmpty()) return Optional.empty();
        // The first file in walk order whose name starts with the id wins.
        return files.stream().filter(f -> f.getFileName().toString().startsWith(id)).findFirst();
    }

    /**
     * Copies the image's file into the attachments folder, unless this is a dry run.
     *
     * @param assetPointer the image's asset pointer
     * @param options the options of this run
     * @return the Markdown that shows the image from a note in the output folder, or a line that
     *         says the image is not in the export
     * @throws IOException if the file can't be copied
     */
    public String attach(String assetPointer, Options options) throws IOException {
        final Optional<Path> file = file(assetPointer);
        if (file.isEmpty()) return "*(The image %s is not in the export.)*".formatted(assetPointer);
        // The file keeps its exported name, and a file of that name already in the attachments
        // folder is replaced.
        final Path target = options.attachmentsDir().resolve(file.get().getFileName().toString());
        if (!options.isDryRun()) {
            Files.createDirectories(target.getParent());
            Files.copy(file.get(), target, StandardCopyOption.REPLACE_EXISTING);
        }
        // The link is relative to the output folder: output "notes" and target
        // "notes/attachments/a.png" give "attachments/a.png".
        final Path link = options.output().toAbsolutePath().relativize(target.toAbsolutePath());
        // Backslashes become slashes and spaces become %20, so the Markdown link works for Windows
        // paths and names with spaces.
        return "![](%s)".formatted(link.toString().replace('\\', '/').replace(" ", "%20"));
    }

    /**
     * Closes the export's .zip file, if it was read from one.
     */
    @Override
    public void close() {
        try {
            if (zip != null) zip.close();
        } catch (IOException e) {
            // close() declares no IOException, so a try-with-resources on this export needs no
            // catch for it; failures surface as UncheckedIOException.
            throw new UncheckedIOException(e);
        }
    }
}
