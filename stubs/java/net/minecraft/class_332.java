package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.io.PrintStream;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Stand-in for Minecraft's DrawContext: each draw call is printed in screen coordinates, after the
 * matrix stack; inside a scissor rectangle, what falls outside it is cut off.
 */
public class class_332 {
    private final PrintStream out;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private float[] scissor;

    public class_332(PrintStream out) {
        this.out = out;
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        draw("fill", x1, y1, x2, y2, String.format("#%08X", color));
    }

    public void method_25302(RenderPipeline pipeline, class_2960 sprite, int x, int y, float u, float v, int width, int height,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // u, v and the region and texture sizes are ignored; only the sprite name and the drawn
        // rectangle are printed.
        draw("texture", x, y, x + width, y + height, sprite.toString());
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        // A new rectangle replaces the previous one here, whereas Minecraft pushes it intersected
        // with the enclosing one; disabling here clears all.
        scissor = corners(x1, y1, x2, y2);
    }

    public void method_44380() {
        scissor = null;
    }

    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        method_51439(textRenderer, text, x, y, color, true);
    }

    /**
     * The shadow flag is ignored.
     */
    public void method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        String string = text.getString();
        draw("text", x, y, x + textRenderer.method_1727(string), y + textRenderer.field_2000, String.format("#%08X %s", color, string));
    }

    public void method_74037(class_11876 cursor) {
        out.println("cursor " + cursor.name());
    }

    private float[] corners(int x1, int y1, int x2, int y2) {
        Vector2f from = matrices.transformPosition(x1, y1, new Vector2f());
        Vector2f to = matrices.transformPosition(x2, y2, new Vector2f());
        return new float[] {from.x, from.y, to.x, to.y};
    }

    private void draw(String kind, int x1, int y1, int x2, int y2, String what) {
        float[] c = corners(x1, y1, x2, y2);
        if (scissor != null) {
            c = new float[] {Math.max(c[0], scissor[0]), Math.max(c[1], scissor[1]), Math.min(c[2], scissor[2]), Math.min(c[3], scissor[3])};
            if (c[0] >= c[2] || c[1] >= c[3]) {
                return;
            }
        }
        out.println(kind + " " + number(c[0]) + " " + number(c[1]) + " " + number(c[2]) + " " + number(c[3]) + " " + what);
    }

    private static String number(float value) {
        return value == Math.rint(value) ? String.valueOf((int) value) : String.format(java.util.Locale.ROOT, "%.1f", value);
    }
}
