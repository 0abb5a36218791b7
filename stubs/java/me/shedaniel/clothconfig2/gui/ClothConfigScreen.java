package me.shedaniel.clothconfig2.gui;

import java.util.Collection;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Stand-in for Cloth Config's settings screen: lists every category's entries, changes one by its label, and saves. */
public final class ClothConfigScreen extends class_437 {
    private final class_437 parent;
    private final Collection<ConfigCategory> categories;
    private final Runnable savingRunnable;

    public ClothConfigScreen(class_2561 title, class_437 parent, Collection<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    /**
     * Only the title, category names and entry lines are printed as text; no background, widgets
     * or tooltips are drawn as Cloth Config does.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        class_327 font = class_310.method_1551().field_1772;
        context.method_27535(font, field_22785, (field_22789 - font.method_1727(field_22785.getString())) / 2, 8, 0xFFFFFFFF);
        int y = 28;
        for (ConfigCategory category : categories) {
            context.method_27535(font, category.getName(), 20, y, 0xFFFFFF55);
            y += 12;
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                String line = entry.getFieldName().getString() + ": " + entry.getValueText() + " (default " + entry.getDefaultText() + ")";
                context.method_51439(font, class_2561.method_43470(line), 30, y, 0xFFE0E0E0, false);
                y += 12;
            }
        }
    }

    /** Changes the entry with this label, ignoring case. */
    public void set(String label, String value) {
        for (ConfigCategory category : categories) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                if (entry.getFieldName().getString().equalsIgnoreCase(label)) {
                    entry.setValueText(value);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("No setting named " + label);
    }

    /** Hands each value to its consumer, runs the saving runnable and returns to the parent screen. */
    public void save() {
        categories.forEach(category -> category.getEntries().forEach(AbstractConfigListEntry::save));
        savingRunnable.run();
        class_310.method_1551().method_1507(parent);
    }
}
