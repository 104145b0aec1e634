package com.martiansoftware.openai.chatgpt.types;

import java.util.List;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * What a message holds; which fields are set depends on its content type.
 *
 * @param contentType {@code text}, {@code multimodal_text}, {@code code}, ...
 * @param parts the parts of a text: strings, or objects such as image asset pointers
 * @param language the language of a code message
 * @param text the text of a code, execution output or quote message
 * @param thoughts the thoughts of a thoughts message
 * @param content the text of a reasoning recap
 * @param userProfile what the user says of themselves in their custom instructions
 * @param userInstructions how the user wants ChatGPT to answer
 */
public record Content(String contentType, List<JsonNode> parts, String language, String text,
                     List<Thought> thoughts, JsonNode content, String userProfile,
                     String userInstructions) {

    /**
     * One thought of a thoughts message.
     *
     * @param summary the thought's summary
     * @param content the thought itself
     */
    public record Thought(String summary, String content) {}

    private boolean is(String type) {
        // The type comes first, so a null contentType makes every check false instead of throwing.
        return type.equals(contentType);
    }

    /** @return true for {@code text} */
    public boolean isText() {
        return is("text");
    }

    /** @return true for {@code multimodal_text} */
    public boolean isMultimodalText() {
        return is("multimodal_text");
    }

    /** @return true for {@code code} */
    public boolean isCode() {
        return is("code");
    }

    /** @return true for {@code execution_output} */
    public boolean isExecutionOutput() {
        return is("execution_output");
    }

    /** @return true for {@code thoughts} */
    public boolean isThoughts() {
        return is("thoughts");
    }

    /** @return true for {@code reasoning_recap} */
    public boolean isReasoningRecap() {
        return is("reasoning_recap");
    }

    /** @return true for {@code user_editable_context} */
    public boolean isUserEditableContext() {
        return is("user_editable_context");
    }

    /** @return true for {@code system_error} */
    public boolean isSystemError() {
        return is("system_error");
    }

    /** @return true for {@code tether_browsing_display} */
    public boolean isTetherBrowsingDisplay() {
        return is("tether_browsing_display");
    }

    /** @return true for {@code tether_quote} */
    public boolean isTetherQuote() {
        return is("tether_quote");
    }

    /** @return true for {@code sonic_webpage} */
    public boolean isSonicWebpage() {
        return is("sonic_webpage");
    }

    /** @return true for {@code computer_output} */
    public boolean isComputerOutput() {
        return is("computer_output");
    }

    /**
     * @return the string parts, each stripped, joined by blank lines; empty when there are none
     */
    public String partsText() {
        // With no parts the result is "", and it is the same for parts that are only images or
        // blank strings.
        if (parts == null) return "";
        // Non-string parts such as image pointers are skipped, and blank strings are dropped so
        // that no empty paragraphs appear. Example: ["Hi ", {image}, "", " there"] gives
        // "Hi\n\nthere".
        return parts.stream().filter(JsonNode::isTextual).map(p -> p.asText().strip())
                .filter(s -> !s.isEmpty()).collect(Collectors.joining("\n\n"));
    }

    /**
     * @return the asset pointers of the image parts, such as {@code file-service://file-AbC123}
     */
    public List<String> imagePointers() {
        if (parts == null) return List.of();
        // path returns a missing node instead of null, so a part without content_type is skipped
        // and one without asset_pointer gives an empty pointer.
        return parts.stream().filter(p -> "image_asset_pointer".equals(p.path("content_type").asText()))
                .map(p -> p.path("asset_pointer").asText()).toList();
    }
}
