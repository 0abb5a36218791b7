package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.FieldBuilder;

import net.minecraft.class_2561;

/** Stand-in for Cloth Config's ConfigEntryBuilder: a toggle takes true or false, a colour field #RRGGBB. */
public final class ConfigEntryBuilder {
    /**
     * Only this package can make one, while Cloth Config's class offers a public static create().
     */
    ConfigEntryBuilder() {
    }

    public FieldBuilder<Boolean> startBooleanToggle(class_2561 name, boolean value) {
        return new FieldBuilder<>(name, value, String::valueOf, text -> switch (text) {
            case "true" -> true;
            case "false" -> false;
            default -> throw new IllegalArgumentException("Not true or false: " + text);
        });
    }

    public FieldBuilder<Integer> startColorField(class_2561 name, int value) {
        return new FieldBuilder<>(name, value, rgb -> String.format("#%06X", rgb), text -> {
            if (!text.matches("#[0-9a-fA-F]{6}")) {
                throw new IllegalArgumentException("Not a colour: " + text);
            }
            return Integer.parseInt(text.substring(1), 16);
        });
    }
}
