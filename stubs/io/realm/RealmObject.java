// Stand-in for the io.realm library (native, Android-only): base class of the stored models. An
// object is managed while it is held by a store.
package io.realm;

public abstract class RealmObject {

    transient RealmStore mStore;

    /** Removes this object from its store and from every list that holds it. */
    public final void deleteFromRealm() {
        if (mStore == null)
            throw new IllegalStateException("This object is not stored in a Realm.");
        mStore.delete(this);
    }
}
