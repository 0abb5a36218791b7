package net.minecraft;

/** Stand-in for Minecraft's style sprite source; class_11721 is a font named by its identifier. */
public interface class_11719 {
    record class_11721(class_2960 id) implements class_11719 {
    }
}
