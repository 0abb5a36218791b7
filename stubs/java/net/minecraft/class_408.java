package net.minecraft;

/** Stand-in for Minecraft's ChatScreen: the input line at the bottom of the screen. */
public class class_408 extends class_437 {
    private final String text;

    public class_408(String text) {
        super(class_2561.method_43470("Chat"));
        this.text = text;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_43470(text), 4, field_22790 - 12, 0xFFE0E0E0, true);
    }
}
