package net.minecraft;

import java.io.PrintStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;

/**
 * Stand-in for Minecraft's MinecraftClient: the current screen, the player, tasks run at the next tick,
 * and a window of 854 by 480 pixels whose GUI scale sets the screens' size. What it shows is printed to out.
 */
public class class_310 {
    private static final int WINDOW_WIDTH = 854;
    private static final int WINDOW_HEIGHT = 480;
    private static class_310 instance;

    public class_437 field_1755;
    public class_746 field_1724;
    public final class_327 field_1772 = new class_327();
    public final class_315 field_1690 = new class_315();
    public final PrintStream out;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(PrintStream out) {
        this.out = out;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        out.println("screen: " + (screen == null ? "none" : screen.getTitle().getString()));
        if (screen != null) {
            class_304.unpressAll();
            initScreen();
        }
    }

    /** Host part: lays the current screen out at the window's scaled size, then runs AFTER_INIT. */
    public void initScreen() {
        int scale = getScaleFactor();
        int width = (WINDOW_WIDTH + scale - 1) / scale;
        int height = (WINDOW_HEIGHT + scale - 1) / scale;
        ScreenMouseEvents.reset(field_1755);
        field_1755.init(width, height);
        ScreenEvents.AFTER_INIT.invoker().afterInit(this, field_1755, width, height);
    }

    /** Host part: the option's scale, or the largest that keeps the GUI at least 320 by 240 (0 is automatic). */
    public int getScaleFactor() {
        int wanted = field_1690.method_42474().method_41753();
        int scale = 1;
        while (scale != wanted && WINDOW_WIDTH / (scale + 1) >= 320 && WINDOW_HEIGHT / (scale + 1) >= 240) {
            scale++;
        }
        return scale;
    }

    /** Host part: one game tick, the queued tasks first. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
