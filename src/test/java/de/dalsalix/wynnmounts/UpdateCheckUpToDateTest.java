package de.dalsalix.wynnmounts;

import static de.dalsalix.wynnmounts.Play.play;
import static de.dalsalix.wynnmounts.Play.version;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** J11: when the mod is up to date, the check after the first join says nothing. */
class UpdateCheckUpToDateTest {
    @Test
    void upToDateSaysNothing() throws Exception {
        Play.modrinth("{\"wynnmount\": [" + version("1.2.0_0", "fabric", "1.21.11", "2026-06-01") + "]}");
        String out = play("join", "tick 240");
        assertFalse(out.contains("chat:"), out);
    }
}
