/* Stand-in for Google Places' AutocompletePredictionBuffer (a plain stand-in; the service is not rebuilt). */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public final class AutocompletePredictionBuffer extends DataBuffer<AutocompletePrediction> implements Result {
    AutocompletePredictionBuffer(List<AutocompletePrediction> items, Status status) {
        super(items, status);
    }
}
