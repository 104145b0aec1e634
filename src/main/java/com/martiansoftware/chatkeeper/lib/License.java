package com.martiansoftware.chatkeeper.lib;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Base64;
import java.util.Optional;

/**
 * A ChatKeeper licence. A licence code is the vendor's signed text, checked against the vendor's
 * public key. This build holds no vendor key, so {@link #parse(String)} refuses every code, and
 * {@link #current()} is always {@link Licenses#DEFAULT}.
 */
public final class License {

    private final boolean valid;
    /**
     * Null means the licence never ends.
     */
    private final Instant expiration;

    /**
     * Package-private: only this package makes licences, such as Licenses.DEFAULT.
     */
    License(boolean valid, Instant expiration) {
        this.valid = valid;
        this.expiration = expiration;
    }

    /**
     * Reads a licence code.
     *
     * @param code the licence code
     * @return the licence
     * @throws IllegalArgumentException if the code is unreadable or not signed by the vendor
     */
    public static License parse(String code) {
        final byte[] signed;
        try {
            // Whitespace is removed first, so a code pasted across several lines decodes as one.
            signed = Base64.getDecoder().decode(code.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("This licence code is unreadable.", e);
        }
        // An empty or whitespace-only code decodes to no bytes and counts as unreadable.
        if (signed.length == 0) throw new IllegalArgumentException("This licence code is unreadable.");
        // Every code that decodes is refused here, so parse never returns normally.
        throw new IllegalArgumentException(
                "This licence code is not signed by the vendor: this build holds no vendor key to check it against.");
    }

    /**
     * Stores a licence code in the licence file, if it parses.
     *
     * @param code the licence code
     * @throws IllegalArgumentException if the code is not a licence
     * @throws IOException if the licence file can't be written
     */
    public static void install(String code) throws IOException {
        // parse throws before anything is written, so a code that doesn't parse is never stored.
        parse(code);
        // Creates the ChatKeeper folder on the first install.
        Files.createDirectories(file().getParent());
        Files.writeString(file(), code.strip());
    }

    /**
     * @return the installed licence, or {@link Licenses#DEFAULT} when there is none or it doesn't
     *         parse
     */
    public static License current() {
        try {
            // A missing or unreadable file throws IOException and a refused code throws
            // IllegalArgumentException; either one gives DEFAULT.
            return parse(Files.readString(file()));
        } catch (IOException | RuntimeException e) {
            return Licenses.DEFAULT;
        }
    }

    /**
     * @return the licence file, in the user's ChatKeeper folder; the {@code chatkeeper.home}
     *         system property points that folder elsewhere
     */
    static Path file() {
        // For example, with user.home /home/u and no chatkeeper.home set, the file is
        // /home/u/.chatkeeper/license.txt.
        final String home = System.getProperty("chatkeeper.home",
                Path.of(System.getProperty("user.home"), ".chatkeeper").toString());
        return Path.of(home, "license.txt");
    }

    /** @return true if the licence is a real one */
    public boolean isValid() {
        return valid;
    }

    /** @return true if the licence has ended */
    public boolean isExpired() {
        // A licence without an expiration never expires.
        return expiration != null && expiration.isBefore(Instant.now());
    }

    /** @return when the licence ends, if it does */
    public Optional<Instant> expiration() {
        return Optional.ofNullable(expiration);
    }
}
