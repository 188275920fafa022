// Stand-in for Minecraft's LivingEntityRenderer: poses the model and runs every render layer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    /** Host: the layers, in the order added. */
    public final List<RenderLayer<T, M>> layers = new CopyOnWriteArrayList<>();

    protected LivingEntityRenderer(M model) { this.model = model; }

    @Override public M m_7200_() { return model; }

    /** addLayer. */
    public final boolean m_115326_(RenderLayer<T, M> layer) { return layers.add(layer); }

    /** Host: walk cycle position and strength for the model (none by default). */
    protected float limbSwing(T entity, float partialTick) { return 0.0F; }
    protected float limbSwingAmount(T entity, float partialTick) { return 0.0F; }

    /** render: moves to the entity, faces its yaw, flips into model space, poses the model, then runs each layer. */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.m_85836_();
        poseStack.m_85837_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        poseStack.m_252880_(0.0F, -1.501F, 0.0F);
        float swing = limbSwing(entity, partialTick), amount = limbSwingAmount(entity, partialTick);
        float age = entity.f_19797_ + partialTick;
        float headYaw = entity.m_6080_() - yaw;
        headYaw -= 360.0F * Math.round(headYaw / 360.0F);
        float pitch = entity.m_146909_();
        model.m_6973_(entity, swing, amount, age, headYaw, pitch);
        for (RenderLayer<T, M> layer : layers) layer.m_6494_(poseStack, buffers, light, entity, swing, amount, partialTick, age, headYaw, pitch);
        poseStack.m_85849_();
    }
}
