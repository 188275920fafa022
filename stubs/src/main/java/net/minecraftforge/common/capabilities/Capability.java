// Stand-in for Forge's Capability: one identity-compared handle per capability type.
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
    private final String name;
    volatile boolean registered;

    Capability(String name) { this.name = name; }

    @Override public String toString() { return "Capability[" + name + "]"; }
}
