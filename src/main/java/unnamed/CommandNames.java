package unnamed;

import java.nio.file.Path;
import java.util.Optional;

/**
 * Finds the command that the user typed to start the program, so that messages name it.
 */
public final class CommandNames {

    private CommandNames() {}

    /**
     * @param args the program's arguments
     * @return the native launcher's file name, {@code java -jar <jar file name>} when started from
     *         a jar, or empty when neither is known
     */
    public static Optional<String> detect(String[] args) {
        // Set when a jpackage native launcher started the program.
        final String launcher = System.getProperty("jpackage.app-path");
        if (launcher != null) return Optional.of(Path.of(launcher).getFileName().toString());

        // Holds the main class or jar followed by the arguments, e.g. "chatkeeper.jar keep -o out
        // x.zip"; cutting the argument text off leaves "chatkeeper.jar".
        String command = System.getProperty("sun.java.command", "");
        final String argText = String.join(" ", args);
        if (!argText.isEmpty() && command.endsWith(" " + argText)) {
            command = command.substring(0, command.length() - argText.length() - 1);
        }
        if (!command.endsWith(".jar")) return Optional.empty();
        // A path such as /opt/app/chatkeeper.jar gives "java -jar chatkeeper.jar".
        return Optional.of("java -jar " + Path.of(command).getFileName());
    }
}
