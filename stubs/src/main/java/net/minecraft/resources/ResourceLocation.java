// Stand-in for Minecraft's ResourceLocation: a validated "namespace:path" id with value equality.
package net.minecraft.resources;

/**
 * Splits and checks a namespace:path id, defaulting the namespace to minecraft. Bad characters
 * throw IllegalArgumentException here, where Minecraft throws its own ResourceLocationException.
 */
public class ResourceLocation {
    private final String namespace, path;

    public ResourceLocation(String ns, String path) {
        if (!valid(ns, "[a-z0-9_.-]*") || !valid(path, "[a-z0-9/._-]*"))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + ns + ":" + path);
        this.namespace = ns.isEmpty() ? "minecraft" : ns;
        this.path = path;
    }

    public ResourceLocation(String id) { this(split(id)[0], split(id)[1]); }

    private static boolean valid(String s, String regex) { return s != null && s.matches(regex); }

    private static String[] split(String id) {
        if (id == null) throw new IllegalArgumentException("null resource location");
        int i = id.indexOf(':');
        return i < 0 ? new String[] {"minecraft", id} : new String[] {id.substring(0, i), id.substring(i + 1)};
    }

    /** tryParse: null on bad input. */
    public static ResourceLocation m_135820_(String id) {
        try { return new ResourceLocation(id); } catch (IllegalArgumentException e) { return null; }
    }

    public String m_135827_() { return namespace; }
    public String m_135815_() { return path; }

    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
}
