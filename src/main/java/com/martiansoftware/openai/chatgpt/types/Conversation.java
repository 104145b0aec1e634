package com.martiansoftware.openai.chatgpt.types;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One conversation of a ChatGPT export, as it stands in {@code conversations.json}.
 *
 * @param id the conversation's id (older exports name it {@code conversation_id})
 * @param conversationId the conversation's id under its other name
 * @param title the conversation's title
 * @param createTime when it was created, in epoch seconds
 * @param updateTime when it was last updated, in epoch seconds
 * @param currentNode the id of the node that ends the branch the user last saw
 * @param mapping every node of the conversation's tree, by node id
 */
public record Conversation(String id, String conversationId, String title, Double createTime,
                           Double updateTime, String currentNode, Map<String, Node> mapping) {

    /**
     * One node of the conversation's tree.
     *
     * @param message the node's message, or null
     * @param parent the parent node's id, or null for the root
     */
    public record Node(Message message, String parent) {}

    /**
     * @return the conversation's id, under whichever name the export gives it
     */
    @Override
    public String id() {
        // Older exports set only conversation_id; when both are set, id wins.
        return (id != null) ? id : conversationId;
    }

    private static Instant instant(Double epochSeconds) {
        // Seconds are rounded to milliseconds: 1700000000.1234 gives 1700000000123 ms.
        return (epochSeconds == null) ? null : Instant.ofEpochMilli(Math.round(epochSeconds * 1000));
    }

    /**
     * @return when the conversation was created, or null if the export doesn't say
     */
    public Instant created() {
        return instant(createTime);
    }

    /**
     * @return when the conversation was last updated, or null if the export doesn't say
     */
    public Instant updated() {
        return instant(updateTime);
    }

    /**
     * @return the messages of the branch from the root to the current node, in order; nodes
     *         without a message are skipped
     */
    public List<Message> messages() {
        final List<Message> result = new ArrayList<>();
        // Without a mapping or a current node the list is empty.
        Node node = (mapping == null || currentNode == null) ? null : mapping.get(currentNode);
        // Walks parent links from the current node up to the root, so nodes that sit only on other
        // branches are left out.
        while (node != null) {
            if (node.message() != null) result.add(node.message());
            // A parent id that isn't in the mapping ends the walk there.
            node = (node.parent() == null) ? null : mapping.get(node.parent());
        }
        // The walk collects messages from the current node back to the root; reversing puts them
        // in root-first order.
        Collections.reverse(result);
        return result;
    }
}
