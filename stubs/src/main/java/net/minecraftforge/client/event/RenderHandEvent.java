// Stand-in for Forge's RenderHandEvent: a first-person hand is about to be drawn (cancelable).
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class RenderHandEvent extends Event {
    private final InteractionHand hand;
    private final PoseStack poseStack;
    private final MultiBufferSource multiBufferSource;
    private final int packedLight;

    public RenderHandEvent(InteractionHand hand, PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight, float partialTick, ItemStack itemStack) {
        this.hand = hand; this.poseStack = poseStack; this.multiBufferSource = multiBufferSource;
        this.packedLight = packedLight;
    }

    public InteractionHand getHand() { return hand; }

    public PoseStack getPoseStack() { return poseStack; }

    public MultiBufferSource getMultiBufferSource() { return multiBufferSource; }

    public int getPackedLight() { return packedLight; }

    /** The host has no equip/unequip animation: the held item is always fully raised, which is progress 0. */
    public float getEquipProgress() { return 0.0F; }

    @Override public boolean isCancelable() { return true; }
}
