package com.martiansoftware.openai.chatgpt.types;

/**
 * One message of a conversation.
 *
 * @param id the message's id
 * @param author who wrote it
 * @param content what it holds
 * @param recipient whom it is for: {@code all}, {@code python}, a tool's name, ...
 */
public record Message(String id, Author author, Content content, String recipient) {}
