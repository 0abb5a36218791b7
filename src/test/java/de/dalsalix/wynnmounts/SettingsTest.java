/*
 * Writes a settings file before joining so that it is read at start, then checks each setting in
 * play: the training path hidden, a colour that does not parse falling back to the default, the
 * screen opened by command saving new values to the file and the overlay, and the GUI scale option
 * reached through Mod Menu moving the overlay. Each step builds on the one before, so they must
 * run in this order.
 */
package de.dalsalix.wynnmounts;

import static de.dalsalix.wynnmounts.Play.at;
import static de.dalsalix.wynnmounts.Play.play;
import static de.dalsalix.wynnmounts.Play.playUntil;
import static de.dalsalix.wynnmounts.Play.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** J8: the settings file is read at start; the settings screen, by command or Mod Menu, saves it, and each setting acts. */
class SettingsTest {
    private static final String ANALYSE = "open stubs/example/stable.txt";

    @Test
    void settingsAreReadChangedSavedAndFollowed() throws Exception {
        Path file = Play.gameDir().resolve("config/wynnmounts.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"showTrainingPath\": false, \"highlightHex\": \"not a colour\", \"followMinecraftGuiScale\": true}");
        // Twenty ticks give the path time to be worked out, so its absence comes from the setting
        // and not from timing. #8032C86A is the default green at half alpha.
        String out = play("join", ANALYSE, "hover 0", "key K", "tick 20", "scroll 300 100 -20", "render");
        assertTrue(out.contains("#8032C86A") && !out.contains("Training Path"), out);

        out = play("chat /wynnmounts config", "tick 1", "render");
        assertTrue(texts(out).contains("Show training path: false (default true)"), out);
        assertTrue(texts(out).contains("Highlight color: #32C86A (default #32C86A)"), out);
        out = play("set Highlight color #3080FF", "set Show training path true", "save");
        // Saving returns to the container screen that was open before, and the values are in the
        // file straight away.
        assertTrue(out.contains("screen: stable"), out);
        JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals("#3080FF", saved.get("highlightHex").getAsString());
        assertTrue(saved.get("showTrainingPath").getAsBoolean());
        out = playUntil("Training Path", "hover 0", "key K", "scroll 300 100 -20", "render");
        // The new colour must show in both the half transparent fill and the opaque one-pixel top
        // border of the highlighted slot.
        assertTrue(out.contains("fill 133 63 149 79 #803080FF") && out.contains("fill 133 63 149 64 #FF3080FF"), out);

        // With GUI scale 1 and the follow option on, the title is drawn at y 21.6.
        assertEquals(21.6, at(play("guiscale 1", "hover 0", "key K", "render"), "Wynnmounts")[1], 0.01);
        out = play("modmenu", "render");
        assertTrue(texts(out).contains("Follow Minecraft GUI scale: true (default true)"), out);
        play("set Follow Minecraft GUI scale false", "save");
        // With the option off the title moves to y 18, so the setting alone changes where the
        // overlay is placed.
        assertEquals(18, at(play("hover 0", "key K", "render"), "Wynnmounts")[1]);
        assertFalse(JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("followMinecraftGuiScale").getAsBoolean());
    }
}
