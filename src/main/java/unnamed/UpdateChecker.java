/*
 * Builds one shared object that, when the class loads, derives three values from fixed seed
 * strings and then serves them unchanged: a decoded text, an Instant parsed from a second decoded
 * string, and a flag that says whether the text contains a third decoded keyword, ignoring case.
 * The three decode methods share one scheme: repeat the seed's characters up to a set length, take
 * its UTF-8 bytes, fill a fixed-size byte array from a series of mixing steps, and read that array
 * back as UTF-8. The field initializers run those decodes once inside the private constructor, and
 * the getters return the stored results. Only decodeTimestamp, being public, redoes its work on
 * each call.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Function;

public class UpdateChecker {

    private final Properties properties = new Properties();
    /**
     * Set during class initialization, which the JVM runs once and under its own lock, so
     * concurrent first callers of getInstance all get this one fully built object. Its instance
     * fields are final, so their values are visible to every thread that reads this reference.
     */
    private static final UpdateChecker instance = new UpdateChecker();
    /**
     * Instance fields run in textual order inside the private constructor, so the timestamp is
     * parsed before the text is built. parseTimestamp returns null for text that does not parse,
     * so this Optional is empty then.
     */
    private final Optional<Instant> timestamp = Optional.ofNullable(parseTimestamp());
    /**
     * decodeText returns either "" or a new String and never null, so in the shown code this
     * Optional is always present.
     */
    private final Optional<String> decodedText = Optional.ofNullable(decodeText());
    /**
     * Must stay below the decodedText field: initializers run top to bottom, so if moved above,
     * decodedText would still be null and the map call would throw a NullPointerException while
     * the class initializes. Both strings are lowercased with the default locale before contains,
     * so a text "ABcde" matches a keyword "bc". This is the only call of decodeKeyword, so it runs
     * once.
     */
    private final boolean hasKeyword = decodedText.map(text -> text.toLowerCase().contains(decodeKeyword().toLowerCase())).orElse(false);

    // Each decode method stretches its seed and mixes its bytes into a fixed-length string.
    private String decodeKeyword() {
        String s = "ChatKeeper";
        // The empty-input guard is needed because the stretch loop computes j % x.length(), which
        // would throw ArithmeticException for a length of zero. An empty seed therefore yields "".
        Function<String,String> f = x -> {
            if (x.isEmpty()) {
                return "";
            }
            StringBuilder sb = new StringBuilder(x);
            // Appends the seed's own characters in a cycle until the length reaches 10. For
            // example "abc" becomes "abcabcabca". A seed that already has 10 or more characters is
            // kept whole and is not cut.
            for (int j = x.length(); j < 10; j++) {
                sb.append(x.charAt(j % x.length()));
            }
            // Non-ASCII characters take more than one UTF-8 byte, so xb.length is at least the
            // stretched length of 10. The highest fixed index read in the steps is 9, so those
            // direct reads stay in bounds.
            byte[] xb = sb.toString().getBytes(StandardCharsets.UTF_8);
            byte[] yb = new byte[9];
            int i = 0;
            // xb.length is at least 10 and yb has 9 slots, so k is 9 for any non-empty seed. Every
            // i < k guard then passes and all 9 slots are written in order. The guards would only
            // cut steps short if the stretch length fell below the output length.
            int k = Math.min(xb.length, yb.length);
            if (i < k) {
                // Each step chooses two source positions from seed bytes. idx is a byte plus a
                // constant, masked to 0..255 and then reduced modulo xb.length. For example, if
                // xb[6] were 200, then (200 + 82) & 0xFF = 26, and 26 % 10 = 6.
                int idx = ((xb[6] & 0xFF) + 82) & 0xFF;
                // In Java, & binds tighter than ^, so this reads as (xb[0] & 0xFF) ^ 250, not
                // xb[0] & (0xFF ^ 250). For example, a byte of 100 gives 100 ^ 250 = 158, and 158
                // % 10 = 8.
                int roff = (xb[0] & 0xFF ^ 250) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                // The output byte is the idx byte XORed with a constant, plus the roff byte after
                // its rotation, plus another constant, keeping the low 8 bits. A rotation of 0
                // leaves the byte unchanged. For example, 65 and 66 give (65 ^ 58) = 123, then 123
                // + 66 + 174 = 363, and 363 & 0xFF = 107.
                int v = ((xb[idx] & 0xFF ^ 58) + (Integer.rotateLeft(xb[roff] & 0xFF, 0) & 0xFF) + 174) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[2] & 0xFF) + 166) & 0xFF;
                int roff = (xb[5] & 0xFF ^ 180) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                // The rotation acts on a 32-bit int whose value is below 256, so no bits wrap
                // around. Masking with 0xFF after it therefore equals (b << 7) & 0xFF, where only
                // the lowest bit of b survives, as 128 or 0. For example, b = 3 gives 384, then
                // 128.
                int v = ((xb[idx] & 0xFF ^ 254) + (Integer.rotateLeft(xb[roff] & 0xFF, 7) & 0xFF) + 214) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[2] & 0xFF) + 118) & 0xFF;
                int roff = (xb[0] & 0xFF ^ 213) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 82) + (Integer.rotateLeft(xb[roff] & 0xFF, 5) & 0xFF) + 223) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[2] & 0xFF) + 214) & 0xFF;
                int roff = (xb[7] & 0xFF ^ 1) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 204) + (Integer.rotateLeft(xb[roff] & 0xFF, 3) & 0xFF) + 28) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[8] & 0xFF) + 44) & 0xFF;
                int roff = (xb[1] & 0xFF ^ 81) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 159) + (Integer.rotateLeft(xb[roff] & 0xFF, 6) & 0xFF) + 116) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[9] & 0xFF) + 106) & 0xFF;
                int roff = (xb[2] & 0xFF ^ 156) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 177) + (Integer.rotateLeft(xb[roff] & 0xFF, 1) & 0xFF) + 154) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[1] & 0xFF) + 206) & 0xFF;
                int roff = (xb[0] & 0xFF ^ 191) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 33) + (Integer.rotateLeft(xb[roff] & 0xFF, 4) & 0xFF) + 251) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[1] & 0xFF) + 152) & 0xFF;
                int roff = (xb[5] & 0xFF ^ 112) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 64) + (Integer.rotateLeft(xb[roff] & 0xFF, 5) & 0xFF) + 111) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[3] & 0xFF) + 25) & 0xFF;
                int roff = (xb[9] & 0xFF ^ 191) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 252) + (Integer.rotateLeft(xb[roff] & 0xFF, 6) & 0xFF) + 145) & 0xFF;
                yb[i++] = (byte) v;
            }
            // Bytes at 0x80 or above that do not form valid UTF-8 sequences become U+FFFD, so the
            // returned string can have a different char count than the 9 bytes. This string is
            // what the keyword check compares against.
            return new String(yb, StandardCharsets.UTF_8);

        };
        // The mixing is recomputed on every call; this method stores nothing.
        String decoded = f.apply(s);
        return decoded;
    }

    /**
     * The body is empty because all the work happens in the field initializers, which Java runs
     * inside this constructor before the body. Being private, this constructor can only be reached
     * through the static instance field.
     */
    private UpdateChecker() {}

    /**
     * The value was computed once at construction. It is empty when the decoded text did not
     * parse as a timestamp.
     */
    public Optional<Instant> getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the value built at construction; decodeText is not run again.
     */
    public Optional<String> getDecodedText() {
        return decodedText;
    }

    /**
     * Returns the flag fixed at construction. It is false whenever the decoded text does not
     * contain the lowercased keyword.
     */
    public boolean hasKeyword() {
        return hasKeyword;
    }

    /**
     * Uses the same scheme with a stretch to 56 characters and a 29-byte output. The seed has 48
     * ASCII characters, so the characters at seed positions 0 to 7 are appended, and xb has
     * exactly 56 bytes. The highest fixed index read below is 53.
     */
    private String decodeText() {
        String s = "https://app.example/chatkeeper/check-for-updates";
        Function<String,String> f = x -> {
            if (x.isEmpty()) {
                return "";
            }
            StringBuilder sb = new StringBuilder(x);
            for (int j = x.length(); j < 56; j++) {
                sb.append(x.charAt(j % x.length()));
            }
            byte[] xb = sb.toString().getBytes(StandardCharsets.UTF_8);
            // xb has 56 bytes and yb has 29 slots, so k is 29 and all 29 steps run.
            byte[] yb = new byte[29];
            int i = 0;
            int k = Math.min(xb.length, yb.length);
            if (i < k) {
                // The masked value ranges over 0..255, which is wider than 56, so the modulo
                // matters. For example, if xb[17] were 200, then (200 + 98) & 0xFF = 42, which
                // stays 42. A masked value of 60 would become 4.
                int idx = ((xb[17] & 0xFF) + 98) & 0xFF;
                int roff = (xb[18] & 0xFF ^ 31) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 117) + (Integer.rotateLeft(xb[roff] & 0xFF, 3) & 0xFF) + 244) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[37] & 0xFF) + 115) & 0xFF;
                int roff = (xb[45] & 0xFF ^ 7) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 228) + (Integer.rotateLeft(xb[roff] & 0xFF, 4) & 0xFF) + 2) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[8] & 0xFF) + 180) & 0xFF;
                int roff = (xb[15] & 0xFF ^ 10) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 217) + (Integer.rotateLeft(xb[roff] & 0xFF, 4) & 0xFF) + 102) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[37] & 0xFF) + 224) & 0xFF;
                int roff = (xb[38] & 0xFF ^ 159) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 160) + (Integer.rotateLeft(xb[roff] & 0xFF, 4) & 0xFF) + 153) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[52] & 0xFF) + 155) & 0xFF;
                int roff = (xb[9] & 0xFF ^ 182) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                // As in the keyword method, a 7-bit rotation followed by & 0xFF keeps only the
                // lowest bit of the roff byte, moved to 128.
                int v = ((xb[idx] & 0xFF ^ 54) + (Integer.rotateLeft(xb[roff] & 0xFF, 7) & 0xFF) + 217) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[48] & 0xFF) + 236) & 0xFF;
                int roff = (xb[5] & 0xFF ^ 250) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 201) + (Integer.rotateLeft(xb[roff] & 0xFF, 5) & 0xFF) + 42) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[34] & 0xFF) + 158) & 0xFF;
                int roff = (xb[27] & 0xFF ^ 97) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 220) + (Integer.rotateLeft(xb[roff] & 0xFF, 1) & 0xFF) + 195) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[10] & 0xFF) + 149) & 0xFF;
                int roff = (xb[8] & 0xFF ^ 96) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 5) + (Integer.rotateLeft(xb[roff] & 0xFF, 1) & 0xFF) + 66) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[20] & 0xFF) + 147) & 0xFF;
                int roff = (xb[26] & 0xFF ^ 34) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 145) + (Integer.rotateLeft(xb[roff] & 0xFF, 6) & 0xFF) + 192) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[12] & 0xFF) + 109) & 0xFF;
                int roff = (xb[21] & 0xFF ^ 89) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 38) + (Integer.rotateLeft(xb[roff] & 0xFF, 2) & 0xFF) + 60) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[53] & 0xFF) + 227) & 0xFF;
                int roff = (xb[3] & 0xFF ^ 52) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 58) + (Integer.rotateLeft(xb[roff] & 0xFF, 5) & 0xFF) + 195) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[29] & 0xFF) + 82) & 0xFF;
                int roff = (xb[53] & 0xFF ^ 124) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 17) + (Integer.rotateLeft(xb[roff] & 0xFF, 6) & 0xFF) + 136) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[2] & 0xFF) + 126) & 0xFF;
                int roff = (xb[48] & 0xFF ^ 140) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 228) + (Integer.rotateLeft(xb[roff] & 0xFF, 6) & 0xFF) + 145) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[25] & 0xFF) + 215) & 0xFF;
                int roff = (xb[30] & 0xFF ^ 119) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 167) + (Integer.rotateLeft(xb[roff] & 0xFF, 4) & 0xFF) + 75) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[50] & 0xFF) + 108) & 0xFF;
                int roff = (xb[16] & 0xFF ^ 5) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 89) + (Integer.rotateLeft(xb[roff] & 0xFF, 7) & 0xFF) + 62) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[17] & 0xFF) + 153) & 0xFF;
                int roff = (xb[30] & 0xFF ^ 10) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 142) + (Integer.rotateLeft(xb[roff] & 0xFF, 5) & 0xFF) + 235) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[38] & 0xFF) + 180) & 0xFF;
                int roff = (xb[23] & 0xFF ^ 232) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 2) + (Integer.rotateLeft(xb[roff] & 0xFF, 1) & 0xFF) + 58) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[34] & 0xFF) + 169) & 0xFF;
                int roff = (xb[32] & 0xFF ^ 11) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 214) + (Integer.rotateLeft(xb[roff] & 0xFF, 3) & 0xFF) + 124) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[6] & 0xFF) + 20) & 0xFF;
                int roff = (xb[18] & 0xFF ^ 6) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 184) + (Integer.rotateLeft(xb[roff] & 0xFF, 7) & 0xFF) + 169) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[46] & 0xFF) + 142) & 0xFF;
                int roff = (xb[33] & 0xFF ^ 22) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 83) + (Integer.rotateLeft(xb[roff] & 0xFF, 6) & 0xFF) + 55) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[16] & 0xFF) + 36) & 0xFF;
                int roff = (xb[20] & 0xFF ^ 114) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 188) + (Integer.rotateLeft(xb[roff] & 0xFF, 1) & 0xFF) + 171) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[34] & 0xFF) + 133) & 0xFF;
                int roff = (xb[43] & 0xFF ^ 117) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 145) + (Integer.rotateLeft(xb[roff] & 0xFF, 1) & 0xFF) + 136) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[9] & 0xFF) + 80) & 0xFF;
                int roff = (xb[34] & 0xFF ^ 219) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 194) + (Integer.rotateLeft(xb[roff] & 0xFF, 1) & 0xFF) + 200) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[39] & 0xFF) + 183) & 0xFF;
                int roff = (xb[37] & 0xFF ^ 140) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 205) + (Integer.rotateLeft(xb[roff] & 0xFF, 6) & 0xFF) + 81) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[47] & 0xFF) + 148) & 0xFF;
                int roff = (xb[52] & 0xFF ^ 154) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 46) + (Integer.rotateLeft(xb[roff] & 0xFF, 6) & 0xFF) + 119) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[27] & 0xFF) + 91) & 0xFF;
                int roff = (xb[0] & 0xFF ^ 8) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 50) + (Integer.rotateLeft(xb[roff] & 0xFF, 6) & 0xFF) + 6) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[9] & 0xFF) + 1) & 0xFF;
                int roff = (xb[39] & 0xFF ^ 135) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 196) + (Integer.rotateLeft(xb[roff] & 0xFF, 1) & 0xFF) + 212) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[51] & 0xFF) + 60) & 0xFF;
                int roff = (xb[20] & 0xFF ^ 117) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                // A rotation of 0 adds the roff byte unchanged. For example, 13 and 40 give (13 ^
                // 13) = 0, then 0 + 40 + 227 = 267, and 267 & 0xFF = 11.
                int v = ((xb[idx] & 0xFF ^ 13) + (Integer.rotateLeft(xb[roff] & 0xFF, 0) & 0xFF) + 227) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[33] & 0xFF) + 203) & 0xFF;
                int roff = (xb[42] & 0xFF ^ 27) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 163) + (Integer.rotateLeft(xb[roff] & 0xFF, 7) & 0xFF) + 88) & 0xFF;
                yb[i++] = (byte) v;
            }
            // Up to 29 bytes are read back as UTF-8. Invalid sequences become U+FFFD, so the char
            // length can differ from 29.
            return new String(yb, StandardCharsets.UTF_8);

        };
        // Within this class, this is reached only from the decodedText initializer, so it runs
        // once per class load.
        String decoded = f.apply(s);
        return decoded;
    }

    /**
     * This returns null if the decoded text is not an ISO offset date-time, such as one containing
     * a U+FFFD replacement, so construction never fails on it.
     */
    private Instant parseTimestamp() {
        try {
            // OffsetDateTime.parse expects ISO_OFFSET_DATE_TIME text, which must end in an offset
            // such as "Z" or "+01:00". toInstant then drops the offset and keeps the same point on
            // the UTC timeline. decodeTimestamp never returns null, so the parse always gets a
            // string.
            return OffsetDateTime.parse(decodeTimestamp()).toInstant();
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * Uses the same scheme with a stretch to 27 characters and a 25-byte output. It is public and
     * recomputes on each call, unlike getTimestamp, which returns the parsed value stored at
     * construction.
     */
    public String decodeTimestamp() {
        String s = "https://app.example";
        Function<String,String> f = x -> {
            if (x.isEmpty()) {
                return "";
            }
            StringBuilder sb = new StringBuilder(x);
            // The seed has 19 ASCII characters, so j runs from 19 to 26 and appends the characters
            // at seed positions 0 to 7, giving 27 bytes. The highest fixed index read below is 26,
            // the last one.
            for (int j = x.length(); j < 27; j++) {
                sb.append(x.charAt(j % x.length()));
            }
            byte[] xb = sb.toString().getBytes(StandardCharsets.UTF_8);
            byte[] yb = new byte[25];
            int i = 0;
            // xb has 27 bytes and yb has 25 slots, so k is 25 and every step runs.
            int k = Math.min(xb.length, yb.length);
            if (i < k) {
                int idx = ((xb[1] & 0xFF) + 186) & 0xFF;
                int roff = (xb[16] & 0xFF ^ 82) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 222) + (Integer.rotateLeft(xb[roff] & 0xFF, 0) & 0xFF) + 90) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[2] & 0xFF) + 56) & 0xFF;
                int roff = (xb[20] & 0xFF ^ 97) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 237) + (Integer.rotateLeft(xb[roff] & 0xFF, 5) & 0xFF) + 145) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[4] & 0xFF) + 205) & 0xFF;
                int roff = (xb[23] & 0xFF ^ 224) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 97) + (Integer.rotateLeft(xb[roff] & 0xFF, 5) & 0xFF) + 95) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[20] & 0xFF) + 166) & 0xFF;
                int roff = (xb[4] & 0xFF ^ 125) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 66) + (Integer.rotateLeft(xb[roff] & 0xFF, 0) & 0xFF) + 91) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[25] & 0xFF) + 211) & 0xFF;
                int roff = (xb[18] & 0xFF ^ 193) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 37) + (Integer.rotateLeft(xb[roff] & 0xFF, 4) & 0xFF) + 113) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[7] & 0xFF) + 75) & 0xFF;
                int roff = (xb[21] & 0xFF ^ 220) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 205) + (Integer.rotateLeft(xb[roff] & 0xFF, 0) & 0xFF) + 36) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[21] & 0xFF) + 159) & 0xFF;
                int roff = (xb[2] & 0xFF ^ 216) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 82) + (Integer.rotateLeft(xb[roff] & 0xFF, 4) & 0xFF) + 229) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[7] & 0xFF) + 78) & 0xFF;
                int roff = (xb[11] & 0xFF ^ 98) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 209) + (Integer.rotateLeft(xb[roff] & 0xFF, 1) & 0xFF) + 172) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[16] & 0xFF) + 143) & 0xFF;
                int roff = (xb[20] & 0xFF ^ 57) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 7) + (Integer.rotateLeft(xb[roff] & 0xFF, 1) & 0xFF) + 97) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[20] & 0xFF) + 104) & 0xFF;
                int roff = (xb[14] & 0xFF ^ 159) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 110) + (Integer.rotateLeft(xb[roff] & 0xFF, 5) & 0xFF) + 80) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[13] & 0xFF) + 85) & 0xFF;
                int roff = (xb[25] & 0xFF ^ 40) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 51) + (Integer.rotateLeft(xb[roff] & 0xFF, 5) & 0xFF) + 66) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[16] & 0xFF) + 16) & 0xFF;
                int roff = (xb[3] & 0xFF ^ 114) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 17) + (Integer.rotateLeft(xb[roff] & 0xFF, 2) & 0xFF) + 251) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[25] & 0xFF) + 123) & 0xFF;
                int roff = (xb[16] & 0xFF ^ 214) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 25) + (Integer.rotateLeft(xb[roff] & 0xFF, 7) & 0xFF) + 199) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[26] & 0xFF) + 235) & 0xFF;
                int roff = (xb[2] & 0xFF ^ 225) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 191) + (Integer.rotateLeft(xb[roff] & 0xFF, 1) & 0xFF) + 206) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[11] & 0xFF) + 251) & 0xFF;
                int roff = (xb[7] & 0xFF ^ 60) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 225) + (Integer.rotateLeft(xb[roff] & 0xFF, 7) & 0xFF) + 33) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[16] & 0xFF) + 253) & 0xFF;
                // XOR with 0 leaves the byte as it is, so roff here is just xb[21] % 27.
                int roff = (xb[21] & 0xFF ^ 0) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 38) + (Integer.rotateLeft(xb[roff] & 0xFF, 3) & 0xFF) + 112) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[8] & 0xFF) + 39) & 0xFF;
                int roff = (xb[10] & 0xFF ^ 86) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 122) + (Integer.rotateLeft(xb[roff] & 0xFF, 1) & 0xFF) + 93) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[15] & 0xFF) + 198) & 0xFF;
                int roff = (xb[10] & 0xFF ^ 214) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                // With XOR 0 and rotation 0, this step reduces to (xb[idx] + xb[roff] + 79) &
                // 0xFF. For example, 120 and 100 give 299, which masks to 43.
                int v = ((xb[idx] & 0xFF ^ 0) + (Integer.rotateLeft(xb[roff] & 0xFF, 0) & 0xFF) + 79) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[9] & 0xFF) + 198) & 0xFF;
                int roff = (xb[3] & 0xFF ^ 82) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 210) + (Integer.rotateLeft(xb[roff] & 0xFF, 4) & 0xFF) + 134) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[8] & 0xFF) + 1) & 0xFF;
                int roff = (xb[5] & 0xFF ^ 226) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 118) + (Integer.rotateLeft(xb[roff] & 0xFF, 4) & 0xFF) + 171) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[7] & 0xFF) + 169) & 0xFF;
                int roff = (xb[13] & 0xFF ^ 195) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 26) + (Integer.rotateLeft(xb[roff] & 0xFF, 7) & 0xFF) + 190) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[8] & 0xFF) + 98) & 0xFF;
                int roff = (xb[21] & 0xFF ^ 214) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 241) + (Integer.rotateLeft(xb[roff] & 0xFF, 5) & 0xFF) + 47) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[18] & 0xFF) + 137) & 0xFF;
                int roff = (xb[22] & 0xFF ^ 212) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 157) + (Integer.rotateLeft(xb[roff] & 0xFF, 1) & 0xFF) + 101) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[14] & 0xFF) + 21) & 0xFF;
                int roff = (xb[12] & 0xFF ^ 143) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                int v = ((xb[idx] & 0xFF ^ 231) + (Integer.rotateLeft(xb[roff] & 0xFF, 4) & 0xFF) + 135) & 0xFF;
                yb[i++] = (byte) v;
            }
            if (i < k) {
                int idx = ((xb[0] & 0xFF) + 66) & 0xFF;
                int roff = (xb[21] & 0xFF ^ 177) & 0xFF;
                roff %= xb.length;
                idx %= xb.length;
                // This last step fills yb[24], the final slot, so no byte of the output is left at
                // zero by a skipped step.
                int v = ((xb[idx] & 0xFF ^ 66) + (Integer.rotateLeft(xb[roff] & 0xFF, 0) & 0xFF) + 210) & 0xFF;
                yb[i++] = (byte) v;
            }
            // If these bytes, read as UTF-8, do not form an offset date-time, parseTimestamp
            // returns null and getTimestamp is empty.
            return new String(yb, StandardCharsets.UTF_8);

        };
        String decoded = f.apply(s);
        return decoded;
    }

    /**
     * Returns the object built when the class was initialized. No lazy creation happens here, so
     * each call returns the same reference.
     */
    public static UpdateChecker getInstance() {
        return instance;
    }
}
