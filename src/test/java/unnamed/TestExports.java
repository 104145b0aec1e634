/*
 * Builds JSON in the shape of conversations.json with Jackson. The first conversation chains root
 * to m0 through m11, with alt as a second child of m4 and current_node at m11. The second
 * conversation has the single node x and is keyed by conversation_id. zip() writes that JSON alone
 * or with a three-byte image entry.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Builds the tests' ChatGPT exports: a conversation with a part for every stage, on a branch
 * beside a side branch, and an untitled one.
 */
public final class TestExports {

    /** The image's file name in the export. */
    public static final String IMAGE = "file-Img1-cat photo.png";

    /** id, role, author name, recipient, content (with ' for "). */
    private static final String[][] MESSAGES = {
        {"m0", "system", null, "all", "{'content_type':'text','parts':['']}"},
        {"m1", "user", null, "all", "{'content_type':'user_editable_context','user_profile':'I test.','user_instructions':'Be brief.'}"},
        {"m2", "user", null, "all", "{'content_type':'multimodal_text','parts':[{'content_type':'image_asset_pointer','asset_pointer':'file-service://file-Img1'},'What is this?']}"},
        {"m3", "assistant", null, "all", "{'content_type':'thoughts','thoughts':[{'summary':'Looking','content':'A cat.'}]}"},
        {"m4", "assistant", null, "all", "{'content_type':'reasoning_recap','content':'Thought for 2 seconds'}"},
        {"m5", "assistant", null, "all", "{'content_type':'text','parts':['It is a cat.']}"},
        {"m6", "assistant", null, "python", "{'content_type':'code','language':'python','text':'print(1 + 1)'}"},
        {"m7", "tool", "python", "all", "{'content_type':'execution_output','text':'2'}"},
        {"m8", "assistant", null, "canmore.create_textdoc", "{'content_type':'code','language':'json','text':'{\\'name\\':\\'Cat notes\\',\\'type\\':\\'code/python\\',\\'content\\':\\'cats = 1\\'}'}"},
        {"m9", "tool", "bio", "assistant", "{'content_type':'text','parts':['Likes cats.']}"},
        {"m10", "tool", "mystery", "all", "{'content_type':'multimodal_text','parts':['nothing']}"},
        {"m11", "assistant", null, "all", "{'content_type':'text','parts':['Bye.']}"},
    };

    private static final ObjectMapper JSON = new ObjectMapper();

    private TestExports() {}

    /**
     * Adds the node to mapping and appends its id to the parent's children, so the parent must
     * already be in mapping; a null parent makes the node a root. Single quotes in the content
     * become double quotes before parsing, so m8's \' turns into \", an escaped quote inside the
     * JSON text string.
     */
    private static ObjectNode node(ObjectNode mapping, String id, String parent, String[] m) throws IOException {
        final ObjectNode node = mapping.putObject(id).put("id", id).put("parent", parent);
        node.putArray("children");
        if (parent != null) ((ArrayNode) mapping.get(parent).get("children")).add(id);
        final ObjectNode message = node.putObject("message").put("id", id).put("recipient", m[3]);
        // Messages without an author name get a JSON null name.
        message.putObject("author").put("role", m[1]).put("name", m[2]);
        message.set("content", JSON.readTree(m[4].replace('\'', '"')));
        return node;
    }

    /**
     * @return the export's conversations.json
     */
    public static String conversationsJson() throws IOException {
        final ArrayNode conversations = JSON.createArrayNode();
        // Times are epoch seconds with fractions, 0.25 and 0.5, which the notes show as
        // milliseconds.
        final ObjectNode first = conversations.addObject().put("id", "c1").put("title", "Cats: a study?")
                .put("create_time", 1700000000.25).put("update_time", 1700000100.5);
        final ObjectNode mapping = first.putObject("mapping");
        // The root node has a null message and parent; node() fills its children.
        mapping.putObject("root").put("id", "root").putNull("message").putNull("parent").putArray("children");
        String parent = "root";
        // Each message takes the previous one as parent, forming one chain from the root.
        for (String[] m : MESSAGES) {
            node(mapping, m[0], parent, m);
            parent = m[0];
        }
        // alt is added after the chain, so it is m4's second child and lies off the path to
        // current_node.
        node(mapping, "alt", "m4", new String[] {"alt", "assistant", null, "all", "{'content_type':'text','parts':['Other branch.']}"});
        first.put("current_node", parent);

        // This conversation uses conversation_id instead of id, with whole-second times.
        final ObjectNode second = conversations.addObject().put("conversation_id", "c2").put("title", "")
                .put("create_time", 1700000000).put("update_time", 1700000000).put("current_node", "x");
        node(second.putObject("mapping"), "x", null, new String[] {"x", "user", null, "all", "{'content_type':'text','parts':['Hi']}"});
        return JSON.writeValueAsString(conversations);
    }

    /**
     * Writes the export as a .zip file.
     *
     * @param withImage false to leave the image out, which makes the export incomplete
     * @return the file
     */
    public static Path zip(Path file, boolean withImage) throws IOException {
        // Resources close in reverse order, so the zip stream finishes the archive before the file
        // stream closes.
        try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("conversations.json"));
            zip.write(conversationsJson().getBytes(StandardCharsets.UTF_8));
            if (withImage) {
                zip.putNextEntry(new ZipEntry(IMAGE));
                zip.write(new byte[] {1, 2, 3});
            }
        }
        return file;
    }
}
