/*
 * Draws the shared overlay on top of the target screen, but only while the overlay is pinned. The
 * hook runs at the end of the screen's draw method, so the overlay is painted after the screen's
 * own content. It passes the mouse position and the screen's two inherited size fields to
 * OverlayState.render.
 */
package de.dalsalix.wynnmounts.mixin;

import de.dalsalix.wynnmounts.OverlayState;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_408.class)
public abstract class ChatScreenMixin extends class_437 {
    protected ChatScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void wynnmounts$renderOverlayInChat(class_332 context, int mouseX, int mouseY, float deltaTicks, CallbackInfo ci) {
        if (!OverlayState.isPinned()) {
            return;
        }

        OverlayState.render(context, 0, 0, mouseX, mouseY, this.field_22789, this.field_22790);
    }
}
