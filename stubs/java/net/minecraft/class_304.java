package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's KeyBinding: a named key that counts its presses until they are taken. */
public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();

    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final class_11900 category;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
        ALL.add(this);
    }

    /** True once per press still counted. */
    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public boolean method_1417(class_11908 input) {
        return type == class_3675.class_307.field_1668 && input.method_74228() == code;
    }

    public String translationKey() {
        return translationKey;
    }

    public int code() {
        return code;
    }

    public class_11900 category() {
        return category;
    }

    /** Host part: a key pressed with no screen open counts for every binding on that key. */
    public static void onKeyPressed(int code) {
        for (class_304 binding : ALL) {
            if (binding.code == code) {
                binding.timesPressed++;
            }
        }
    }

    /** Host part: opening a screen drops the presses not yet taken. */
    public static void unpressAll() {
        ALL.forEach(binding -> binding.timesPressed = 0);
    }

    /** Stand-in for KeyBinding.Category; its name is the lang key key.category.NAMESPACE.PATH. */
    public record class_11900(class_2960 id) {
    }
}
