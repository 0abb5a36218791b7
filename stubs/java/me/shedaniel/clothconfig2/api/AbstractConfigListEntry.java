package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2561;

/** Stand-in for Cloth Config's list entry: a label, its current value and default, and the consumer its value is saved to. */
public final class AbstractConfigListEntry<T> {
    private final class_2561 name;
    private final T defaultValue;
    private final Function<T, String> format;
    private final Function<String, T> parse;
    private final Consumer<T> saveConsumer;
    private T value;

    /**
     * Unlike Cloth Config's abstract widget class, this is a final holder whose value is set and
     * shown as text.
     */
    public AbstractConfigListEntry(class_2561 name, T value, T defaultValue, Function<T, String> format,
                                   Function<String, T> parse, Consumer<T> saveConsumer) {
        this.name = name;
        this.value = value;
        this.defaultValue = defaultValue;
        this.format = format;
        this.parse = parse;
        this.saveConsumer = saveConsumer;
    }

    public class_2561 getFieldName() {
        return name;
    }

    public String getValueText() {
        return format.apply(value);
    }

    public String getDefaultText() {
        return defaultValue == null ? "none" : format.apply(defaultValue);
    }

    public void setValueText(String text) {
        value = parse.apply(text);
    }

    public void save() {
        saveConsumer.accept(value);
    }
}
