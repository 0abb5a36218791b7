/*
 * Extends every container screen with the mount overlay, driven by static state held in
 * OverlayState. Before tooltips are drawn, it finds the slot whose item matches the active reins
 * signature and outlines it. It then counts the required materials sitting in the queue slots to
 * that slot's right, stores those counts, and renders the overlay. Key presses can trigger a
 * calculation or toggle pinning. Closing the screen clears forced state unless the overlay is
 * pinned. Scroll events go to the overlay first and are consumed when it handles them.
 */
package de.dalsalix.wynnmounts.mixin;

import de.dalsalix.wynnmounts.OverlayState;
import de.dalsalix.wynnmounts.ReinsCalculator;
import de.dalsalix.wynnmounts.WynnmountsClient;
import de.dalsalix.wynnmounts.WynnmountsConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_11908;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_465.class)
public abstract class HandledScreenMixin extends class_437 {
    protected HandledScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_2380", at = @At("HEAD"))
    private void wynnmounts$drawBeforeTooltip(class_332 context, int mouseX, int mouseY, CallbackInfo ci) {
        // A null signature means no mount is being tracked. Every early exit below clears the
        // queue counts so that stale numbers from an earlier frame are never shown.
        ReinsCalculator.ReinsSignature activeSignature = OverlayState.getActiveSignature();
        class_310 client = class_310.method_1551();
        if (client == null) {
            OverlayState.clearQueueCounts();
            return;
        }

        class_465<?> screen = (class_465<?>) (Object) this;
        HandledScreenAccessor accessor = (HandledScreenAccessor) this;

        // Without a signature nothing is highlighted, but overlay content such as a pinned result
        // is still drawn.
        if (activeSignature == null) {
            OverlayState.clearQueueCounts();
            if (OverlayState.hasContent()) {
                OverlayState.render(context, 0, 0, mouseX, mouseY, this.field_22789, this.field_22790);
            }
            return;
        }

        // Slot coordinates are relative to the GUI, so these offsets are added to get screen
        // positions for the highlight.
        int leftGui = accessor.wynnmounts$getX();
        int topGui = accessor.wynnmounts$getY();

        // Prefer the slot the player selected, if it still holds the active mount
        class_1735 mountSlot = null;
        // First pass: the slot at the stored position is used only if its stack still carries the
        // active signature, so a mount that was moved falls through to the search below.
        if (OverlayState.hasSelectedSlot()) {
            for (class_1735 slot : screen.method_17577().field_7761) {
                // Skips null slots and slots for which method_7681 returns false.
                if (slot == null || !slot.method_7681()) {
                    continue;
                }

                if (slot.field_7873 == OverlayState.getSelectedSlotX() && slot.field_7872 == OverlayState.getSelectedSlotY()) {
                    class_1799 stack = slot.method_7677();
                    ReinsCalculator.ReinsSignature signature = ReinsCalculator.extractSignature(client, stack);
                    if (signature != null && activeSignature.sameAs(signature)) {
                        mountSlot = slot;
                        break;
                    }
                }
            }
        }

        // Fallback: the first slot in container order with a matching signature wins, so among
        // identical mounts the earliest one is chosen.
        if (mountSlot == null) {
            for (class_1735 slot : screen.method_17577().field_7761) {
                if (slot == null || !slot.method_7681()) {
                    continue;
                }
                class_1799 stack = slot.method_7677();
                ReinsCalculator.ReinsSignature signature = ReinsCalculator.extractSignature(client, stack);
                if (signature == null) {
                    continue;
                }

                if (activeSignature.sameAs(signature)) {
                    mountSlot = slot;
                    break;
                }
            }
        }

        // The mount is not on this screen, so this is handled the same way as having no signature.
        if (mountSlot == null) {
            OverlayState.clearQueueCounts();
            if (OverlayState.hasContent()) {
                OverlayState.render(context, 0, 0, mouseX, mouseY, this.field_22789, this.field_22790);
            }
            return;
        }

        drawHighlightedSlot(context, leftGui + mountSlot.field_7873, topGui + mountSlot.field_7872);

        // This collects slots in exactly the same row that lie strictly to the right. Empty slots
        // are kept here so that they still count as queue positions.
        List<class_1735> sameRowToRight = new ArrayList<>();
        for (class_1735 slot : screen.method_17577().field_7761) {
            if (slot == null) {
                continue;
            }

            if (slot.field_7872 != mountSlot.field_7872) {
                continue;
            }

            if (slot.field_7873 > mountSlot.field_7873) {
                sameRowToRight.add(slot);
            }
        }

        // Container order need not run left to right, so the slots are sorted by x before
        // positions are picked.
        sameRowToRight.sort(Comparator.comparingInt(slot -> slot.field_7873));

        // Skip the first slot to the right; the next up to seven slots form the queue
        List<class_1735> queueSlots = new ArrayList<>();
        // Example: with nine slots to the right, indices 1 through 7 form the queue and index 8 is
        // ignored. With one slot to the right, the queue is empty.
        for (int i = 1; i < sameRowToRight.size() && queueSlots.size() < 7; i++) {
            queueSlots.add(sameRowToRight.get(i));
        }

        Map<String, Integer> requiredCounts = OverlayState.getRequiredMaterialCounts();
        Map<String, Integer> queuedCounts = new HashMap<>();
        for (class_1735 queueSlot : queueSlots) {
            if (queueSlot == null || !queueSlot.method_7681()) {
                continue;
            }

            String materialName = ReinsCalculator.extractMaterialName(client, queueSlot.method_7677());
            if (materialName == null || materialName.isBlank()) {
                continue;
            }

            // Names are normalized the same way as the keys of the required map, so lookups match,
            // and materials that are not required are ignored.
            String normalized = OverlayState.normalizeMaterialName(materialName);
            if (!requiredCounts.containsKey(normalized)) {
                continue;
            }

            // Each queue slot adds 1 whatever its stack size, so counts are of slots, not items.
            queuedCounts.merge(normalized, 1, Integer::sum);
        }

        // Counts are stored before rendering so that this frame's overlay shows them.
        OverlayState.setQueueCounts(queuedCounts);

        OverlayState.render(context, 0, 0, mouseX, mouseY, this.field_22789, this.field_22790);
    }

    @Inject(method = "method_25404", at = @At("HEAD"))
    private void wynnmounts$keyPressed(class_11908 input, CallbackInfoReturnable<Boolean> cir) {
        class_310 client = class_310.method_1551();

        // Runs at the head of the method and does not cancel it, so the screen still handles the
        // same key normally.
        if (WynnmountsClient.isCalculateKey(input)) {
            WynnmountsClient.tryCalculateFromHandledScreen(client, (class_465<?>) (Object) this);
        }

        // P toggles pinning only when there is something to pin.
        if (input.method_74228() == GLFW.GLFW_KEY_P && OverlayState.hasContent()) {
            OverlayState.togglePinned();
        }
    }

    @Inject(method = "method_25432", at = @At("HEAD"))
    private void wynnmounts$removed(CallbackInfo ci) {
        // A pinned overlay keeps its state, which lets ChatScreenMixin keep drawing it after this
        // screen closes.
        if (!OverlayState.isPinned()) {
            OverlayState.clearForced();
        }
    }

    @Inject(method = "method_25401", at = @At("HEAD"), cancellable = true)
    private void wynnmounts$mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount, CallbackInfoReturnable<Boolean> cir) {
        // Returning true cancels the screen's own scroll handling, but only when the overlay
        // consumed the scroll.
        if (OverlayState.mouseScrolled(mouseX, mouseY, verticalAmount)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Fills a 16x16 square, then draws 1-pixel borders inside its edges. For example, with
     * left=100 the fill spans x 100 to 116, and the left border spans x 100 to 101.
     */
    private static void drawHighlightedSlot(class_332 context, int left, int top) {
        int right = left + 16;
        int bottom = top + 16;
        int fill = WynnmountsConfig.get().getHighlightFillColor();
        int border = WynnmountsConfig.get().getHighlightBorderColor();

        context.method_25294(left, top, right, bottom, fill);
        context.method_25294(left, top, right, top + 1, border);
        context.method_25294(left, bottom - 1, right, bottom, border);
        context.method_25294(left, top, left + 1, bottom, border);
        context.method_25294(right - 1, top, right, bottom, border);
    }
}
