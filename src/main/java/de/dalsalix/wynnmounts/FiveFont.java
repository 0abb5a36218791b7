/*
 * Maps characters to replacement glyph strings and builds text from them. load reads a bundled
 * JSON mapping once into a static map and may replace FONT_ID. encode and both text overloads call
 * load first, so callers need no setup order. encode swaps characters for glyphs in a plain
 * string. text adds one part per character; mapped characters are styled with FONT_ID and unmapped
 * ones get no font set.
 */
package de.dalsalix.wynnmounts;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

public final class FiveFont {
    /**
     * Not final: load replaces it when the mapping supplies a "fontId".
     */
    private static class_2960 FONT_ID = class_2960.method_60655("wynnmounts", "five");

    private static final Map<Character, String> GLYPHS = new HashMap<>();
    /**
     * Set before reading, so a failed load throws once and later calls do not retry, leaving the
     * map as far as it got.
     */
    private static boolean loaded = false;

    private FiveFont() {
    }

    public static void load() {
        if (loaded) {
            return;
        }
        loaded = true;

        String resourcePath = "assets/wynnmounts/font/five_mapping.json";
        try (InputStream in = FiveFont.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (in == null) {
                // Thrown inside the try, so it reaches the catch below and is wrapped once more.
                throw new RuntimeException("Missing resource: " + resourcePath);
            }

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                if (root.has("fontId")) {
                    String raw = root.get("fontId").getAsString();
                    FONT_ID = class_2960.method_60654(raw);
                }

                JsonObject glyphs = root.getAsJsonObject("glyphs");
                for (Map.Entry<String, JsonElement> e : glyphs.entrySet()) {
                    String k = e.getKey();
                    // Only single-character keys are mapped; longer or empty keys are skipped.
                    if (k == null || k.length() != 1) {
                        continue;
                    }
                    char ch = k.charAt(0);
                    String glyph = e.getValue().getAsString();
                    GLYPHS.put(ch, glyph);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to load five_mapping.json", e);
        }
    }

    public static String encode(String input) {
        load();
        if (input == null || input.isEmpty()) {
            return "";
        }

        StringBuilder out = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Spaces always stay plain spaces, even when the mapping has a glyph for them.
            if (c == ' ') {
                out.append(' ');
                continue;
            }
            String glyph = GLYPHS.get(c);
            if (glyph != null) {
                out.append(glyph);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * One child part per character, so each can carry its own style; every part is styled with
     * rgb, and only mapped characters also get FONT_ID.
     */
    public static class_5250 text(String input, int rgb) {
        load();
        class_5250 out = class_2561.method_43470("");
        if (input == null || input.isEmpty()) {
            return out;
        }

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            String glyph = GLYPHS.get(c);
            if (glyph != null) {
                out.method_10852(class_2561.method_43470(glyph)
                        .method_10862(class_2583.field_24360.method_27704(new class_11719.class_11721(FONT_ID))
                        .method_27703(class_5251.method_27717(rgb))));
            } else {
                out.method_10852(class_2561.method_43470(String.valueOf(c))
                        .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(rgb))));
            }
        }
        return out;
    }

    /**
     * Same as the coloured overload, but parts carry no colour and unmapped characters are added
     * unstyled.
     */
    public static class_5250 text(String input) {
        load();
        class_5250 out = class_2561.method_43470("");
        if (input == null || input.isEmpty()) {
            return out;
        }

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            String glyph = GLYPHS.get(c);
            if (glyph != null) {
                out.method_10852(class_2561.method_43470(glyph)
                        .method_10862(class_2583.field_24360.method_27704(new class_11719.class_11721(FONT_ID))));
            } else {
                out.method_10852(class_2561.method_43470(String.valueOf(c)));
            }
        }
        return out;
    }
}
