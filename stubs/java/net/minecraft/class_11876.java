package net.minecraft;

/** Stand-in for Minecraft's standard cursor shapes. */
public record class_11876(String name) {
    public static final class_11876 field_62455 = new class_11876("pointing_hand");
}
