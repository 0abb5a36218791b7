package de.dalsalix.wynnmounts;

import static de.dalsalix.wynnmounts.Play.play;
import static de.dalsalix.wynnmounts.Play.playUntil;
import static de.dalsalix.wynnmounts.Play.version;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J11: the first join of a session announces an update about ten seconds later; a second join does not. */
class UpdateCheckAfterJoinTest {
    @Test
    void updateIsAnnouncedOnceAfterTheFirstJoin() throws Exception {
        Play.modrinth("{\"wynnmount\": [" + version("1.3.0_0", "fabric", "1.21.11", "2026-09-14") + "]}");
        String out = play("join", "tick 200");
        assertFalse(out.contains("chat:"), out);
        out = playUntil("UPDATE NEEDED");
        assertTrue(out.contains("chat: ✦ WYNNMOUNTS > UPDATE NEEDED 1.3.0_0 UPDATE NOW"), out);
        out = play("leave", "join", "tick 240");
        assertFalse(out.contains("chat:"), out);
    }
}
