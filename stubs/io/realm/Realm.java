// Stand-in for the io.realm library (native, Android-only): an in-memory store, one per app data
// folder, shared by every Realm instance opened on it. Transactions run at once and then notify the
// store's listeners (the auto-updating adapters).
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Realm {

    private static String sInitPath;
    private static RealmConfiguration sDefaultConfiguration;

    private final RealmStore mStore;
    private boolean mClosed;

    Realm(RealmStore store) {
        mStore = store;
    }

    public static void init(Context context) {
        sInitPath = context.getFilesDir().getAbsolutePath();
    }

    static String getInitPath() {
        if (sInitPath == null)
            throw new IllegalStateException("Call Realm.init(Context) first.");
        return sInitPath;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (sDefaultConfiguration == null)
            throw new IllegalStateException("Call Realm.init(Context) and Realm.setDefaultConfiguration() first.");
        return new Realm(RealmStore.forPath(sDefaultConfiguration.getPath()));
    }

    public void close() {
        mClosed = true;
    }

    public boolean isClosed() {
        return mClosed;
    }

    public boolean isEmpty() {
        return mStore.isEmpty();
    }

    /**
     * The block runs directly here, so writes made before an exception stay and listeners are not
     * told; Realm cancels the write transaction in that case.
     */
    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
        mStore.notifyListeners();
    }

    /**
     * This upserts even when the key is already taken and works outside a transaction; Realm
     * throws in both cases.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        return mStore.upsert(object);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return mStore.upsert(object);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> items = new ArrayList<>();
        for (E object : objects)
            items.add(object);
        for (int i = 0; i < items.size(); i++)
            items.set(i, mStore.upsert(items.get(i)));
        return items;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        if (mClosed)
            throw new IllegalStateException("This Realm instance has already been closed.");
        return new RealmQuery<>(mStore, clazz);
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
