package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's ItemStack: a named item whose tooltip is its name, then its lore. */
public class class_1799 {
    public static final class_1799 EMPTY = new class_1799(null, List.of());

    private final class_2561 name;
    private final List<class_2561> lore;

    public class_1799(class_2561 name, List<class_2561> lore) {
        this.name = name;
        this.lore = lore;
    }

    public boolean method_7960() {
        return name == null;
    }

    public class_2561 method_7964() {
        return name == null ? class_2561.method_43470("Air") : name;
    }

    /**
     * The context, player and type are ignored and only the name and lore are listed, whereas
     * Minecraft's tooltip can add further lines.
     */
    public List<class_2561> method_7950(class_1792.class_9635 context, class_746 player, class_1836 type) {
        List<class_2561> lines = new ArrayList<>();
        if (!method_7960()) {
            lines.add(name);
            lines.addAll(lore);
        }
        return lines;
    }
}
