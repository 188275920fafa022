// Stand-in for Photon's BlockEffect: an effect placed at a block position; started ones are kept in ACTIVE (client side).
package com.lowdragmc.photon.client.fx;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;

public class BlockEffect extends FXEffect {
    public static final List<BlockEffect> ACTIVE = new ArrayList<>();
    public final BlockPos pos;

    public BlockEffect(FX fx, Level level, BlockPos pos) {
        super(fx, level);
        this.pos = pos;
    }

    @Override
    protected void addToClient() { ACTIVE.add(this); }

    @Override
    protected void removeFromClient() { ACTIVE.remove(this); }
}
