package net.minecraft;

/** Stand-in for Minecraft's TextRenderer: a fixed-width font, 9 high and 6 wide a character. */
public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * 6;
    }
}
