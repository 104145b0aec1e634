package unnamed;

/**
 * Whether the user lets the program send feedback.
 */
public final class Feedback {

    private Feedback() {}

    /**
     * @return true if the {@code chatkeeper.feedback} system property is {@code true}
     */
    public static boolean isEnabled() {
        // Only "true", in any case, enables feedback; an unset property or any other value
        // disables it.
        return Boolean.getBoolean("chatkeeper.feedback");
    }
}
