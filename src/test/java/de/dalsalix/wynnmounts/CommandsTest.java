/*
 * Drives the client through scripted actions and checks what it prints: that the calculate key is
 * bound to K from the start, that the version command prints the mod's version, and that the
 * update command reports each of its three outcomes. The update case replaces the local version
 * server between steps, stopping one before starting the next, so its steps only hold in this
 * order.
 */
package de.dalsalix.wynnmounts;

import static de.dalsalix.wynnmounts.Play.play;
import static de.dalsalix.wynnmounts.Play.playUntil;
import static de.dalsalix.wynnmounts.Play.version;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;


import org.junit.jupiter.api.Test;

/** J12, J9 and J10: the key the mod registers, and its version and update commands. */
class CommandsTest {
    @Test
    void calculateKeyIsRegisteredWithItsNames() throws Exception {
        // Play.start() keeps what the client printed while starting, so calling it twice, once for
        // the check and once for the failure message, gives the same text without starting a
        // second client.
        assertTrue(Play.start().contains("key binding: Wynnmounts > Calculate = K"), Play.start());
    }

    @Test
    void versionCommandShowsTheVersion() throws Exception {
        String out = play("join", "chat /wynnmounts version");
        assertTrue(out.contains("chat: ✦ WYNNMOUNTS > CURRENT VERSION 1.2.0_0 by example_dev"), out);
    }

    @Test
    void updateCommandReportsEachOutcome() throws Exception {
        // A single version equal to the mod's own, for the same loader and game version, so
        // nothing newer exists.
        String current = version("1.2.0_0", "fabric", "1.21.11", "2026-06-01");
        HttpServer server = Play.modrinth("{\"wynnmount\": [" + current + "]}");
        play("join");
        String out = update("ALREADY ON LATEST VERSION");
        assertTrue(out.contains("chat: ✦ WYNNMOUNTS > ALREADY ON LATEST VERSION"), out);

        // The newest version that matches both the loader and the game version counts.
        server.stop(0);
        // Of these four, only 1.3.0_0 matches fabric and 1.21.11, so it must be named even though
        // 1.4.0_0 and 1.3.5_0 carry higher numbers.
        server = Play.modrinth("{\"wynnmount\": [" + current + ", " + version("1.3.0_0", "fabric", "1.21.11", "2026-09-14") + ", "
                + version("1.4.0_0", "fabric", "1.22", "2026-11-20") + ", " + version("1.3.5_0", "neoforge", "1.21.11", "2026-10-01") + "]}");
        out = update("UPDATE NEEDED");
        assertTrue(out.contains("chat: ✦ WYNNMOUNTS > UPDATE NEEDED 1.3.0_0 UPDATE NOW [link https://modrinth.com/mod/wynnmount on \"UPDATE NOW\"]"), out);

        server.stop(0);
        // Only a version for another loader is left, so nothing matches, and this counts as a
        // failure rather than as being up to date.
        server = Play.modrinth("{\"wynnmount\": [" + version("1.3.5_0", "neoforge", "1.21.11", "2026-10-01") + "]}");
        assertTrue(update("UPDATE CHECK FAILED").contains("chat: ✦ WYNNMOUNTS > UPDATE CHECK FAILED"));
        server.stop(0);
        // With no server listening at all, the request cannot be answered, which must also end in
        // the failure message.
        assertTrue(update("UPDATE CHECK FAILED").contains("chat: ✦ WYNNMOUNTS > UPDATE CHECK FAILED"));
    }

    /** Runs the update command once, then ticks until the answer holds the text. */
    private static String update(String text) throws Exception {
        // The answer comes after some ticks rather than at once, so playUntil keeps ticking until
        // the expected text shows.
        play("chat /wynnmounts update");
        return playUntil(text);
    }
}
