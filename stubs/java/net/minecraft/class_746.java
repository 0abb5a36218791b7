package net.minecraft;

/** Stand-in for Minecraft's ClientPlayerEntity: chat lines and sounds reach the player as printed lines. */
public class class_746 {
    /**
     * Prints the line, unlike the game, which adds it to the chat or action bar; click links are
     * appended to the printed line.
     */
    public void method_7353(class_2561 message, boolean overlay) {
        StringBuilder line = new StringBuilder(overlay ? "actionbar: " : "chat: ").append(message.getString());
        appendLinks(message, line);
        class_310.method_1551().out.println(line);
    }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        class_310.method_1551().out.printf(java.util.Locale.ROOT, "sound: %s volume %.2f pitch %.2f%n", sound.id(), volume, pitch);
    }

    private static void appendLinks(class_2561 text, StringBuilder line) {
        if (text.method_10866().clickEvent() instanceof class_2558.class_10608 openUrl) {
            line.append(" [link ").append(openUrl.uri()).append(" on \"").append(text.getString()).append("\"]");
        }
        for (class_2561 sibling : text.method_10855()) {
            appendLinks(sibling, line);
        }
    }
}
