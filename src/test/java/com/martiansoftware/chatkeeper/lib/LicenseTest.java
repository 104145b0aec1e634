/*
 * Points chatkeeper.home at a temporary folder around each test, so License reads and writes
 * license.txt only there. The tests check that License.current() falls back to Licenses.DEFAULT
 * with no file and with a file holding a code that is not a licence. They also check that parse()
 * and install() reject codes with a message that tells an unreadable code from an unsigned one.
 */
package com.martiansoftware.chatkeeper.lib;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Without the vendor's key, no licence code is a licence.
 */
class LicenseTest {

    @TempDir
    Path home;

    @BeforeEach
    void pointHome() {
        // The system property is global to the JVM, so it is cleared after each test rather than
        // left for other test classes.
        System.setProperty("chatkeeper.home", home.toString());
    }

    @AfterEach
    void clearHome() {
        System.clearProperty("chatkeeper.home");
    }

    @Test
    void currentIsTheDefaultWithoutALicenceFileOrWithABadOne() throws Exception {
        assertSame(Licenses.DEFAULT, License.current());
        assertFalse(LicenseStatus.current().isLicensed());
        // A readable code that is not signed still leaves current() at the default.
        Files.writeString(home.resolve("license.txt"), "bm90IGEgbGljZW5jZQ==");
        assertSame(Licenses.DEFAULT, License.current());
        assertFalse(Licenses.DEFAULT.isValid() || Licenses.DEFAULT.isExpired());
        assertTrue(Licenses.DEFAULT.expiration().isEmpty());
    }

    @Test
    void parseAndInstallRefuseEveryCode() {
        // A string with spaces and punctuation fails as unreadable, while the readable one fails
        // the signature check instead.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> License.parse("not a licence!"))
                .getMessage().contains("unreadable"));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> License.parse("bm90IGEgbGljZW5jZQ=="))
                .getMessage().contains("not signed by the vendor"));
        // install() throws before anything is written, so license.txt stays absent.
        assertThrows(IllegalArgumentException.class, () -> License.install("bm90IGEgbGljZW5jZQ=="));
        assertFalse(Files.exists(home.resolve("license.txt")));
    }
}
