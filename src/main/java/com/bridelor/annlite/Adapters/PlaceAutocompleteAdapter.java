/*
 * Supplies place suggestions to a text field as the user types. The filter passes the typed text
 * to getAutocomplete on a background thread, which queries the Places API and waits for the
 * answer. publishResults then swaps the predictions into resultList on the main thread. getCount,
 * getItem and getView all read resultList rather than ArrayAdapter's own storage.
 */
package com.bridelor.annlite.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Place predictions for an AutoCompleteTextView, looked up through Places.GeoDataApi within the
 * given bounds and filter (either may be null).
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    /**
     * Starts empty rather than null, so getCount returns 0 before the first lookup.
     */
    private ArrayList<AutocompletePrediction> resultList = new ArrayList<>();
    private GoogleApiClient mGoogleApiClient;
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;

    public PlaceAutocompleteAdapter(Context context, GoogleApiClient googleApiClient,
                                    LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, android.R.layout.simple_dropdown_item_1line, android.R.id.text1);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super inflates the one-line dropdown row, and its text is then overwritten with the
        // prediction's full text. Passing null to getFullText means no span marks the matched
        // part.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getFullText(null));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<AutocompletePrediction> filterData = new ArrayList<>();
                // Null or empty input skips the network call and publishes an empty list with
                // count 0.
                if (constraint != null && constraint.length() != 0) {
                    filterData = getAutocomplete(constraint);
                }
                results.values = filterData;
                // getAutocomplete can return null, which is reported as a count of 0 with null
                // values.
                results.count = filterData != null ? filterData.size() : 0;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only a non-empty answer replaces resultList. An empty or failed lookup
                // invalidates the dropdown but leaves the old predictions in the list.
                if (results != null && results.count > 0) {
                    resultList = (ArrayList<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    // When a suggestion is picked, the field receives the prediction's full text,
                    // matching what its row showed.
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
    }

    /**
     * Blocks for up to 60 seconds, so it runs on the filter's worker thread. Returns null on failure
     * or when the client is not connected.
     */
    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        if (mGoogleApiClient.isConnected()) {
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi
                            .getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                                    mBounds, mPlaceFilter);

            // A wait that runs out also comes back with a non-success status, which the branch
            // below handles.
            AutocompletePredictionBuffer autocompletePredictions = results
                    .await(60, TimeUnit.SECONDS);

            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                Toast.makeText(getContext(), "Error contacting API: " + status.toString(),
                        Toast.LENGTH_SHORT).show();
                // The buffer holds native resources, so it is released on the failure path as
                // well.
                autocompletePredictions.release();
                return null;
            }
            // freezeAndClose copies each prediction into a frozen object independent of the buffer
            // and closes the buffer, so the list stays valid after this returns.
            return DataBufferUtils.freezeAndClose(autocompletePredictions);
        }
        return null;
    }
}
