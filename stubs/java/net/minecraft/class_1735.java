package net.minecraft;

/** Stand-in for Minecraft's Slot: a position inside the container's GUI and the stack it holds. */
public class class_1735 {
    public final int field_7873;
    public final int field_7872;
    private final class_1799 stack;

    public class_1735(class_1799 stack, int x, int y) {
        this.stack = stack;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    public boolean method_7681() {
        return !stack.method_7960();
    }

    public class_1799 method_7677() {
        return stack;
    }
}
