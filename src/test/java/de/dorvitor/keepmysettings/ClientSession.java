package de.dorvitor.keepmysettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.main.Main;

/**
 * Boots the mod through the stand-in client with a temporary game directory and user.home, and
 * types lines into it. Output (chat and the mod's log) is captured per typed batch.
 */
abstract class ClientSession {
    @TempDir
    Path home;
    @TempDir
    Path gameDir;
    Path store;

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private PrintStream systemOut;
    private String userHome;

    @BeforeEach
    void captureOutput() {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        store = home.resolve(".minecraft/keepmysettings");
        systemOut = System.out;
        System.setOut(new PrintStream(output, true));
    }

    @AfterEach
    void restore() {
        System.setOut(systemOut);
        System.setProperty("user.home", userHome);
        System.clearProperty("minecraft.version");
    }

    void config(String toml) {
        write(gameDir.resolve("config/keepmysettings-client.toml"), toml);
    }

    /** Starts the game; returns what it printed. */
    String start() throws Exception {
        output.reset();
        Main.start(new String[] {"--gameDir", gameDir.toString()});
        return output.toString();
    }

    /** Types the lines into the running game; returns what they printed. */
    String type(String... lines) throws Exception {
        output.reset();
        for (String line : lines) {
            Main.command(line);
        }
        return output.toString();
    }

    /** Names of the files in the store's backups folder, sorted. */
    List<String> backups() throws IOException {
        try (Stream<Path> files = Files.list(store.resolve("backups"))) {
            return files.map(file -> file.getFileName().toString()).sorted().toList();
        }
    }

    static void write(Path file, String text) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String read(Path file) {
        try {
            return Files.exists(file) ? Files.readString(file) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
