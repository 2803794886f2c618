// Stand-in for the io.realm library (native, Android-only): a query over the stored objects of one
// class. A dotted path such as "buttons.id" follows links and lists; an object matches when any
// object reached has the value.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final RealmStore mStore;
    private final Class<E> mClass;
    private final List<Condition> mConditions = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        mStore = store;
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return where(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return where(fieldName, value, false);
    }

    /** The largest value of the numeric field, or null when no object matches. */
    public Number max(String fieldName) {
        // The stored boxed value is returned as it is, so an int field gives an Integer, where
        // Realm returns a Long for integer fields.
        Number max = null;
        for (E object : evaluate()) {
            Number value = (Number) RealmStore.read(object, fieldName);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue()))
                max = value;
        }
        return max;
    }

    /**
     * Gives the first match in the order the store lists its objects; Realm itself promises no
     * order for unsorted results, so its first match can differ.
     */
    public E findFirst() {
        List<E> objects = evaluate();
        return objects.isEmpty() ? null : objects.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    RealmStore getStore() {
        return mStore;
    }

    /** The stored objects that match every condition now, in the order they were stored. */
    List<E> evaluate() {
        List<E> matches = new ArrayList<>();
        for (E object : mStore.all(mClass)) {
            boolean match = true;
            for (Condition condition : mConditions) {
                List<Object> values = new ArrayList<>();
                collect(object, condition.mPath, 0, values);
                boolean found = false;
                for (Object value : values)
                    found |= same(value, condition.mValue);
                match &= found == condition.mEqual;
            }
            if (match)
                matches.add(object);
        }
        return matches;
    }

    private RealmQuery<E> where(String fieldName, Object value, boolean equal) {
        mConditions.add(new Condition(fieldName.split("\\."), value, equal));
        return this;
    }

    private static void collect(Object object, String[] path, int index, List<Object> values) {
        Object value = RealmStore.read(object, path[index]);
        if (index == path.length - 1) {
            values.add(value);
        } else if (value instanceof List) {
            for (Object item : (List<?>) value)
                collect(item, path, index + 1, values);
        } else if (value != null) {
            collect(value, path, index + 1, values);
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number)
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return a == null ? b == null : a.equals(b);
    }

    private static final class Condition {

        private final String[] mPath;
        private final Object mValue;
        private final boolean mEqual;

        Condition(String[] path, Object value, boolean equal) {
            mPath = path;
            mValue = value;
            mEqual = equal;
        }
    }
}
