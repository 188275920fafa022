// Stand-in for Photon's FXHelper: loads FX definitions from assets/<ns>/fx/<path>.fx on the class path.
package com.lowdragmc.photon.client.fx;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * .fx format: a blank file is an empty effect (empty CompoundTag); otherwise a JSON object read as NBT:
 * objects are compounds, arrays are lists (of objects or arrays only), strings and booleans as such,
 * whole numbers as ints, other numbers as floats.
 */
public final class FXHelper {
    private static final Map<ResourceLocation, FX> CACHE = new HashMap<>();

    private FXHelper() {
    }

    /** The FX at assets/<ns>/fx/<path>.fx, or null when there is no such file (or it cannot be read). */
    public static synchronized FX getFX(ResourceLocation location) {
        if (location == null) return null;
        FX fx = CACHE.get(location);
        if (fx != null) return fx;
        String path = "assets/" + location.m_135827_() + "/fx/" + location.m_135815_() + ".fx";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = FXHelper.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) return null;
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            fx = new FX(location, text.isBlank() ? new CompoundTag() : toCompound(JsonParser.parseString(text).getAsJsonObject()));
        } catch (IOException | RuntimeException e) {
            return null;
        }
        CACHE.put(location, fx);
        return fx;
    }

    private static CompoundTag toCompound(JsonObject json) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            String key = e.getKey();
            JsonElement v = e.getValue();
            if (v.isJsonObject() || v.isJsonArray()) tag.m_128365_(key, toTag(v));
            else if (v.isJsonPrimitive()) {
                JsonPrimitive p = v.getAsJsonPrimitive();
                if (p.isBoolean()) tag.m_128379_(key, p.getAsBoolean());
                else if (p.isString()) tag.m_128359_(key, p.getAsString());
                else if (p.getAsString().matches("-?\\d{1,9}")) tag.m_128405_(key, p.getAsInt());
                else tag.m_128350_(key, p.getAsFloat());
            }
        }
        return tag;
    }

    private static Tag toTag(JsonElement json) {
        if (json.isJsonObject()) return toCompound(json.getAsJsonObject());
        ListTag list = new ListTag();
        for (JsonElement e : json.getAsJsonArray())
            if (e.isJsonObject() || e.isJsonArray()) list.add(toTag(e));
        return list;
    }
}
