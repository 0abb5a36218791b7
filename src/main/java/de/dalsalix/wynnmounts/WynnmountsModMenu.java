/*
 * Builds the Cloth Config settings screen. Mod Menu opens it through the factory, and the
 * /wynnmounts config command calls createConfigScreen directly with the current screen as parent.
 * The entries read their starting values from the shared WynnmountsConfig instance, and their save
 * consumers write edits back into it. The saving runnable then persists it through
 * WynnmountsConfig.save.
 */
package de.dalsalix.wynnmounts;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.class_2561;
import net.minecraft.class_437;

public final class WynnmountsModMenu implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return WynnmountsModMenu::createConfigScreen;
	}

	public static class_437 createConfigScreen(class_437 parent) {
		// Every entry reads from and writes to this one instance, so edits take effect in the
		// running config as well as on disk.
		WynnmountsConfig config = WynnmountsConfig.get();

		ConfigBuilder builder = ConfigBuilder.create()
				.setParentScreen(parent)
				.setTitle(class_2561.method_43470("Wynnmounts Settings"))
				.setSavingRunnable(WynnmountsConfig::save);

		ConfigEntryBuilder eb = builder.entryBuilder();
		ConfigCategory general = builder.getOrCreateCategory(class_2561.method_43470("General"));
		ConfigCategory overlay = builder.getOrCreateCategory(class_2561.method_43470("Overlay"));

		general.addEntry(eb.startBooleanToggle(class_2561.method_43470("Show training path"), config.showTrainingPath)
				.setDefaultValue(true)
				.setSaveConsumer(v -> config.showTrainingPath = v)
				.build());

		// The picker works on an int, but the value is stored as a "#RRGGBB" string, so 0xF2A74B
		// is saved as "#F2A74B".
		overlay.addEntry(eb.startColorField(class_2561.method_43470("Highlight color"), config.highlightRgb())
				.setDefaultValue(WynnmountsConfig.DEFAULT_HIGHLIGHT_RGB)
				.setSaveConsumer(value -> config.highlightHex = toHex(value))
				.build());

		overlay.addEntry(eb.startBooleanToggle(class_2561.method_43470("Follow Minecraft GUI scale"), config.followMinecraftGuiScale)
				.setDefaultValue(true)
				.setSaveConsumer(v -> config.followMinecraftGuiScale = v)
				.build());

		return builder.build();
	}

	/**
	 * The mask drops any bits above the low 24, so 0xFFF2A74B becomes "#F2A74B", and %06X pads
	 * with zeros, so 0x00FF00 becomes "#00FF00".
	 */
	private static String toHex(int rgb) {
		return String.format("#%06X", rgb & 0xFFFFFF);
	}
}
