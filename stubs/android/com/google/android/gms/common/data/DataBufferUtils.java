/* Stand-in for Google Play services' DataBufferUtils (a plain stand-in; the service is not rebuilt): the buffer's items are immutable, so freezing is copying. */
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {
    private DataBufferUtils() {
    }

    public static <T> ArrayList<T> freezeAndClose(DataBuffer<T> buffer) {
        ArrayList<T> list = new ArrayList<>();
        for (T item : buffer)
            list.add(item);
        buffer.release();
        return list;
    }
}
