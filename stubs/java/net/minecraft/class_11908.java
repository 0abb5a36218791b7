package net.minecraft;

/** Stand-in for Minecraft's KeyInput: the GLFW code of a pressed key. */
public record class_11908(int key) {
    public int method_74228() {
        return key;
    }
}
