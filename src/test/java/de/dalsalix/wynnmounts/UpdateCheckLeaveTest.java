package de.dalsalix.wynnmounts;

import static de.dalsalix.wynnmounts.Play.play;
import static de.dalsalix.wynnmounts.Play.version;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** J11: leaving before the check is due cancels it for the session. */
class UpdateCheckLeaveTest {
    @Test
    void leavingFirstCancelsTheCheck() throws Exception {
        Play.modrinth("{\"wynnmount\": [" + version("1.3.0_0", "fabric", "1.21.11", "2026-09-14") + "]}");
        String out = play("join", "tick 100", "leave", "join", "tick 240");
        assertFalse(out.contains("chat:"), out);
    }
}
