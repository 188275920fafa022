// Stand-in for Photon's FX: an effect definition held as its NBT data, with the location it was loaded from.
package com.lowdragmc.photon.client.fx;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class FX {
    private CompoundTag data = new CompoundTag();
    private ResourceLocation fxLocation;

    public FX() {
    }

    public FX(ResourceLocation location, CompoundTag data) {
        this.fxLocation = location;
        deserializeNBT(data);
    }

    /** A copy of the effect's data. */
    public CompoundTag serializeNBT() {
        return data.m_6426_();
    }

    public void deserializeNBT(CompoundTag tag) {
        data = tag == null ? new CompoundTag() : tag.m_6426_();
    }

    public void setFxLocation(ResourceLocation location) {
        fxLocation = location;
    }

    public ResourceLocation getFxLocation() {
        return fxLocation;
    }
}
