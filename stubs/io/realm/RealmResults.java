// Stand-in for the io.realm library (native, Android-only): live query results. size() and get()
// run the query again; an iterator walks the results as they were when it was made.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;

public class RealmResults<E extends RealmObject> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final RealmQuery<E> mQuery;

    RealmResults(RealmQuery<E> query) {
        mQuery = query;
    }

    @Override
    public E get(int location) {
        return mQuery.evaluate().get(location);
    }

    @Override
    public int size() {
        return mQuery.evaluate().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(mQuery.evaluate()).iterator();
    }

    RealmStore getStore() {
        return mQuery.getStore();
    }
}
