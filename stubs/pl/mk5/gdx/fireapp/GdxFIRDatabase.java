package pl.mk5.gdx.fireapp;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.mk5.gdx.fireapp.annotations.MapConversion;
import pl.mk5.gdx.fireapp.functional.Consumer;
import pl.mk5.gdx.fireapp.promises.Promise;

/**
 * Stand-in for gdx-fireapp's GdxFIRDatabase (Firebase realtime database): a working database kept
 * in memory while the process runs. Values are kept by path ("a/b/c", "" is the root) as maps of
 * strings, numbers and booleans.
 * setValue(obj) turns obj into such values with libGDX Json (every field, arrays become maps keyed
 * by index) and stores it at the path; null removes the path, and a map left empty goes too.
 * push() gives a child reference under a new unique, time-ordered key.
 * readValue(type) converts what is stored at the path into type with libGDX Json (unknown fields
 * are skipped; a number read into a String field comes as its text). For List.class the children
 * come as a list, each converted into X when the consumer's accept method carries
 * @MapConversion(X.class). A missing path gives null.
 * Everything runs at once: the value is converted and given to the consumer inside then(...)
 * (see Promise).
 */
public class GdxFIRDatabase {
    private static final GdxFIRDatabase instance = new GdxFIRDatabase();
    private final Json json = new Json();
    private Object root;
    private long lastPushKey;

    private GdxFIRDatabase() {
        json.setOutputType(JsonWriter.OutputType.json);
        json.setUsePrototypes(false);
        json.setIgnoreUnknownFields(true);
    }

    public static GdxFIRDatabase inst() {
        return instance;
    }

    public Reference inReference(String path) {
        return new Reference(path);
    }

    public class Reference {
        private final String path;

        private Reference(String path) {
            this.path = path;
        }

        public void setValue(Object value) {
            Object stored = value == null ? null : plain(new JsonReader().parse(json.toJson(value)));
            root = put(root, keys(), 0, stored);
        }

        public Reference push() {
            // microseconds, kept increasing, padded so the keys sort in the order they were made
            lastPushKey = Math.max(System.currentTimeMillis() * 1000, lastPushKey + 1);
            return new Reference(path + "/" + String.format("%016d", lastPushKey));
        }

        public <T> Promise<T> readValue(final Class<T> type) {
            Object stored = root;
            for (String key : keys()) {
                stored = stored instanceof Map ? ((Map<?, ?>) stored).get(key) : null;
            }
            final JsonValue value = stored == null ? null : jsonOf(stored);
            return new Promise<T>(null) {
                @Override
                protected T result(Consumer<?> consumer) {
                    return value == null ? null : convert(value, type, consumer);
                }
            };
        }

        private String[] keys() {
            List<String> keys = new ArrayList<>();
            for (String key : path.split("/")) {
                if (!key.isEmpty()) keys.add(key);
            }
            return keys.toArray(new String[0]);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T convert(JsonValue value, Class<T> type, Consumer<?> consumer) {
        if (type != List.class) return json.readValue(type, value);

        MapConversion conversion = null;
        for (Method method : consumer.getClass().getDeclaredMethods()) {
            if (method.getName().equals("accept") && method.getAnnotation(MapConversion.class) != null) {
                conversion = method.getAnnotation(MapConversion.class);
            }
        }
        List<Object> list = new ArrayList<>();
        for (JsonValue child = value.child; child != null; child = child.next) {
            list.add(conversion != null ? json.readValue(conversion.value(), child) : plain(child));
        }
        return (T) list;
    }

    /**
     * Stores value under keys[index..] inside node (a map, or null) and gives back the new node;
     * null when it ends up empty.
     */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int index, Object value) {
        if (index == keys.length) return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new LinkedHashMap<String, Object>();
        Object child = put(map.get(keys[index]), keys, index + 1, value);
        if (child == null) map.remove(keys[index]);
        else map.put(keys[index], child);
        return map.isEmpty() ? null : map;
    }

    /**
     * Parsed JSON to stored values: objects and arrays become maps (null when empty), nulls are
     * left out.
     */
    private static Object plain(JsonValue value) {
        if (value.isObject() || value.isArray()) {
            Map<String, Object> map = new LinkedHashMap<>();
            int index = 0;
            for (JsonValue child = value.child; child != null; child = child.next, index++) {
                Object stored = plain(child);
                if (stored != null) map.put(value.isArray() ? Integer.toString(index) : child.name, stored);
            }
            return map.isEmpty() ? null : map;
        }
        if (value.isString()) return value.asString();
        if (value.isLong()) return value.asLong();
        if (value.isDouble()) return value.asDouble();
        if (value.isBoolean()) return value.asBoolean();
        return null;
    }

    /**
     * Stored values to a fresh JsonValue tree for libGDX Json to read.
     */
    @SuppressWarnings("unchecked")
    private static JsonValue jsonOf(Object stored) {
        if (stored instanceof Map) {
            JsonValue object = new JsonValue(JsonValue.ValueType.object);
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) stored).entrySet()) {
                object.addChild(entry.getKey(), jsonOf(entry.getValue()));
            }
            return object;
        }
        if (stored instanceof String) return new JsonValue((String) stored);
        if (stored instanceof Long) return new JsonValue((Long) stored);
        if (stored instanceof Double) return new JsonValue((Double) stored);
        return new JsonValue((Boolean) stored);
    }
}
