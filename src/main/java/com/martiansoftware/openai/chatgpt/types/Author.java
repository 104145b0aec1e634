package com.martiansoftware.openai.chatgpt.types;

/**
 * The author of a message.
 *
 * @param role {@code user}, {@code assistant}, {@code system} or {@code tool}
 * @param name the tool's name for a tool message, else usually null
 */
public record Author(String role, String name) {

    /** @return true if the user wrote the message */
    public boolean isUser() {
        // The literal comes first, so a null role makes every check here false.
        return "user".equals(role);
    }

    /** @return true if ChatGPT wrote the message */
    public boolean isAssistant() {
        return "assistant".equals(role);
    }

    /** @return true if the message is a system message */
    public boolean isSystem() {
        return "system".equals(role);
    }

    /** @return true if a tool wrote the message */
    public boolean isTool() {
        return "tool".equals(role);
    }

    /** @return the author's name as the export gives it, or null */
    public String rawName() {
        // Returns the same value as the name accessor.
        return name;
    }
}
