package net.minecraft;

/** Stand-in for Minecraft's RegistryEntry: comp_349 is the registered value. */
public record class_6880<T>(T comp_349) {
}
