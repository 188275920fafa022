// Stand-in for FML's SidedThreadGroups: the thread groups of the logical server and client threads.
package net.minecraftforge.fml.util.thread;

public final class SidedThreadGroups {
    public static final ThreadGroup SERVER = new ThreadGroup("SERVER");

    private SidedThreadGroups() {}
}
