// Stand-in for playerAnimator's PlayerAnimationRegistry: animations read from assets/<ns>/player_animation/*.json on the class path.
package dev.kosmx.playerAnim.minecraftApi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import net.minecraft.resources.ResourceLocation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * File format: a JSON object with "name" (the animation's path; the file name without .json when absent)
 * and "endTick" (its length in ticks, default 0). The id is &lt;ns&gt;:&lt;name&gt;.
 */
public final class PlayerAnimationRegistry {
    private static final Pattern ENTRY = Pattern.compile("assets/([^/]+)/player_animation/([^/]+)\\.json");
    private static Map<ResourceLocation, KeyframeAnimation> animations;

    private PlayerAnimationRegistry() {
    }

    public static KeyframeAnimation getAnimation(ResourceLocation id) {
        return id == null ? null : animations().get(id);
    }

    public static synchronized Map<ResourceLocation, KeyframeAnimation> animations() {
        // Scanned once on first use and never reloaded, unlike playerAnimator, which reloads its
        // animations with each resource reload.
        if (animations == null) {
            Map<ResourceLocation, KeyframeAnimation> found = new HashMap<>();
            // Reads class path roots rather than the game's resource manager, so resource packs
            // contribute no animations here.
            for (Path root : roots()) scan(root, found);
            animations = found;
        }
        return animations;
    }

    private static void scan(Path root, Map<ResourceLocation, KeyframeAnimation> found) {
        try {
            if (Files.isDirectory(root)) {
                Path assets = root.resolve("assets");
                if (!Files.isDirectory(assets)) return;
                try (Stream<Path> files = Files.walk(assets, 3)) {
                    for (Path p : (Iterable<Path>) files::iterator) {
                        Matcher m = ENTRY.matcher(root.relativize(p).toString().replace(File.separatorChar, '/'));
                        if (m.matches()) try (InputStream in = Files.newInputStream(p)) { read(m, in, found); }
                    }
                }
            } else if (Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        JarEntry entry = e.nextElement();
                        Matcher m = ENTRY.matcher(entry.getName());
                        if (m.matches()) try (InputStream in = jar.getInputStream(entry)) { read(m, in, found); }
                    }
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // an unreadable root holds no animations
        }
    }

    private static void read(Matcher m, InputStream in, Map<ResourceLocation, KeyframeAnimation> found) {
        try {
            // Only a top-level name and endTick are read; the keyframe data that playerAnimator
            // parses from these files is ignored.
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            String name = json.has("name") ? json.get("name").getAsString() : m.group(2);
            int endTick = json.has("endTick") ? json.get("endTick").getAsInt() : 0;
            found.putIfAbsent(new ResourceLocation(m.group(1), name), new KeyframeAnimation(name, endTick));
        } catch (RuntimeException ignored) {
            // a malformed file defines nothing
        }
    }

    /** Class path roots: java.class.path (and jar manifests' Class-Path) plus the roots holding "assets". */
    private static Set<Path> roots() {
        Set<Path> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator))
            if (!entry.isBlank()) addRoot(Path.of(entry).toAbsolutePath().normalize(), roots);
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = PlayerAnimationRegistry.class.getClassLoader();
            for (Enumeration<URL> e = loader.getResources("assets"); e.hasMoreElements(); ) {
                String url = e.nextElement().toString().replaceAll("/$", "");
                if (url.startsWith("jar:file:")) url = url.substring(4, url.indexOf("!/"));
                else if (url.startsWith("file:")) url = url.substring(0, url.length() - "assets".length());
                else continue;
                addRoot(Path.of(new URL(url).toURI()).toAbsolutePath().normalize(), roots);
            }
        } catch (Exception ignored) {
            // fall back to java.class.path alone
        }
        return roots;
    }

    private static void addRoot(Path root, Set<Path> roots) {
        if (!roots.add(root) || !Files.isRegularFile(root)) return;
        try (JarFile jar = new JarFile(root.toFile())) {
            String cp = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
            if (cp == null) return;
            for (String ref : cp.trim().split("\\s+"))
                if (!ref.isEmpty()) addRoot(Path.of(root.getParent().toUri().resolve(ref)).toAbsolutePath().normalize(), roots);
        } catch (Exception ignored) {
            // not a jar
        }
    }
}
