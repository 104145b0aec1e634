package unnamed;

/**
 * Which parts of a conversation a note holds.
 */
public enum RenderMode {
    /** Everything that the renderers know how to write. */
    FULL,
    /** Only what the user and ChatGPT said to each other, with their images and documents. */
    TRANSCRIPT_ONLY
}
