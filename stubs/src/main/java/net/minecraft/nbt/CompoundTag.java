// Stand-in for Minecraft's CompoundTag: only what this mod and the stand-in call; values are kept as plain Java values.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        // This stub stores a copy, so later changes to the caller's array are not seen;
        // Minecraft's tag keeps the array it is given.
        values.put(key, value.clone());
    }

    public Tag put(String key, Tag value) {
        Object old = values.put(key, value);
        return old instanceof Tag t ? t : null;
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public int getInt(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public long getLong(String key) {
        return values.get(key) instanceof Number n ? n.longValue() : 0L;
    }

    public float getFloat(String key) {
        return values.get(key) instanceof Number n ? n.floatValue() : 0f;
    }

    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public byte[] getByteArray(String key) {
        return values.get(key) instanceof byte[] b ? b : new byte[0];
    }

    /** The list under key when its elements have the given tag type (or it is empty); else a new empty list. */
    public ListTag getList(String key, int tagType) {
        if (values.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).getId() == tagType)) return list;
        return new ListTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof Tag t ? t.copy() : v instanceof byte[] b ? b.clone() : v));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        // Equality here compares printed text, so two tags whose byte arrays longer than 16 differ
        // only in content compare equal; Minecraft compares the stored values.
        return o instanceof CompoundTag c && c.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        values.forEach((k, v) -> {
            if (sb.length() > 1) sb.append(',');
            sb.append(k).append(':');
            if (v instanceof String s) sb.append('"').append(s.replace("\"", "\\\"")).append('"');
            else if (v instanceof byte[] b && b.length > 16) sb.append("[B;").append(b.length).append(" bytes]");
            else if (v instanceof byte[] b) {
                // Short arrays (a fixture's six channel values) are shown in full, 0..255.
                StringBuilder values = new StringBuilder();
                for (byte x : b) values.append(values.length() > 0 ? "," : "").append(x & 0xFF);
                sb.append("[B;").append(values).append(']');
            }
            else sb.append(v).append(v instanceof Long ? "L" : v instanceof Float ? "f" : "");
        });
        return sb.append('}').toString();
    }
}
