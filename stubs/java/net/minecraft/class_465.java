package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's HandledScreen: a container GUI of 18-pixel slots, centred on the screen. */
public class class_465<T extends class_1703> extends class_437 {
    protected int field_2792 = 176;
    protected int field_2779;
    protected int field_2776;
    protected int field_2800;
    protected class_1735 field_2787;
    private final T handler;

    public class_465(T handler, class_2561 title, int rows) {
        super(title);
        this.handler = handler;
        // The game's HandledScreen has a fixed default height of 166; 114 plus 18 a row is the
        // height its generic chest screen sets.
        this.field_2779 = 114 + rows * 18;
    }

    public T method_17577() {
        return handler;
    }

    @Override
    protected void init() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_25294(field_2776, field_2800, field_2776 + field_2792, field_2800 + field_2779, 0xFFC6C6C6);
        method_2380(context, mouseX, mouseY);
    }

    /** Draws the hovered stack's tooltip beside the cursor. */
    protected void method_2380(class_332 context, int mouseX, int mouseY) {
        // Unlike the game, this does not also require an empty cursor stack before drawing the
        // tooltip.
        if (field_2787 == null || !field_2787.method_7681()) {
            return;
        }
        List<class_2561> lines = field_2787.method_7677().method_7950(class_1792.class_9635.field_51353, null, class_1836.field_41070);
        int y = mouseY - 12;
        for (class_2561 line : lines) {
            context.method_51439(class_310.method_1551().field_1772, line, mouseX + 12, y, 0xFFFFFFFF, true);
            y += 10;
        }
    }

    // Declared here, as in the game, so that the mod's mixins have these methods to inject into.
    @Override
    public boolean method_25404(class_11908 input) {
        return super.method_25404(input);
    }

    @Override
    public void method_25432() {
        super.method_25432();
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /** Host part: the screen position of the middle of a slot. */
    public double[] slotCenter(int index) {
        class_1735 slot = handler.field_7761.get(index);
        return new double[] {field_2776 + slot.field_7873 + 8, field_2800 + slot.field_7872 + 8};
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        // The hovered slot is found when the mouse moves and disabled slots are not skipped,
        // unlike the game, which finds it while rendering and only among enabled slots.
        field_2787 = null;
        for (class_1735 slot : handler.field_7761) {
            double x = mouseX - field_2776 - slot.field_7873;
            double y = mouseY - field_2800 - slot.field_7872;
            if (x >= 0 && x < 16 && y >= 0 && y < 16) {
                field_2787 = slot;
            }
        }
    }
}
