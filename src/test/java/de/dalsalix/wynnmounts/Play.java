package de.dalsalix.wynnmounts;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import standin.Client;
import standin.Modrinth;

/**
 * The stand-in client, started once per test JVM in a fresh game directory: plays a player's actions
 * and gives back what it printed.
 */
final class Play {
    static final String[] GOLDIE = {"Chestnut", "120 Potential", "Level/Limit/Max", "Speed 12/30/45", "Acceleration 10/20/40",
            "Altitude 5/25/30", "Energy 8/15/50", "Handling 3/10/20", "Toughness 0/10/10", "Boost 7/12/12", "Training 20/30/60"};
    private static final Pattern DRAW = Pattern.compile("^(\\w+) ([\\d.]+) ([\\d.]+) ([\\d.]+) ([\\d.]+) (.*)$", Pattern.MULTILINE);
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static Path gameDir;
    private static Client client;
    private static String started;

    private Play() {
    }

    static Path gameDir() throws IOException {
        if (gameDir == null) {
            gameDir = Files.createTempDirectory("wynnmounts-game");
            System.setProperty("standin.gameDir", gameDir.toString());
        }
        return gameDir;
    }

    /** What the client printed as it started. Update checks go to a closed port unless a test starts the stand-in API. */
    static String start() throws Exception {
        if (client == null) {
            gameDir();
            System.setProperty("wynnmounts.modrinthApi", System.getProperty("wynnmounts.modrinthApi", "http://127.0.0.1:9"));
            client = Client.start(new PrintStream(OUT, true, StandardCharsets.UTF_8));
            started = OUT.toString(StandardCharsets.UTF_8);
        }
        return started;
    }

    static String play(String... actions) throws Exception {
        start();
        OUT.reset();
        for (String action : actions) {
            client.run(action);
        }
        return OUT.toString(StandardCharsets.UTF_8);
    }

    /** Plays the actions, then two ticks and the actions again, until that output holds the text, for ten seconds at most. */
    static String playUntil(String text, String... actions) throws Exception {
        String[] ticked = new String[actions.length + 1];
        ticked[0] = "tick 2";
        System.arraycopy(actions, 0, ticked, 1, actions.length);
        String out = play(actions);
        for (int i = 0; i < 100 && !out.contains(text); i++) {
            out = play(ticked);
        }
        return out;
    }

    /** The strings of the text draw calls, in order. */
    static List<String> texts(String output) {
        List<String> out = new ArrayList<>();
        Matcher m = DRAW.matcher(output);
        while (m.find()) {
            if (m.group(1).equals("text")) {
                out.add(m.group(6).substring(10));
            }
        }
        return out;
    }

    /** The first corner of the last draw call whose description holds what. */
    static double[] at(String output, String what) {
        double[] found = null;
        Matcher m = DRAW.matcher(output);
        while (m.find()) {
            if (m.group(6).contains(what)) {
                found = new double[] {Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))};
            }
        }
        if (found == null) {
            throw new AssertionError("nothing drawn as " + what + " in\n" + output);
        }
        return found;
    }

    /** Clicks a few pixels inside the last draw call whose description holds what. */
    static String clickOn(String output, String what) throws Exception {
        double[] corner = at(output, what);
        return play("click " + (corner[0] + 3) + " " + (corner[1] + 3), "render");
    }

    static class_1799 stack(String name, String... lore) {
        if (class_310.method_1551() == null) {
            new class_310(System.out);
        }
        List<class_2561> lines = new ArrayList<>();
        for (String line : lore) {
            lines.add(class_2561.method_43470(line));
        }
        return new class_1799(class_2561.method_43470(name), lines);
    }

    static ReinsCalculator.AnalyzeResult analyze(String name, String... lore) {
        class_1799 stack = stack(name, lore);
        return ReinsCalculator.analyze(class_310.method_1551(), stack);
    }

    /** The stand-in Modrinth API on a free port of this machine, answering from the given versions; the mod asks it. */
    static HttpServer modrinth(String versionsJson) {
        try {
            Path file = Files.createTempFile("versions", ".json");
            Files.writeString(file, versionsJson);
            HttpServer server = Modrinth.start(file, 0);
            System.setProperty("wynnmounts.modrinthApi", "http://127.0.0.1:" + server.getAddress().getPort());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String version(String number, String loader, String game, String date) {
        return "{\"version_number\":\"" + number + "\",\"loaders\":[\"" + loader + "\"],\"game_versions\":[\"" + game
                + "\"],\"date_published\":\"" + date + "\"}";
    }
}
