package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's Text: a literal with a style and appended siblings. */
public interface class_2561 {
    static class_5250 method_43470(String literal) {
        return new class_5250(literal);
    }

    /** The literal followed by every sibling's string. */
    String getString();

    class_2583 method_10866();

    List<class_2561> method_10855();
}
