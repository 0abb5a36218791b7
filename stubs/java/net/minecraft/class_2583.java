package net.minecraft;

/** Stand-in for Minecraft's Style: immutable, each "with" gives a changed copy. */
public record class_2583(class_5251 color, class_11719 font, Boolean bold, Boolean underlined, class_2558 clickEvent) {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null);

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, font, bold, underlined, clickEvent);
    }

    public class_2583 method_27704(class_11719 font) {
        return new class_2583(color, font, bold, underlined, clickEvent);
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, font, bold, underlined, clickEvent);
    }

    public class_2583 method_30938(Boolean underlined) {
        return new class_2583(color, font, bold, underlined, clickEvent);
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, font, bold, underlined, clickEvent);
    }
}
