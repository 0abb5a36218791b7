package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.class_2561;

/** Stand-in for Cloth Config's field builders (BooleanToggleBuilder, ColorFieldBuilder). */
public final class FieldBuilder<T> {
    private final class_2561 name;
    private final T value;
    private final Function<T, String> format;
    private final Function<String, T> parse;
    private T defaultValue;
    private Consumer<T> saveConsumer = v -> { };

    public FieldBuilder(class_2561 name, T value, Function<T, String> format, Function<String, T> parse) {
        this.name = name;
        this.value = value;
        this.format = format;
        this.parse = parse;
    }

    public FieldBuilder<T> setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    /**
     * Cloth Config's builders also take tooltips and error suppliers; this stub keeps only the
     * name, value, default and save consumer.
     */
    public AbstractConfigListEntry<T> build() {
        return new AbstractConfigListEntry<>(name, value, defaultValue, format, parse, saveConsumer);
    }
}
