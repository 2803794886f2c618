// Stand-in for the io.realm library (native, Android-only): the in-memory store behind every Realm
// of one app data folder. Objects are kept by class and @PrimaryKey value; stored objects are the
// "managed rows", so every holder of one sees its changes.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RealmStore {

    private static final Map<String, RealmStore> sStores = new HashMap<>();

    private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> mTables = new HashMap<>();
    private final List<Runnable> mListeners = new ArrayList<>();

    static synchronized RealmStore forPath(String path) {
        RealmStore store = sStores.get(path);
        if (store == null) {
            store = new RealmStore();
            sStores.put(path, store);
        }
        return store;
    }

    synchronized boolean isEmpty() {
        for (Map<Object, RealmObject> table : mTables.values()) {
            if (!table.isEmpty())
                return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> all(Class<E> clazz) {
        Map<Object, RealmObject> table = mTables.get(clazz);
        return table == null ? new ArrayList<E>() : new ArrayList<>((Collection<E>) (Collection<?>) table.values());
    }

    /**
     * Stores the object when its class and key are new and returns it; otherwise copies its fields
     * into the stored object and returns that one. Objects in its lists are upserted as well.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E upsert(E object) {
        LinkedHashMap<Object, RealmObject> table = mTables.get(object.getClass());
        if (table == null) {
            table = new LinkedHashMap<>();
            mTables.put(object.getClass(), table);
        }
        Field keyField = primaryKey(object.getClass());
        // A class without @PrimaryKey gets a fresh key, so every upsert adds a new row; Realm's
        // copyToRealmOrUpdate throws for such a class.
        Object key = keyField == null ? new Object() : read(object, keyField);
        E stored = (E) table.get(key);
        if (stored == null) {
            // The caller's own object becomes the stored row and is returned. Realm instead leaves
            // the passed object unmanaged and returns a new managed copy.
            table.put(key, object);
            object.mStore = this;
            stored = object;
        }
        try {
            for (Field field : modelFields(object.getClass())) {
                Object value = field.get(object);
                if (RealmList.class.isAssignableFrom(field.getType())) {
                    RealmList<RealmObject> list = (RealmList<RealmObject>) field.get(stored);
                    if (list == null) {
                        list = new RealmList<>();
                        field.set(stored, list);
                    }
                    upsertList((List<RealmObject>) value, list);
                } else if (stored != object) {
                    field.set(stored, value instanceof RealmObject ? upsert((RealmObject) value) : value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return stored;
    }

    /** Fills target with the stored versions of source's objects (source may be target itself). */
    private void upsertList(List<RealmObject> source, RealmList<RealmObject> target) {
        List<RealmObject> items = source == null ? new ArrayList<RealmObject>() : new ArrayList<>(source);
        for (int i = 0; i < items.size(); i++)
            items.set(i, upsert(items.get(i)));
        if (source == target) {
            for (int i = 0; i < items.size(); i++) {
                if (target.get(i) != items.get(i))
                    target.set(i, items.get(i));
            }
        } else {
            target.clear();
            target.addAll(items);
        }
    }

    /** Removes the object from the store and from every list of every stored object. */
    synchronized void delete(RealmObject object) {
        Map<Object, RealmObject> table = mTables.get(object.getClass());
        Iterator<RealmObject> rows = table == null ? null : table.values().iterator();
        while (rows != null && rows.hasNext()) {
            if (rows.next() == object)
                rows.remove();
        }
        object.mStore = null;
        try {
            for (Map<Object, RealmObject> other : mTables.values()) {
                for (RealmObject row : other.values()) {
                    for (Field field : modelFields(row.getClass())) {
                        if (!RealmList.class.isAssignableFrom(field.getType()) || field.get(row) == null)
                            continue;
                        Iterator<?> items = ((List<?>) field.get(row)).iterator();
                        while (items.hasNext()) {
                            if (items.next() == object)
                                items.remove();
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized void addListener(Runnable listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    synchronized void removeListener(Runnable listener) {
        mListeners.remove(listener);
    }

    /**
     * Listeners run immediately on the calling thread, whereas Realm delivers change notifications
     * later through the thread's looper.
     */
    void notifyListeners() {
        List<Runnable> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mListeners);
        }
        for (Runnable listener : listeners)
            listener.run();
    }

    /** The value of the named field of a model object (any class from the model up to RealmObject). */
    static Object read(Object object, String fieldName) {
        for (Field field : modelFields(object.getClass())) {
            if (field.getName().equals(fieldName))
                return read(object, field);
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' not found in " + object.getClass().getSimpleName());
    }

    private static Object read(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : modelFields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class))
                return field;
        }
        return null;
    }

    /** The non-static fields the model declares, below RealmObject. */
    private static List<Field> modelFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic())
                    continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
