/*
 * Lets the overlay swallow clicks: after every screen initialises, a click filter is attached to
 * it.
 */
package de.dalsalix.wynnmounts;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_11909;
import net.minecraft.class_437;

public final class OverlayHooks {
    private OverlayHooks() {
    }

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            ScreenMouseEvents.allowMouseClick(screen).register(new ScreenMouseEvents.AllowMouseClick() {
                @Override
                public boolean allowMouseClick(class_437 currentScreen, class_11909 click) {
                    // Clicks with a non-zero method_74245 pass untouched; the rest go to
                    // OverlayState.mouseClicked, and a true result there makes this return false,
                    // which cancels the click.
                    if (click.method_74245() != 0) {
                        return true;
                    }
                    return !OverlayState.mouseClicked(click.comp_4798(), click.comp_4799());
                }
            });
        });
    }
}
