// Stand-in for FML's FMLEnvironment: the running dist (an integrated client, as in single player).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
