package de.dalsalix.wynnmounts;

import static de.dalsalix.wynnmounts.Play.clickOn;
import static de.dalsalix.wynnmounts.Play.play;
import static de.dalsalix.wynnmounts.Play.texts;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J5 and J6: a pinned overlay outlives its container, and a reopened container shows the mount and its queue. */
class PinnedOverlayTest {
    @BeforeAll
    static void joinAWorld() throws Exception {
        play("join");
    }

    @Test
    void pinnedOverlayStaysOverChatUntilUnpinned() throws Exception {
        String out = play("open stubs/example/stable.txt", "hover 0", "key K", "render");
        out = clickOn(out, "unpinned.png");
        assertTrue(out.contains("sound: minecraft:ui.button.click volume 0.55 pitch 1.10") && out.contains("stats/pinned.png"), out);
        out = play("close", "tick 1", "chatscreen", "render");
        assertTrue(texts(out).contains("Goldie Reins") && out.contains("stats/pinned.png"), out);

        out = play("close", "open stubs/example/stable.txt", "key P", "close", "chatscreen", "render", "close");
        assertTrue(out.contains("volume 0.55 pitch 0.95"), out);
        assertFalse(texts(out).contains("Goldie Reins"), out);
    }

    @Test
    void reopenedContainerHighlightsTheMountAndCountsItsQueue() throws Exception {
        play("open stubs/example/stable.txt", "hover 0", "key K", "key P", "close");
        String out = play("open src/test/resources/mounts.txt", "render");
        // Slot 10 of a three-row container: GUI left 125, top 36, slot at 26, 36.
        assertTrue(out.contains("fill 151 72 167 88 #8032C86A") && out.contains("fill 151 72 167 73 #FF32C86A"), out);
        // The slot right of the mount is skipped, the next seven of its row are the queue.
        assertTrue(Collections.indexOfSubList(texts(out), List.of("2x Gold Gem", " (1/2)", "1x Willow Plank", " (0/1)",
                "2x Salmon Oil", " (2/2)", "3x Salmon Meat", " (1/3)")) >= 0, out);
        assertTrue(out.contains("#FFFFD966  (1/2)") && out.contains("#FFFF7B7B  (0/1)") && out.contains("#FF7DFFB0  (2/2)"), out);
        play("key P", "close");
    }
}
