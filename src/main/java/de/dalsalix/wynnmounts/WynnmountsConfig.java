package de.dalsalix.wynnmounts;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

/**
 * One shared instance, kept in wynnmounts.json in the loader's config directory. The settings
 * screen's save consumers write into it and save() persists it.
 */
public final class WynnmountsConfig {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final String FILE_NAME = "wynnmounts.json";
	static final int DEFAULT_HIGHLIGHT_RGB = 0x32C86A;
	private static final int HIGHLIGHT_FILL_ALPHA = 0x80000000;
	private static final int HIGHLIGHT_BORDER_ALPHA = 0xFF000000;

	private static WynnmountsConfig instance = new WynnmountsConfig();

	public boolean showTrainingPath = true;
	public String highlightHex = "#32C86A";
	public boolean followMinecraftGuiScale = true;

	public static WynnmountsConfig get() {
		return instance;
	}

	/**
	 * A missing file gives the defaults and is written with them. A file that cannot be read or
	 * parsed also gives the defaults, but is left as it is.
	 */
	public static void load() {
		Path path = path();
		if (!Files.exists(path)) {
			instance = new WynnmountsConfig();
			save();
			return;
		}
		try (Reader reader = Files.newBufferedReader(path)) {
			WynnmountsConfig loaded = GSON.fromJson(reader, WynnmountsConfig.class);
			instance = loaded != null ? loaded : new WynnmountsConfig();
		} catch (IOException | JsonParseException e) {
			System.err.println("[wynnmounts] Could not read " + path + ", using defaults: " + e.getMessage());
			instance = new WynnmountsConfig();
		}
	}

	public static void save() {
		Path path = path();
		try {
			Files.createDirectories(path.getParent());
			Files.writeString(path, GSON.toJson(instance));
		} catch (IOException e) {
			System.err.println("[wynnmounts] Could not write " + path + ": " + e.getMessage());
		}
	}

	/**
	 * Gives "#RRGGBB" in upper case, with or without the leading '#' in the input. Anything but six
	 * hex digits throws.
	 */
	public static String normalizeHex(String hex) {
		String digits = hex.trim();
		if (digits.startsWith("#")) {
			digits = digits.substring(1);
		}
		if (!digits.matches("[0-9A-Fa-f]{6}")) {
			throw new IllegalArgumentException("Not a #RRGGBB colour: " + hex);
		}
		return "#" + digits.toUpperCase(Locale.ROOT);
	}

	/**
	 * The highlight colour, half transparent, for the slot's fill.
	 */
	public int getHighlightFillColor() {
		return HIGHLIGHT_FILL_ALPHA | highlightRgb();
	}

	/**
	 * The highlight colour, opaque, for the slot's border.
	 */
	public int getHighlightBorderColor() {
		return HIGHLIGHT_BORDER_ALPHA | highlightRgb();
	}

	/**
	 * A colour that does not parse falls back to the default, the same as the settings screen's
	 * default.
	 */
	int highlightRgb() {
		try {
			return Integer.parseInt(normalizeHex(highlightHex).substring(1), 16);
		} catch (RuntimeException e) {
			return DEFAULT_HIGHLIGHT_RGB;
		}
	}

	private static Path path() {
		return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
	}
}
