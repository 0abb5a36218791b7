package net.minecraft;

/** Stand-in for Minecraft's Item; class_9635 is its tooltip context. */
public class class_1792 {
    public interface class_9635 {
        class_9635 field_51353 = new class_9635() {
        };
    }
}
