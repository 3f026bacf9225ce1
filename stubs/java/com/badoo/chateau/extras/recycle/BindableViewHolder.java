// Stand-in for Chateau's bindable view holder (not served): bind(T) binds an item,
// getBoundItem() returns the bound item.
package com.badoo.chateau.extras.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BindableViewHolder<T> extends RecyclerView.ViewHolder {

    private T item;

    public BindableViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(T item) {
        this.item = item;
    }

    public T getBoundItem() {
        return item;
    }
}
