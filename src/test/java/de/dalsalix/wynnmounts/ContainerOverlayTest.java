/*
 * Plays a player who opens saved containers, hovers a slot and presses K, then reads the drawn
 * texts and sounds to check the mount overlay: its need and item lists, the slots it ignores, the
 * ready-to-breed case, the tier arrows with their ends and warnings, the training path once it has
 * been worked out, and wheel scrolling. The world is joined once for the class, and each test
 * begins with close so that a container or overlay left open by an earlier test does not carry
 * over.
 */
package de.dalsalix.wynnmounts;

import static de.dalsalix.wynnmounts.Play.at;
import static de.dalsalix.wynnmounts.Play.clickOn;
import static de.dalsalix.wynnmounts.Play.play;
import static de.dalsalix.wynnmounts.Play.playUntil;
import static de.dalsalix.wynnmounts.Play.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J1–J4 and J7: the overlay in a container, played through the stand-in client. */
class ContainerOverlayTest {
    /**
     * The container with the mount to analyse in slot 0.
     */
    private static final String ANALYSE = "open stubs/example/stable.txt";

    @BeforeAll
    static void joinAWorld() throws Exception {
        play("join");
    }

    @Test
    void calculateKeyAnalysesTheHoveredMount() throws Exception {
        // The click sound at volume 0.65 shows that the key press was taken. indexOfSubList needs
        // the whole list as one unbroken run of draw texts, so both order and adjacency count.
        String out = play("close", ANALYSE, "hover 0", "key K", "render");
        assertTrue(out.contains("sound: minecraft:ui.button.click volume 0.65 pitch 1.05"), out);
        List<String> expected = List.of("Wynnmounts", " by example_dev", "Goldie Reins", "Potential: 120", "Chestnut", "Need:",
                "Speed +15", "Acceleration +20", "Altitude +5", "Energy +35", "Handling +10", "Training +30",
                "Items: 8 (~1d 23h)", "Use:", "2x Gold Gem", " (2/2)", "1x Willow Plank", " (0/1)", "2x Salmon Oil", " (1/2)",
                "3x Salmon Meat", " (0/3)");
        assertTrue(Collections.indexOfSubList(texts(out), expected) >= 0, out);
    }

    @Test
    void saddlesAndHarnessesNeedJumpHeight() throws Exception {
        // For a saddle or harness the altitude stat is labelled Jump Height, so its need of 10
        // must appear only under that name.
        List<String> texts = texts(play("close", "open src/test/resources/mounts.txt", "hover 0", "key K", "render"));
        assertTrue(texts.contains("Storm Harness") && texts.contains("Jump Height +10") && !texts.contains("Altitude +10"), texts.toString());
    }

    @Test
    void emptySlotOtherItemAndIncompleteTooltipShowNothing() throws Exception {
        play("close", "open src/test/resources/mounts.txt");
        for (String slot : new String[] {"3", "2", "1"}) {
            // Slot 10 is analysed first each time to show that the overlay does appear there, so
            // the next check proves that the hovered slot draws nothing and plays no sound, not
            // that the key does nothing.
            assertTrue(texts(play("hover 10", "key K", "render")).contains("Goldie Reins"));
            String out = play("hover " + slot, "key K", "render");
            assertFalse(texts(out).contains("Wynnmounts") || out.contains("sound:"), "slot " + slot + ":\n" + out);
        }
    }

    @Test
    void mountAtItsLimitsIsReadyToBreed() throws Exception {
        // Here every stat is already at its end, so the overlay must report readiness and leave
        // out both the feed list and the training path.
        List<String> texts = texts(play("close", "open stubs/example/ready.txt", "hover 0", "key K", "render"));
        assertTrue(Collections.indexOfSubList(texts, List.of("Swift Saddle", "Potential: 310", "Dappled Grey",
                "Ready to breed", "No more feeding required")) >= 0, texts.toString());
        assertFalse(texts.contains("Use:") || texts.contains("Training Path"), texts.toString());
    }

    @Test
    void arrowsChangeTheFeedTierWithinItsEnds() throws Exception {
        // Scrolling down brings the tier arrows into view, and clickOn then presses a few pixels
        // inside the last arrow drawn.
        String out = play("close", ANALYSE, "hover 0", "key K", "scroll 300 100 -20", "render");
        out = clickOn(out, "tier_arrow_right");
        assertTrue(out.contains("sound: minecraft:ui.button.click volume 0.45 pitch 1.08"), out);
        List<String> texts = texts(out);
        // One step to the right switches the feed to Sandstone Gems at Level 30. This is above the
        // mount's level, so a yellow warning sign is drawn, and hovering just inside it must show
        // the explanation.
        assertTrue(Collections.indexOfSubList(texts, List.of("Items: 8 (~1d 23h)", "Use:", "3x Sandstone Gem", " (0/3)")) >= 0, out);
        assertTrue(texts.contains("Level 30") && out.contains("#FFFFD966 ⚠"), out);
        double[] warning = at(out, "⚠");
        out = play("hover " + (warning[0] + 2) + " " + (warning[1] + 2), "render");
        assertTrue(out.contains("This exceeds your current level."), out);

        out = clickOn(out, "tier_arrow_right");
        // One more step, to Level 40, turns the sign red.
        assertTrue(texts(out).contains("Level 40") && out.contains("#FFFF6B6B ⚠"), out);
        for (int i = 0; i < 12; i++) {
            out = clickOn(out, "tier_arrow_right");
        }
        // The twelve presses run past the last tier: the label stops at Level 115, and the
        // low-pitched sound marks presses that were refused at the end.
        assertTrue(texts(out).contains("Level 115") && out.contains("volume 0.55 pitch 0.65"), out);
        for (int i = 0; i < 14; i++) {
            out = clickOn(out, "tier_arrow_left");
        }
        // Fourteen presses to the left likewise stop at Level 0, with the same refusal sound, and
        // tier 0 feeds Copper Gems.
        assertTrue(texts(out).contains("Level 0") && out.contains("volume 0.55 pitch 0.65"), out);
        assertTrue(Collections.indexOfSubList(texts(out), List.of("Use:", "4x Copper Gem", " (0/4)")) >= 0, out);
    }

    @Test
    void trainingPathShowsOnceComputed() throws Exception {
        play("close", ANALYSE, "hover 0", "key K");
        // The path is worked out over ticks, so they repeat until its total line is drawn.
        String out = playUntil("Overall Items", "scroll 300 100 -20", "render");
        assertTrue(Collections.indexOfSubList(texts(out), List.of("Training Path", "1. Train any stat to Level 30", "2. Feed",
                "1x Malt Grains", "3. Train Speed to Level 40", "4. Feed")) >= 0, out);
        assertTrue(texts(out).contains("Overall Items: 7 (~1d 17h)"), out);

        // A mount analysed while the previous mount's path is still being worked out gets its own.
        play("close", "open src/test/resources/mounts.txt", "hover 6", "key K", "hover 5", "key K");
        // The second key press comes before any tick, so the first mount's path is unfinished; the
        // advice awaited must be the second mount's.
        out = playUntil("not optimal", "scroll 300 100 -20", "render");
        assertTrue(Collections.indexOfSubList(texts(out), List.of("Training Path", "Training Path is not optimal.",
                "Use normal method for Level 20")) >= 0, out);
    }

    @Test
    void wheelScrollsAnOverlayTallerThanTheScreen() throws Exception {
        String top = play("close", ANALYSE, "hover 0", "key K", "render");
        String scrolled = play("scroll 300 100 -1", "render");
        // One notch moves the contents up 12 pixels while the scrollbar thumb, drawn in #FF7A7A7A,
        // moves down. Five notches the other way bring the contents back exactly to the top and no
        // further.
        assertEquals(at(top, "Need:")[1] - 12, at(scrolled, "Need:")[1], scrolled);
        assertTrue(at(scrolled, "#FF7A7A7A")[1] > at(top, "#FF7A7A7A")[1], scrolled);
        assertEquals(at(top, "Need:")[1], at(play("scroll 300 100 5", "render"), "Need:")[1]);
    }
}
