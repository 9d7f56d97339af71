package uk.co.ribot.easyadapter;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for EasyAdapter's ItemViewHolder (uk.co.ribot:easyadapter) on androidx: holds one row's view, the
 * item bound to it and the listener the adapter was given.
 */
public abstract class ItemViewHolder<T> {
    private final View view;
    private T item;
    private Object listener;

    public ItemViewHolder(View view) {
        this.view = view;
    }

    public abstract void onSetValues(T item, PositionInfo positionInfo);

    public void onSetListeners() {
    }

    public T getItem() {
        return item;
    }

    void setItem(T item) {
        this.item = item;
    }

    public Object getListener() {
        return listener;
    }

    void setListener(Object listener) {
        this.listener = listener;
    }

    public View getView() {
        return view;
    }

    public Context getContext() {
        return view.getContext();
    }
}
