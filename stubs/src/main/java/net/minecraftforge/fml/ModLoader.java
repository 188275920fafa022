// Stand-in for FML's mod loading: finds mods by META-INF/mods.toml, constructs them and runs the mod-bus start-up events.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    /** A constructed mod: its id, main class, instance and mod event bus. */
    public record LoadedMod(String modId, Class<?> modClass, Object instance, IEventBus modBus) {}

    private static final byte[] MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod".getBytes(StandardCharsets.US_ASCII);
    private static final List<LoadedMod> MODS = new ArrayList<>();
    private static boolean loaded;

    private static final Set<String> SCANNED = new HashSet<>();
    /**
     * Only double-quoted key = "value" lines match, one per line; FML parses full TOML, so
     * single-quoted, multi-line or inline-table values that FML accepts are not seen here.
     */
    private static final Pattern KEY_VALUE = Pattern.compile("(?m)^\\s*(\\w+)\\s*=\\s*\"([^\"]*)\"");

    private ModLoader() {}

    /**
     * Once per JVM: constructs every mod found on the class path, registers its subscribers, then posts on each mod
     * bus RegisterEvent (per registry), RegisterCapabilitiesEvent, FMLCommonSetupEvent and FMLClientSetupEvent.
     * EntityRenderersEvent.AddLayers comes later from the client, through postClientRenderers.
     */
    public static synchronized void loadMods() {
        if (loaded) return;
        loaded = true;
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = ModLoader.class.getClassLoader();
        try {
            List<Root> roots = new ArrayList<>();
            for (URL toml : Collections.list(cl.getResources("META-INF/mods.toml"))) roots.add(readToml(toml));
            for (Root root : ordered(roots)) loadRoot(root, cl);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (IForgeRegistry<?> registry : ForgeRegistries.all()) postModEvent(new RegisterEvent(registry));
        postModEvent(new RegisterCapabilitiesEvent());
        // FML dispatches common setup to mods in parallel on worker threads; here each mod bus
        // gets it in turn on the calling thread.
        postModEvent(new FMLCommonSetupEvent());
        // FML would go on with FMLDedicatedServerSetupEvent on a dedicated server, then the
        // inter-mod messaging and FMLLoadCompleteEvent; this stub posts none of these.
        if (FMLEnvironment.dist.isClient()) postModEvent(new FMLClientSetupEvent());
    }

    /** Posts the client's renderer layers event on every mod bus (the client calls this once its renderers exist). */
    public static void postClientRenderers(EntityRenderersEvent.AddLayers event) { postModEvent(event); }

    /** Posts an event on every mod bus, in load order. */
    public static void postModEvent(Event event) {
        for (LoadedMod mod : mods()) mod.modBus().post(event);
    }

    public static synchronized List<LoadedMod> mods() { return List.copyOf(MODS); }

    /** A class path root holding a mods.toml: the mod ids it declares and the mod ids its mods load after (dependency ordering). */
    private record Root(URL toml, Set<String> modIds, Set<String> after, Set<String> before) {}

    /** Reads the [[mods]] modIds and the AFTER/BEFORE orderings of the [[dependencies.*]] tables (plain key = "value" lines). */
    private static Root readToml(URL toml) throws IOException {
        // Only modId and ordering are read: versionRange and mandatory are ignored, so a missing
        // or wrong-version dependency does not stop loading as it does in FML.
        Root root = new Root(toml, new LinkedHashSet<>(), new HashSet<>(), new HashSet<>());
        String text;
        try (InputStream in = toml.openStream()) { text = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        for (String table : ("\n" + text).split("\n\\s*(?=\\[)")) {
            Map<String, String> kv = new HashMap<>();
            Matcher m = KEY_VALUE.matcher(table);
            while (m.find()) kv.put(m.group(1), m.group(2));
            String id = kv.get("modId");
            if (id == null) continue;
            if (table.startsWith("[[mods]]")) root.modIds().add(id);
            else if (table.startsWith("[[dependencies.") && "AFTER".equals(kv.get("ordering"))) root.after().add(id);
            else if (table.startsWith("[[dependencies.") && "BEFORE".equals(kv.get("ordering"))) root.before().add(id);
        }
        return root;
    }

    /** Roots in class path order, except that a root comes after the roots whose mods its dependencies order it after. */
    private static List<Root> ordered(List<Root> roots) {
        List<Root> left = new ArrayList<>(roots), out = new ArrayList<>();
        while (!left.isEmpty()) {
            // When every remaining root must wait for another, as in a dependency cycle, the first
            // one in class path order is taken, where FML fails with a sorting error.
            Root next = left.stream().filter(r -> left.stream().noneMatch(o -> o != r && mustPrecede(o, r))).findFirst().orElse(left.get(0));
            left.remove(next);
            out.add(next);
        }
        return out;
    }

    private static boolean mustPrecede(Root a, Root b) {
        return !Collections.disjoint(b.after(), a.modIds()) || !Collections.disjoint(a.before(), b.modIds());
    }

    private static void loadRoot(Root root, ClassLoader cl) throws IOException {
        List<Class<?>> modClasses = new ArrayList<>(), subscribers = new ArrayList<>();
        for (String name : scan(root.toml())) {
            if (!SCANNED.add(name)) continue; // the same classes seen through another root (the agent jar)
            Class<?> c;
            try {
                // Unlike FML, which reads annotations from scanned bytecode, each candidate class
                // is loaded here (not initialized) and unloadable ones are silently skipped.
                c = Class.forName(name, false, cl);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            if (c.isAnnotationPresent(Mod.class)) modClasses.add(c);
            if (c.isAnnotationPresent(Mod.EventBusSubscriber.class)) subscribers.add(c);
        }
        List<LoadedMod> rootMods = new ArrayList<>();
        for (Class<?> c : modClasses) {
            if (!root.modIds().contains(c.getAnnotation(Mod.class).value()))
                throw new IllegalStateException("Mod " + c.getAnnotation(Mod.class).value() + " (" + c.getName() + ") is not declared in " + root.toml());
            LoadedMod mod = construct(c);
            rootMods.add(mod);
            synchronized (ModLoader.class) { MODS.add(mod); }
        }
        for (Class<?> c : subscribers) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            if (sub.bus() == Mod.EventBusSubscriber.Bus.FORGE) MinecraftForge.EVENT_BUS.register(c);
            else owner(c, sub.modid(), rootMods).modBus().register(c);
        }
    }

    private static LoadedMod construct(Class<?> c) {
        String modId = c.getAnnotation(Mod.class).value();
        IEventBus bus = new EventBus();
        FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(bus));
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            return new LoadedMod(modId, c, ctor.newInstance(), bus);
        } catch (InvocationTargetException e) {
            // FML reports a failing mod constructor as a ModLoadingException; here it becomes an
            // IllegalStateException whose cause is the constructor's own exception.
            throw new IllegalStateException("Failed to construct mod " + modId, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modId, e);
        } finally {
            FMLJavaModLoadingContext.setCurrent(null);
        }
    }

    /** The named mod, or (no modid) the mod of this root whose main class's package is the longest prefix of the subscriber's. */
    private static LoadedMod owner(Class<?> sub, String modid, List<LoadedMod> rootMods) {
        if (!modid.isEmpty())
            return mods().stream().filter(m -> m.modId().equals(modid)).findFirst()
                    .orElseThrow(() -> new IllegalStateException("Unknown mod " + modid + " for subscriber " + sub.getName()));
        LoadedMod best = null;
        for (LoadedMod m : rootMods) {
            String pkg = m.modClass().getPackageName();
            if ((sub.getName().startsWith(pkg + ".") || pkg.isEmpty()) && (best == null || pkg.length() > best.modClass().getPackageName().length())) best = m;
        }
        if (best == null && !rootMods.isEmpty()) best = rootMods.get(0);
        if (best == null) throw new IllegalStateException("No mod for subscriber " + sub.getName());
        return best;
    }

    /** Class names (sorted) in the root holding this mods.toml whose bytes mention the @Mod annotations; mixin classes are skipped. */
    private static TreeSet<String> scan(URL toml) throws IOException {
        TreeSet<String> names = new TreeSet<>();
        if (toml.getProtocol().equals("jar")) {
            JarURLConnection conn = (JarURLConnection) toml.openConnection();
            conn.setUseCaches(false);
            try (JarFile jar = conn.getJarFile()) {
                for (JarEntry e : Collections.list(jar.entries()))
                    if (e.getName().endsWith(".class"))
                        try (InputStream in = jar.getInputStream(e)) { consider(e.getName(), in.readAllBytes(), names); }
            }
        } else {
            Path root;
            try {
                root = Path.of(toml.toURI()).getParent().getParent();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator)
                    consider(root.relativize(p).toString().replace(p.getFileSystem().getSeparator(), "/"), Files.readAllBytes(p), names);
            }
        }
        return names;
    }

    private static void consider(String path, byte[] bytes, TreeSet<String> names) {
        String name = path.substring(0, path.length() - ".class".length()).replace('/', '.');
        if (name.contains(".mixins.") || name.contains("-") || !contains(bytes, MOD_ANNOTATION)) return;
        names.add(name);
    }

    private static boolean contains(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return true;
        }
        return false;
    }
}
