package net.minecraft;

/** Stand-in for Minecraft's Screen. */
public class class_437 {
    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Host part: sizes the screen to the scaled window and lays it out. */
    public final void init(int width, int height) {
        this.field_22789 = width;
        this.field_22790 = height;
        init();
    }

    protected void init() {
    }

    public class_2561 getTitle() {
        return field_22785;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
    }

    public void method_25432() {
    }

    public boolean method_25404(class_11908 input) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /** Host part: a click that every ScreenMouseEvents listener allowed. */
    public boolean mouseClicked(class_11909 click) {
        return false;
    }

    /** Host part: the mouse moved to x, y. */
    public void mouseMoved(double mouseX, double mouseY) {
    }
}
