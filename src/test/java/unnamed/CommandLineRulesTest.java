/*
 * Tests CommandNames.detect against launch commands faked in system properties, and ConsoleStyle's
 * plain and styled output captured in a byte stream; restore puts the properties back after each
 * test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * How the command line names itself, and how its console text is styled.
 */
class CommandLineRulesTest {

    /**
     * Saved per instance, since JUnit creates one for each test, so restore can put back the real
     * launch command.
     */
    private final String command = System.getProperty("sun.java.command");

    @AfterEach
    void restore() {
        System.setProperty("sun.java.command", command);
        System.clearProperty("jpackage.app-path");
    }

    @Test
    void commandNameComesFromTheLauncherOrTheJar() {
        final String[] args = {"keep", "my export.zip"};
        System.setProperty("sun.java.command", "com.martiansoftware.chatkeeper.Main keep my export.zip");
        // A main-class launch gives no name, a jar launch gives "java -jar" with the jar's file
        // name even under a path with spaces, and a jpackage app path wins with its file name.
        assertEquals(Optional.empty(), CommandNames.detect(args));
        System.setProperty("sun.java.command", "/opt/my apps/chatkeeper.jar keep my export.zip");
        assertEquals(Optional.of("java -jar chatkeeper.jar"), CommandNames.detect(args));
        System.setProperty("jpackage.app-path", "/opt/ChatKeeper/bin/ChatKeeper");
        assertEquals(Optional.of("ChatKeeper"), CommandNames.detect(args));
    }

    @Test
    void consoleStyleStripsTheMarkupWhenPlain() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ConsoleStyle.setOutput(new PrintStream(out, true));
        ConsoleStyle.setPlain(true);
        ConsoleStyle.println("Wrote @|bold a.md|@");
        ConsoleStyle.setPlain(false);
        ConsoleStyle.println("Wrote @|bold a.md|@");
        // The output is put back before asserting, so a failure leaves later console text going to
        // System.out.
        ConsoleStyle.setOutput(System.out);
        final String[] lines = out.toString().split("\\R");
        assertEquals("Wrote a.md", lines[0]);
        assertTrue(lines[1].startsWith("Wrote \u001B[1ma.md"), lines[1]);
    }
}
