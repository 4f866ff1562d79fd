/* Stand-in for Realm (Realm's native library cannot load on a desktop JVM): the stored objects live in
 * memory, one list per class, and are written as JSON to a file in the app's files directory on commit. */
package io.realm;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

public class Realm {
    private static final String FILE_NAME = "default.realm.json";
    /** Links (RealmObject and RealmList fields) are written as "class#row" references, not by Gson. */
    private static final Gson GSON = new GsonBuilder().serializeNulls().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return isLink(f.getDeclaredClass());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    private static final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
    private static File file;
    private static long storedVersion = -1;
    private static RealmConfiguration defaultConfiguration;

    private Realm() {
    }

    /** Replaces whatever is in memory with the file's contents. */
    public static void init(Context context) {
        file = new File(context.getFilesDir(), FILE_NAME);
        defaultConfiguration = new RealmConfiguration.Builder().build();
        load();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
        // The store and its file are wiped here, at the moment the configuration is set, whereas
        // Realm waits until the store is next opened.
        if (storedVersion >= 0 && storedVersion != configuration.schemaVersion
                && configuration.deleteRealmIfMigrationNeeded) {
            tables.clear();
            file.delete();
            storedVersion = -1;
        }
    }

    public static Realm getDefaultInstance() {
        if (file == null) throw new IllegalStateException("Call Realm.init(Context) first");
        // Each call gives a new instance, and every instance shares the one static set of tables,
        // whereas Realm caches one reference-counted instance per thread.
        return new Realm();
    }

    /** The stored objects stay in memory for the other instances. */
    public void close() {
    }

    /**
     * This does nothing, so writes are never checked against an open transaction, whereas Realm
     * throws IllegalStateException when an object is created or changed outside beginTransaction
     * and commitTransaction.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        // Every table is rewritten to the file in one go, including changes made to stored objects
        // outside any transaction.
        save();
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            Constructor<E> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            E object = c.newInstance();
            addRow(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The same instance is stored and returned, so later field changes reach the stored row
     * directly. Realm instead returns a separate managed copy, and it throws when a row with the
     * same primary key already exists.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        addRow(object);
        return object;
    }

    /** Replaces the stored object whose @PrimaryKey field equals this one's. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // A class with no @PrimaryKey field falls through to a plain add below, whereas Realm
        // throws IllegalArgumentException for it.
        List<Object> rows = table(object.getClass());
        for (Field f : fields(object.getClass())) {
            if (!f.isAnnotationPresent(PrimaryKey.class)) continue;
            Object key = get(f, object);
            for (int i = 0; i < rows.size(); i++) {
                Object k = get(f, rows.get(i));
                if (k == null ? key == null : k.equals(key)) {
                    rows.set(i, object);
                    addLinks(object);
                    return object;
                }
            }
        }
        addRow(object);
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    static List<Object> table(Class<?> clazz) {
        List<Object> rows = tables.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(clazz, rows);
        }
        return rows;
    }

    static Object read(Object row, String fieldName) {
        for (Class<?> c = row.getClass(); c != null; c = c.getSuperclass()) {
            try {
                return get(c.getDeclaredField(fieldName), row);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + row.getClass().getName());
    }

    private static boolean isLink(Class<?> type) {
        return RealmObject.class.isAssignableFrom(type) || RealmList.class.isAssignableFrom(type);
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Object get(Field f, Object o) {
        try {
            f.setAccessible(true);
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int indexOf(List<Object> rows, Object o) {
        for (int i = 0; i < rows.size(); i++) if (rows.get(i) == o) return i;
        return -1;
    }

    /** Stores the object, and the RealmObjects it links to, unless already stored. */
    private static void addRow(Object o) {
        List<Object> rows = table(o.getClass());
        if (indexOf(rows, o) >= 0) return;
        rows.add(o);
        addLinks(o);
    }

    private static void addLinks(Object o) {
        for (Field f : fields(o.getClass())) {
            Object v = get(f, o);
            if (v instanceof RealmObject) addRow(v);
            else if (v instanceof RealmList) for (Object e : (RealmList<?>) v) if (e instanceof RealmObject) addRow(e);
        }
    }

    private static JsonElement ref(Object o) {
        if (o == null) return JsonNull.INSTANCE;
        return new JsonPrimitive(o.getClass().getName() + "#" + indexOf(table(o.getClass()), o));
    }

    private static Object deref(JsonElement e) throws ClassNotFoundException {
        if (e.isJsonNull()) return null;
        String s = e.getAsString();
        int hash = s.lastIndexOf('#');
        return table(Class.forName(s.substring(0, hash))).get(Integer.parseInt(s.substring(hash + 1)));
    }

    private static void save() {
        // Objects added to a stored RealmList since become rows of their own.
        for (List<Object> rows : new ArrayList<>(tables.values())) for (Object row : new ArrayList<>(rows)) addLinks(row);
        JsonObject json = new JsonObject();
        for (Map.Entry<Class<?>, List<Object>> table : tables.entrySet()) {
            JsonArray rows = new JsonArray();
            for (Object row : table.getValue()) {
                JsonObject r = GSON.toJsonTree(row).getAsJsonObject();
                for (Field f : fields(row.getClass())) {
                    if (!isLink(f.getType())) continue;
                    Object v = get(f, row);
                    if (v instanceof RealmList) {
                        JsonArray refs = new JsonArray();
                        for (Object e : (RealmList<?>) v) refs.add(ref(e));
                        r.add(f.getName(), refs);
                    } else {
                        r.add(f.getName(), ref(v));
                    }
                }
                rows.add(r);
            }
            json.add(table.getKey().getName(), rows);
        }
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", defaultConfiguration.schemaVersion);
        root.add("tables", json);
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            GSON.toJson(root, w);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        storedVersion = defaultConfiguration.schemaVersion;
    }

    private static void load() {
        tables.clear();
        storedVersion = -1;
        if (!file.exists()) return;
        try (Reader r = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            JsonObject root = GSON.fromJson(r, JsonObject.class);
            JsonObject json = root.getAsJsonObject("tables");
            for (Map.Entry<String, JsonElement> table : json.entrySet()) {
                Class<?> clazz = Class.forName(table.getKey());
                List<Object> rows = table(clazz);
                for (JsonElement row : table.getValue().getAsJsonArray()) rows.add(GSON.fromJson(row, clazz));
            }
            for (Map.Entry<String, JsonElement> table : json.entrySet()) {
                Class<?> clazz = Class.forName(table.getKey());
                List<Object> rows = table(clazz);
                JsonArray saved = table.getValue().getAsJsonArray();
                for (int i = 0; i < rows.size(); i++) {
                    JsonObject row = saved.get(i).getAsJsonObject();
                    for (Field f : fields(clazz)) {
                        JsonElement v = row.get(f.getName());
                        if (!isLink(f.getType()) || v == null) continue;
                        if (v.isJsonArray()) {
                            RealmList<Object> list = new RealmList<>();
                            for (JsonElement e : v.getAsJsonArray()) list.add(deref(e));
                            set(f, rows.get(i), list);
                        } else {
                            set(f, rows.get(i), deref(v));
                        }
                    }
                }
            }
            storedVersion = root.get("schemaVersion").getAsLong();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
