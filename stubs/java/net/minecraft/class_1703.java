package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's ScreenHandler: the slots of an open container. */
public class class_1703 {
    public final List<class_1735> field_7761;

    public class_1703(List<class_1735> slots) {
        this.field_7761 = slots;
    }
}
