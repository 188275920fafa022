// Stand-in for Photon's FXRuntime: a started effect's running instance; destroy ends it and drops it from the client's lists.
package com.lowdragmc.photon.client.fx;

public class FXRuntime {
    public final FXEffect effect;
    private boolean destroyed;

    public FXRuntime(FXEffect effect) {
        this.effect = effect;
    }

    public void destroy(boolean force) {
        if (destroyed) return;
        destroyed = true;
        effect.removeFromClient();
    }

    public boolean isDestroyed() { return destroyed; }
}
