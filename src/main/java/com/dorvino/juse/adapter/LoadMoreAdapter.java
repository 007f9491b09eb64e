/*
 * Wraps another list adapter and appends one footer row used to load more items. In DONE the
 * footer is either a tap-to-load view or, with autoLoad, a pending view whose display alone calls
 * the listener. In LOADING it shows the pending view, and in DISABLE no footer row is added. Both
 * footer views are inflated once and cached. The owner calls hasMore after each load finishes to
 * return to DONE or move to DISABLE; until then the footer stays in LOADING.
 */
package com.dorvino.juse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.dorvino.juse.R;

public class LoadMoreAdapter extends AdapterWrapper {

    /**
     * Cached footer views, created lazily the first time they are needed and never taken from
     * convertView.
     */
    protected View clickView = null;

    protected View pendingView = null;

    protected Context context;

    /**
     * Layout ids for inflation; they stay -1 when the adapter is built without a context, and then
     * subclasses must override getClickView and getPendingView.
     */
    protected int clickResource = -1;

    protected int pendingResource = -1;

    protected OnLoadMoreListener mOnLoadMoreListener;

    /**
     * When true, binding the footer alone starts a load, so reaching the end of the list loads
     * with no tap; volatile makes a change from another thread visible to getView.
     */
    protected volatile boolean autoLoad = false; // 再滑动列表 直到无法滑动时 自动加载

    /**
     * Starts as DONE, so a new adapter shows the footer at once.
     */
    protected LoadState mState;

    /**
     * Lock held while the state is set to LOADING and onLoad is called.
     */
    protected final Object mLockObject;

    public LoadMoreAdapter(Context context, ListAdapter wrapped, int clickResource, int pendingResource) {
        super(wrapped);
        mState = LoadState.DONE;
        mLockObject = new Object();
        this.context = context;
        this.pendingResource = pendingResource;
        this.clickResource = clickResource;
    }

    public LoadMoreAdapter(ListAdapter wrapped) {
        super(wrapped);
        mState = LoadState.DONE;
        mLockObject = new Object();
    }

    public LoadMoreAdapter(Context context, ListAdapter wrapped) {
        this(context, wrapped, R.layout.item_click_load, R.layout.item_loading);
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public boolean isAutoLoad() {
        return autoLoad;
    }

    @Override
    public int getCount() {
        // One extra row for the footer, e.g. 10 wrapped items give 11 rows with the footer at
        // position 10, while DISABLE gives 10.
        if (mState == LoadState.DONE || mState == LoadState.LOADING) {
            return super.getCount() + 1;
        } else {
            return super.getCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer position reports IGNORE_ITEM_VIEW_TYPE so the list does not recycle it into
        // wrapped rows.
        if (position == getWrappedAdapter().getCount())
            return IGNORE_ITEM_VIEW_TYPE;
        else
            return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == super.getCount()) {
            switch (mState) {
            case DONE:
                // In autoLoad mode, drawing the footer is what calls onLoad; the state moves to
                // LOADING first, so the redraw after notifyDataSetChanged shows the pending view
                // instead of calling onLoad again.
                if (autoLoad) {
                    if (pendingView == null)
                        pendingView = getPendingView(parent);
                    // With no listener set, the pending view is shown while the state stays DONE.
                    if (mOnLoadMoreListener != null) {
                        synchronized (mLockObject) {
                            setState(LoadState.LOADING);
                            mOnLoadMoreListener.onLoad();
                            notifyDataSetChanged();
                        }
                    }
                    return pendingView;
                } else {
                    if (clickView == null) {
                        clickView = getClickView(parent);

                        // The click handler is attached only when the view is created, but it
                        // reads mOnLoadMoreListener at click time, so a listener set later still
                        // takes effect.
                        clickView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnLoadMoreListener != null) {
                                    synchronized (mLockObject) {
                                        setState(LoadState.LOADING);
                                        mOnLoadMoreListener.onLoad();
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                    return clickView;
                }

            case LOADING:
                if (pendingView == null) {
                    pendingView = getPendingView(parent);
                }
                return pendingView;
            }
        }
        return super.getView(position, convertView, parent);
    }

    /**
     * Call after each load: true returns to DONE so the footer can load again, and false moves to
     * DISABLE, which drops the footer row.
     */
    public void hasMore(boolean more) {
        if (more) {
            setState(LoadState.DONE);
        }else{
            setState(LoadState.DISABLE);
        }
    }

    protected View getPendingView(ViewGroup parent) {
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(pendingResource, parent, false);
        }
        throw new RuntimeException("You must either override getPendingView() or supply a " + "pending View resource via the constructor");
    }

    protected View getClickView(ViewGroup parent) {
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(clickResource, parent, false);
        }
        throw new RuntimeException("You must either override getClickView() or supply a " + "click View resource via the constructor");
    }

    public LoadState getState() {
        return mState;
    }

    /**
     * Every state change refreshes the list, so getCount and the footer view follow the new state.
     */
    public void setState(LoadState state) {
        mState = state;
        this.notifyDataSetChanged();
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return mOnLoadMoreListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

}
