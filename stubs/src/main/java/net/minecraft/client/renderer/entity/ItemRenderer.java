// Stand-in for Minecraft's ItemRenderer: picks each item's model and records every item drawn.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemModelShaper;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.joml.Matrix4f;

public class ItemRenderer {
    /** One drawn item: frame number and pass (Minecraft.renderPass), holder id (-1 if none), stack, model, context, hand, pose. */
    public record Drawn(int frame, String pass, int entityId, ItemStack stack, BakedModel model, ItemDisplayContext context,
            boolean leftHand, Matrix4f pose, int light, int overlay) {
        public Item item() { return stack.m_41720_(); }
    }

    private final ItemModelShaper itemModelShaper;
    /** Host: every item drawn, in order (tests may clear it). */
    public final List<Drawn> drawn = new CopyOnWriteArrayList<>();

    public ItemRenderer(ItemModelShaper itemModelShaper) { this.itemModelShaper = itemModelShaper; }

    /** getItemModelShaper. */
    public ItemModelShaper m_115103_() { return itemModelShaper; }

    /** getModel: the item's model (mixin target, plain name). */
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return itemModelShaper.m_109394_(stack.m_41720_());
    }

    /** renderStatic for a holder: looks the model up through getModel and draws it. */
    public void m_269491_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
            MultiBufferSource buffers, Level level, int light, int overlay, int seed) {
        if (stack.m_41619_()) return;
        BakedModel model = getModel(stack, level, entity, seed);
        draw(entity == null ? -1 : entity.m_19879_(), stack, context, leftHand, poseStack, light, overlay, model);
    }

    private void draw(int entityId, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack, int light,
            int overlay, BakedModel model) {
        Minecraft mc = Minecraft.m_91087_();
        drawn.add(new Drawn(mc.frameCount, mc.renderPass, entityId, stack, model, context, leftHand,
                new Matrix4f(poseStack.m_85850_().m_252922_()), light, overlay));
    }
}
