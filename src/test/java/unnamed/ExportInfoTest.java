/*
 * Checks that ExportInfo.read takes a zip, a folder or a bare conversations.json, and gives back a
 * closeable view of its conversations, their files and whether it is incomplete. Messages of a
 * conversation follow the branch that ends at its current node. For paths that are not exports,
 * the check is that read throws an IOException naming the path and the reason.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.martiansoftware.openai.chatgpt.types.Message;

/**
 * Reading an export in each of its forms, and what is not one.
 */
class ExportInfoTest {

    @TempDir
    Path dir;

    @Test
    void readsAZipAFolderAndABareConversationsJson() throws Exception {
        // The folder holds the same conversations.json and a png named for a sediment pointer, but
        // not the zip's image.
        final Path folder = Files.createDirectory(dir.resolve("export"));
        Files.writeString(folder.resolve("conversations.json"), TestExports.conversationsJson());
        Files.write(folder.resolve("file_00ab-other.png"), new byte[] {1});
        for (Path path : List.of(TestExports.zip(dir.resolve("export.zip"), true), folder,
                folder.resolve("conversations.json"))) {
            try (ExportInfo info = ExportInfo.read(path)) {
                // The second conversation has no id key, so c2 comes from its conversation_id.
                assertEquals(List.of("Cats: a study?", ""), info.conversations().stream().map(c -> c.title()).toList());
                assertEquals("c2", info.conversations().get(1).id());
                assertEquals(path.toString().endsWith(".zip"), info.file("file-service://file-Img1").isPresent());
                assertEquals(!path.toString().endsWith(".zip"), info.isIncomplete());
                assertEquals(!path.toString().endsWith(".zip"), info.file("sediment://file_00ab").isPresent());
            }
        }
    }

    @Test
    void messagesFollowTheBranchFromTheRootToTheCurrentNode() throws Exception {
        try (ExportInfo info = ExportInfo.read(TestExports.zip(dir.resolve("export.zip"), true))) {
            // The side node alt under m4 is left out, and so is the root, which has no message.
            assertEquals(List.of("m0", "m1", "m2", "m3", "m4", "m5", "m6", "m7", "m8", "m9", "m10", "m11"),
                    info.conversations().get(0).messages().stream().map(Message::id).toList());
        }
    }

    @Test
    void whatIsNotAnExportSaysSo() throws Exception {
        Files.writeString(dir.resolve("notes.txt"), "hello");
        Files.createDirectory(dir.resolve("bad"));
        Files.writeString(dir.resolve("bad/conversations.json"), "[{");
        // Each pair is a path under the temporary folder and a fragment of the expected message;
        // "." is the temporary folder itself, which has no conversations.json.
        for (String[] c : new String[][] {{"missing.zip", "missing.zip was not found."},
            {"notes.txt", "notes.txt is not a ChatGPT export: it is not a .zip file"},
            {".", "is not a ChatGPT export: it holds no conversations.json."},
            {"bad", "bad is not a ChatGPT export: its conversations.json can't be read"}}) {
            final IOException e = assertThrows(IOException.class, () -> ExportInfo.read(dir.resolve(c[0])));
            assertTrue(e.getMessage().contains(c[1]), e.getMessage());
        }
        // Reading a missing path does not create it.
        assertFalse(Files.exists(dir.resolve("missing.zip")));
    }
}
