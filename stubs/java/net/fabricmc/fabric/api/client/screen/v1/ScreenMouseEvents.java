package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_11909;
import net.minecraft.class_437;

/** Stand-in for Fabric API's ScreenMouseEvents: one event per screen, made anew each time the screen is laid out. */
public final class ScreenMouseEvents {
    private static final Map<class_437, Event<AllowMouseClick>> ALLOW_CLICK = new WeakHashMap<>();

    private ScreenMouseEvents() {
    }

    /** A click reaches the screen only when every listener allows it. */
    public static Event<AllowMouseClick> allowMouseClick(class_437 screen) {
        return ALLOW_CLICK.computeIfAbsent(screen, s -> new Event<>(listeners -> (current, click) ->
                listeners.stream().allMatch(l -> l.allowMouseClick(current, click))));
    }

    /** Host part: the screen is being laid out again. */
    public static void reset(class_437 screen) {
        ALLOW_CLICK.remove(screen);
    }

    public interface AllowMouseClick {
        boolean allowMouseClick(class_437 screen, class_11909 click);
    }
}
