// Stand-in for the io.realm android-adapters library: a RecyclerView adapter over stored objects.
// With autoUpdate it refreshes after every transaction on the store of its results while it is
// attached to a RecyclerView (updateOnModification is then always honoured).
package io.realm;

import android.support.v7.widget.RecyclerView;

public abstract class RealmRecyclerViewAdapter<T extends RealmObject, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final OrderedRealmCollection<T> mData;
    private final boolean mAutoUpdate;
    private final Runnable mListener = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate, boolean updateOnModification) {
        mData = data;
        mAutoUpdate = autoUpdate;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (mAutoUpdate && mData instanceof RealmResults)
            ((RealmResults<T>) mData).getStore().addListener(mListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (mData instanceof RealmResults)
            ((RealmResults<T>) mData).getStore().removeListener(mListener);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public OrderedRealmCollection<T> getData() {
        return mData;
    }
}
