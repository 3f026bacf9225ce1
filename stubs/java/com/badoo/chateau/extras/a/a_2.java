// Stand-in for Chateau's bindable view holder (not served), under the obfuscated names the app
// uses: a(T) binds an item, a() returns the bound item.
package com.badoo.chateau.extras.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class a_2<T> extends RecyclerView.ViewHolder {

    private T item;

    public a_2(View itemView) {
        super(itemView);
    }

    public void a(T item) {
        this.item = item;
    }

    public T a() {
        return item;
    }
}
