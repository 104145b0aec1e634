package com.martiansoftware.chatkeeper.lib;

import picocli.CommandLine.Command;
import picocli.CommandLine.IVersionProvider;

import static org.fusesource.jansi.Ansi.ansi;

/**
 * The top command, {@code chatkeeper}: the standard help and version options, and {@code keep}.
 */
@Command(name = "chatkeeper", mixinStandardHelpOptions = true, versionProvider = CmdAll.class,
        subcommands = CmdKeep.class, description = "Keeps your ChatGPT exports as Markdown notes.")
public class CmdAll implements Runnable, IVersionProvider {

    /**
     * Without a subcommand, prints the usage.
     */
    @Override
    public void run() {
        // Renders the usage's Jansi markup into ANSI codes before it is printed.
        System.out.print(ansi().render(Help.usage()));
    }

    /**
     * @return the version that the jar's manifest names, or a development build's
     */
    @Override
    public String[] getVersion() {
        // Null when the classes run outside a jar, or when the manifest has no
        // Implementation-Version entry.
        final String version = CmdAll.class.getPackage().getImplementationVersion();
        return new String[] {"ChatKeeper " + ((version == null) ? "(development build)" : version)};
    }
}
