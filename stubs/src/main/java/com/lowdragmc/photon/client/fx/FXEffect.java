// Stand-in for Photon's common effect settings (offset, rotation, scale, delay, flags) shared by BlockEffect and EntityEffect.
package com.lowdragmc.photon.client.fx;

import net.minecraft.world.level.Level;
import org.joml.Quaternionf;
import org.joml.Vector3d;

public abstract class FXEffect {
    public final FX fx;
    public final Vector3d offset = new Vector3d(), scale = new Vector3d(1, 1, 1);
    public final Quaternionf rotation = new Quaternionf();
    public int delay;
    public boolean forcedDeath, allowMulti, checkState;
    protected FXRuntime runtime;

    protected FXEffect(FX fx, Level level) {
        this.fx = fx;
    }

    public void setOffset(double x, double y, double z) { offset.set(x, y, z); }
    public void setRotation(Quaternionf q) { rotation.set(q); }
    public void setScale(double x, double y, double z) { scale.set(x, y, z); }
    public void setDelay(int delay) { this.delay = delay; }
    public void setForcedDeath(boolean v) { forcedDeath = v; }
    public void setAllowMulti(boolean v) { allowMulti = v; }
    public void setCheckState(boolean v) { checkState = v; }

    public FX getFx() { return fx; }

    /** Null until started. */
    public FXRuntime getRuntime() { return runtime; }

    /** Starts the effect: it gets a runtime and joins the client's list of running effects. */
    public void start() {
        if (runtime != null && !runtime.isDestroyed()) return;
        runtime = new FXRuntime(this);
        addToClient();
    }

    protected abstract void addToClient();

    protected abstract void removeFromClient();
}
