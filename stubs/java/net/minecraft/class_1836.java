package net.minecraft;

/** Stand-in for Minecraft's TooltipType; field_41070 is the basic one. */
public enum class_1836 {
    field_41070
}
