package net.minecraft;

/** Stand-in for Minecraft's ClientPlayNetworkHandler, the connection a join or disconnect event names. */
public final class class_634 {
}
