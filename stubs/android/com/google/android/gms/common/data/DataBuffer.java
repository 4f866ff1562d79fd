/* Stand-in for Google Play services' DataBuffer (a plain stand-in; the service is not rebuilt): a list of answers with the call's Status. */
package com.google.android.gms.common.data;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DataBuffer<T> implements Iterable<T> {
    private List<T> items;
    private final Status status;

    protected DataBuffer(List<T> items, Status status) {
        this.items = items;
        this.status = status;
    }

    public int getCount() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    public Status getStatus() {
        return status;
    }

    public void release() {
        items = new ArrayList<>();
    }
}
