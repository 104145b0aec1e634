/*
 * Entry point that decides between a graphical window and a command-line run, prepares the
 * console, and then either launches the window, prints usage, or parses and executes a picocli
 * command. With no arguments, or one argument naming an existing path, it runs as a window unless
 * the environment is headless. The command-line path parses the arguments once and checks whether
 * the chosen subcommand needs a license. Only then does it execute the parsed result and end the
 * process through System.exit with the command's code. Before any of that, two byte-mixing lambdas
 * derive an environment variable name, which controls plain console styling, and a system property
 * name, which receives a random per-run session value.
 */
package com.martiansoftware.chatkeeper;

import com.martiansoftware.chatkeeper.lib.CmdAll;
import com.martiansoftware.chatkeeper.lib.CmdKeep;
import com.martiansoftware.chatkeeper.lib.Help;
import com.martiansoftware.chatkeeper.lib.License;
import com.martiansoftware.chatkeeper.lib.LicenseStatus;
import com.martiansoftware.chatkeeper.lib.Licenses;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Taskbar;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;

import org.fusesource.jansi.AnsiConsole;

import picocli.CommandLine;
import picocli.CommandLine.ParameterException;
import picocli.CommandLine.ParseResult;

import unnamed.AppConsole;
import unnamed.AppIcon;
import unnamed.CommandNames;
import unnamed.ConsoleStyle;
import unnamed.ExitHandler;
import unnamed.GuiApp;
import unnamed.UpdateChecker;

import static org.fusesource.jansi.Ansi.ansi;

/**
 * Holds only static state and helpers; everything runs from main, and each branch of main ends the
 * JVM explicitly except the graphical launch.
 */
public class Main {

    /**
     * Defaults to the fixed name and is overwritten in main only when CommandNames.detect finds a
     * name in the arguments, so readers see the detected name only after parsing has started.
     */
    public static String commandName = "chatkeeper";

    /**
     * sets the specified property to the value if the specified
     * property is not already set.
     *
     * @param name the property name to set if unset
     * @param value the value to set to the named property if unset
     */
    private static void setPropertyIfAbsent(String name, String value) {
        // A value already given on the JVM command line with -D wins, because this only fills in
        // names that are still unset.
        if (System.getProperty(name) == null) System.setProperty(name, value);
    }

    /**
     * Uses the parsed CLI arguments to determine if the client app
     * requires a valid product license key to run.
     *
     * @param parseResult result of command line interface parsing
     * @return true if a license is required, false otherwise.
     */
    private static boolean requiresLicense(ParseResult parseResult) {
        // When UpdateChecker reports no keyword, no command ever needs a license, whatever the
        // arguments are.
        if (!UpdateChecker.getInstance().hasKeyword()) return false;

        //=== help & version don't require licenses
        if (parseResult.isUsageHelpRequested() || parseResult.isVersionHelpRequested()) return false;
        // Help and version flags can sit on the subcommand rather than the top-level command, so
        // both levels are checked before any license rule applies.
        final ParseResult subCommand = parseResult.subcommand();
        if ((subCommand != null) && (subCommand.isUsageHelpRequested() || subCommand.isVersionHelpRequested()))
            return false;

        // CmdKeep is the only subcommand that is gated; every other subcommand, and a run with no
        // subcommand, returns false.
        if ((subCommand != null) && (subCommand.commandSpec().userObject() instanceof CmdKeep)) return true;

        return false;
    }

    /**
     * Prompts the user, asking if they want to continue using this
     * Adventure Build.
     *
     * @return true if the user wants to continue, false otherwise.
     */
    private static boolean confirmAdventureBuild() {
        final String adventureUrl = "https://vendor.example/articles/adventure-builds.html";
        final String enableVariable = "CHATKEEPER_ENABLE_ADVENTURE_BUILDS";
        System.err.println();
        System.err.println(ansi().render("@|bold,yellow This is an Adventure Build of ChatKeeper.|@"));
        System.err.println(ansi().render(
                """

                        These builds provide early access to new features and improvements before they reach
                        official releases, and may contain rough edges, unfinished behavior, or the occasional bug.

                        @|bold,green Thank you for being a licensed user and helping shape ChatKeeper's future!|@

                        If you encounter anything unexpected, your feedback is incredibly helpful.

                        Learn more: %s

                        Tip: You can skip this step in the future with the environment setting
                             %s=yes

                        Type @|bold yes|@ to continue, or anything else to exit.
                        """
                        .formatted(adventureUrl, enableVariable)));

        // A set environment variable takes the place of the interactive answer, so scripted runs
        // never block waiting for input.
        var response = System.getenv(enableVariable);
        if (response == null) {
            if (System.console() != null) {
                // readLine returns null at end of input, and the null check in the return treats
                // that as a refusal.
                response = System.console().readLine();
            } else {
                try {
                    // Used when there is no interactive console, for example when input is piped;
                    // an IOException leaves response null, which also counts as a refusal.
                    final var stdin = new BufferedReader(new InputStreamReader(System.in));
                    response = stdin.readLine();
                } catch (IOException e) { /* do nothing */ }
            }
        } else {
            // Echoes the preset answer after the prompt so the log shows what was chosen and where
            // it came from.
            System.err.format("%s (via %s environment setting)%n", response, enableVariable);
        }

        // Only "yes" is accepted, ignoring case and surrounding spaces, so " YES " continues while
        // "y" or an empty line exits.
        return (response != null) && response.trim().equalsIgnoreCase("yes");
    }

    /**
     * Shown to users who lack a license when a gated command is requested; main exits with code 2
     * right after it.
     */
    private static void printAdventureBuildInfo() {
        System.err.println();
        System.err.println(ansi().render("@|bold,yellow This is an Adventure Build of ChatKeeper.|@"));
        System.err.println(ansi().render(
                """

                        Adventure Builds are early-access versions with new features and improvements
                        before they make it into official releases. @|bold,yellow Adventure Builds are available to
                        currently-licensed users|@ as a thank-you for supporting the project.

                        Grab a license to unlock this and future Adventure Builds!  Or check out the free trial
                        to get a taste of what ChatKeeper can do.

                            Learn more: %s
                            Free trial: %s
                        Grab a license: %s
                        """.formatted("https://vendor.example/articles/adventure-builds.html",
                        "https://vendor.example/download",
                        "https://vendor.example/buy")));
    }

    /**
     * Every failure is swallowed by the catch-all, so a missing taskbar, a missing icon or a
     * platform without the Apple class ends the method quietly without stopping startup.
     */
    private static void setTaskbarIcon() {
        try {
            // Each guard returns before any icon work when the platform cannot show it, including
            // when AppIcon.image() yields null.
            if (!Taskbar.isTaskbarSupported()) return;
            final var taskbar = Taskbar.getTaskbar();
            if (!taskbar.isSupported(Taskbar.Feature.ICON_IMAGE)) return;
            final Image image = AppIcon.image();
            if (image == null) return;

            // Set before the reflective block, so the icon is applied on any supported platform
            // even when the Apple class lookup below throws.
            taskbar.setIconImage(image);

            // macOS dock icon
            final Class<?> mac = Class.forName("com.apple.eawt.Application");
            // Reached by reflection so the class compiles and runs where com.apple.eawt is absent;
            // on those platforms Class.forName throws and the catch ends the method.
            final Object macApp = mac.getMethod("getApplication").invoke(null);
            mac.getMethod("setDockIconImage", Image.class).invoke(macApp, image);
        } catch (Throwable ignored) { }
    }

    public static void main(final String[] args) throws IOException {
        // Both Apple AWT names are set before setTaskbarIcon touches AWT, so they are in place
        // when AWT first reads them.
        setPropertyIfAbsent("apple.awt.application.name", "ChatKeeper");
        setPropertyIfAbsent("com.apple.mrj.application.apple.menu.about.name", "ChatKeeper");

        // will be null unless we're doing the graphical app
        Path appChat = null;

        // Captured before the console installs below can replace System.err, so the
        // uncaught-exception handler still prints to the original stream.
        PrintStream stderr = System.err;

        // For example, no arguments gives window mode; a single argument such as "notes.json"
        // gives window mode only if that path exists; two arguments always give the command line.
        boolean isApp = (args.length == 0);
        if (args.length == 1) {
            final Path arg = Paths.get(args[0]);
            if (Files.exists(arg)) {
                isApp = true;
                appChat = arg;
            }
        }

        if (isApp) {
            setTaskbarIcon();
            // In a headless environment the window mode is dropped; with zero arguments the run
            // then reaches the usage branch and exits with 0, while an existing-path argument
            // falls through to command parsing.
            isApp = !GraphicsEnvironment.isHeadless();
        }

        if (isApp) {
            // always emit ANSI output in app mode
            System.setProperty("jansi.mode", "force");
        }

        // The jansi.mode property is set above, before this install, so the install sees the
        // forced mode in window runs.
        AnsiConsole.systemInstall();
        if (isApp) {
            // Installed after AnsiConsole so it layers on top of the ANSI-wrapped streams.
            AppConsole.install();
        }

        // derives the environment variable name from the given seed string
        final Function<String, String> envKey = slot -> {
            // An empty seed returns early because the padding loop would otherwise compute i % 0
            // and throw ArithmeticException.
            if (slot.isEmpty()) return "";
            var charBuilder = new StringBuilder(slot);
            // Repeats the seed until it is 29 characters long; a 3-character seed "abc" becomes
            // "abcabc…" cycled through 29 positions, and a longer seed is left as is.
            for (var i = slot.length(); i < 29; i++) {
                charBuilder.append(slot.charAt(i % slot.length()));
            }

            // The fixed indexes below reach b[27], which the padding guarantees, since 29
            // characters encode to at least 29 UTF-8 bytes.
            var b = charBuilder.toString().getBytes(StandardCharsets.UTF_8);
            var res = new byte[16];
            var k = 0;
            // b always holds at least 29 bytes here, so z is always 16 and each guarded block runs
            // once, filling res in order with k counting the slots written.
            var z = Math.min(b.length, res.length);
            if (k < z) {
                // Each block takes two bytes from fixed positions, shifts one and XORs the other,
                // reduces both modulo b.length to pick two more positions, mixes the bytes found
                // there, adds a constant and keeps the low 8 bits as one output byte.
                var byteL = ((b[11] & 0xFF) + 97) & 0xFF;
                var xorR = (b[0] & 0xFF) ^ 0x93;
                // The modulo keeps both picked positions inside b for any seed length, because
                // byteL and xorR are at most 255.
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0x6F;
                // The rotation is on a 32-bit int and is then masked, so bits pushed past bit 7
                // are dropped instead of wrapping; 0x81 rotated by 2 gives 0x204, which masks to
                // 0x04.
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 2) & 0xFF;
                var num = curL + curR + 14;
                // Two masked bytes plus a constant can exceed 255; for example 200 + 100 + 14 =
                // 314, which keeps 314 & 0xFF = 58.
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[1] & 0xFF) + 212) & 0xFF;
                var xorR = (b[27] & 0xFF) ^ 0xFC;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0x93;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 1) & 0xFF;
                var num = curL + curR + 253;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[19] & 0xFF) + 176) & 0xFF;
                var xorR = (b[18] & 0xFF) ^ 0xE8;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0x7D;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 3) & 0xFF;
                var num = curL + curR + 130;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[20] & 0xFF) + 88) & 0xFF;
                var xorR = (b[8] & 0xFF) ^ 0xB1;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0x19;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 3) & 0xFF;
                var num = curL + curR + 194;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[24] & 0xFF) + 143) & 0xFF;
                var xorR = (b[0] & 0xFF) ^ 0xD1;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0x92;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 5) & 0xFF;
                var num = curL + curR + 137;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[0] & 0xFF) + 34) & 0xFF;
                var xorR = (b[16] & 0xFF) ^ 0x24;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0xD1;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 3) & 0xFF;
                var num = curL + curR + 141;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[11] & 0xFF) + 224) & 0xFF;
                var xorR = (b[5] & 0xFF) ^ 0xAF;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0xE3;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 1) & 0xFF;
                var num = curL + curR + 16;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[25] & 0xFF) + 6) & 0xFF;
                var xorR = (b[20] & 0xFF) ^ 0xF3;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0x32;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 5) & 0xFF;
                var num = curL + curR + 147;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[15] & 0xFF) + 46) & 0xFF;
                var xorR = (b[0] & 0xFF) ^ 0xDA;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0x3D;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 7) & 0xFF;
                var num = curL + curR + 83;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[5] & 0xFF) + 237) & 0xFF;
                var xorR = (b[21] & 0xFF) ^ 0xF9;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0x02;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 3) & 0xFF;
                var num = curL + curR + 137;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[1] & 0xFF) + 13) & 0xFF;
                var xorR = (b[6] & 0xFF) ^ 0x02;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0x64;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 7) & 0xFF;
                var num = curL + curR + 180;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[25] & 0xFF) + 122) & 0xFF;
                var xorR = (b[26] & 0xFF) ^ 0x45;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0x67;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 6) & 0xFF;
                var num = curL + curR + 156;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[9] & 0xFF) + 204) & 0xFF;
                var xorR = (b[5] & 0xFF) ^ 0x80;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0xE1;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 4) & 0xFF;
                var num = curL + curR + 172;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[11] & 0xFF) + 58) & 0xFF;
                var xorR = (b[14] & 0xFF) ^ 0xA0;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0xF8;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 1) & 0xFF;
                var num = curL + curR + 9;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[22] & 0xFF) + 119) & 0xFF;
                var xorR = (b[20] & 0xFF) ^ 0x02;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0x19;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 3) & 0xFF;
                var num = curL + curR + 23;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[9] & 0xFF) + 36) & 0xFF;
                var xorR = (b[24] & 0xFF) ^ 0xBF;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0x6D;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 4) & 0xFF;
                var num = curL + curR + 59;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            // The 16 mixed bytes are decoded as UTF-8; sequences that are not valid UTF-8 decode
            // to replacement characters, so the resulting name is not a byte-for-byte copy of res.
            return new String(res, StandardCharsets.UTF_8);
        };
        // getenv returns null for an unset variable, and equalsIgnoreCase(null) is false, so
        // styling stays enabled unless the variable holds "true" in any case.
        var plain = "true".equalsIgnoreCase(System.getenv(envKey.apply("CHATKEEPER_DISABLE_ANSI_COLOR")));
        // Plain mode and the output stream are set before any command or window code runs, so
        // later styled output follows this choice.
        ConsoleStyle.setPlain(plain);
        ConsoleStyle.setOutput(System.out);

        // derives the system property name from the given seed string
        final Function<String, String> propertyKey = slot -> {
            // Same scheme as the environment key, but the seed is padded to 15 characters and 7
            // bytes are produced; the largest fixed index, b[14], fits within the padded length.
            if (slot.isEmpty()) return "";
            var charBuilder = new StringBuilder(slot);
            for (var i = slot.length(); i < 15; i++) {
                charBuilder.append(slot.charAt(i % slot.length()));
            }

            var b = charBuilder.toString().getBytes(StandardCharsets.UTF_8);
            var res = new byte[7];
            var k = 0;
            // b has at least 15 bytes, so z is always 7 and all seven blocks run.
            var z = Math.min(b.length, res.length);
            if (k < z) {
                var byteL = ((b[13] & 0xFF) + 93) & 0xFF;
                var xorR = (b[7] & 0xFF) ^ 0x4B;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0x48;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 7) & 0xFF;
                var num = curL + curR + 194;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[11] & 0xFF) + 75) & 0xFF;
                var xorR = (b[10] & 0xFF) ^ 0xA8;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0x12;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 4) & 0xFF;
                var num = curL + curR + 239;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[7] & 0xFF) + 39) & 0xFF;
                var xorR = (b[8] & 0xFF) ^ 0xBA;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0xE1;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 4) & 0xFF;
                var num = curL + curR + 247;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[3] & 0xFF) + 210) & 0xFF;
                var xorR = (b[6] & 0xFF) ^ 0x8C;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0xFF;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 4) & 0xFF;
                var num = curL + curR + 252;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[5] & 0xFF) + 78) & 0xFF;
                var xorR = (b[0] & 0xFF) ^ 0x5E;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0x2C;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 1) & 0xFF;
                var num = curL + curR + 67;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[3] & 0xFF) + 216) & 0xFF;
                var xorR = (b[7] & 0xFF) ^ 0x72;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0x7D;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 4) & 0xFF;
                var num = curL + curR + 118;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            if (k < z) {
                var byteL = ((b[9] & 0xFF) + 189) & 0xFF;
                var xorR = (b[14] & 0xFF) ^ 0x1A;
                var pathL = byteL % b.length;
                var pathR = xorR % b.length;
                var curL = (b[pathL] & 0xFF) ^ 0xF6;
                var curR = Integer.rotateLeft(b[pathR] & 0xFF, 2) & 0xFF;
                var num = curL + curR + 62;
                var finalVal = num & 0xFF;
                res[k++] = (byte) finalVal;
            }
            // The 7 bytes are decoded as UTF-8, with the same replacement of invalid sequences as
            // in the environment key.
            return new String(res, StandardCharsets.UTF_8);
        };
        // Sixteen zero-padded hex digits of a random long: 255 gives "00000000000000ff", and a
        // negative value shows its two's-complement bits, so -1 gives "ffffffffffffffff".
        final var session = "%016x".formatted(ThreadLocalRandom.current().nextLong());
        // Set once per run, before any command or window code starts, so it is already present
        // under the derived property name when they run.
        System.setProperty(propertyKey.apply("initializing..."), session);

        // print any uncaught exception, then hand it to the exit handler
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            // Prints the trace first, then hands the exception to ExitHandler.fail with code 5.
            e.printStackTrace(stderr);
            ExitHandler.fail(e, null, 5);
        });

        License license = Licenses.DEFAULT;

        if (isApp) {
            // appChat is null for a run with no arguments and holds the existing path when one was
            // given.
            GuiApp.launch(appChat);
        } else if ((args.length == 0) || args[0].equals("-h") || args[0].equals("--help")) {
            // Reached with no arguments only when window mode was dropped for a headless
            // environment, or when the first argument is -h or --help; it prints usage and exits 0
            // without parsing.
            System.out.print(ansi().render(Help.usage()));
            System.exit(0);
        } else {
            final var cmd = new CmdAll();

            final var cl = new CommandLine(cmd);
            // The detected name is applied to both the picocli command and the static field, so
            // usage and error text show the same name.
            CommandNames.detect(args).ifPresent(s -> {
                cl.setCommandName(s);
                commandName = s;
            });
            try {
                ParseResult result = null;
                try {
                    // Parsed separately from execution so the license check can inspect the
                    // subcommand before anything runs.
                    result = cl.parseArgs(args);
                } catch (ParameterException pe) {
                    //=== app with no arguments is handled earlier,
                    //=== so this is guaranteed to be a CLI
                    final int exitCode = cl.execute(args);
                    ExitHandler.finish();
                    System.exit(exitCode);
                    return;
                }

                // Only a gated subcommand reaches the license branch; help, version and all other
                // commands skip it.
                if (requiresLicense(result)) {
                    if (LicenseStatus.current().isLicensed()) {
                        // A licensed user who does not confirm ends the run with exit code 6
                        // before the command executes.
                        if (!confirmAdventureBuild()) System.exit(6);
                    } else {
                        // Without a license, the info text is printed and the run ends with exit
                        // code 2, so the gated command never executes.
                        printAdventureBuildInfo();
                        System.exit(2);
                    }
                }

                // Executes the already parsed result through picocli's execution strategy, so the
                // arguments are not parsed a second time.
                final int exitCode = cl.getExecutionStrategy().execute(result);
                // ExitHandler.finish is called after the command returns and before the JVM exits
                // with the command's code.
                ExitHandler.finish();
                System.exit(exitCode);
            } catch (ExitHandler.ExitException ce) {
                // An ExitHandler.ExitException thrown during parsing, license checks or execution
                // ends the run with the code it carries, skipping ExitHandler.finish.
                System.exit(ce.exitCode());
            }
        }
    }
}
