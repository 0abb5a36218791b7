/*
 * Exposes three private fields of the container screen: the GUI left and top offsets, and a slot
 * field, read by HandledScreenMixin.
 */
package de.dalsalix.wynnmounts.mixin;

import net.minecraft.class_1735;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_465.class)
public interface HandledScreenAccessor {
    @Accessor("field_2776")
    int wynnmounts$getX();

    @Accessor("field_2800")
    int wynnmounts$getY();

    @Accessor("field_2787")
    class_1735 wynnmounts$getFocusedSlot();
}
