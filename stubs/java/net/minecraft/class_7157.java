package net.minecraft;

/** Stand-in for Minecraft's CommandRegistryAccess, handed to command registration and used by no command here. */
public final class class_7157 {
}
