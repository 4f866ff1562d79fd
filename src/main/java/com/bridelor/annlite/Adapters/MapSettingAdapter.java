/*
 * Shows Google Places autocomplete predictions as a RecyclerView list and sends a tapped
 * prediction's place id back to whichever fragment built the adapter. The Filter from getFilter
 * runs getAutocomplete on its worker thread, which blocks on the Places API for up to 60 seconds
 * and returns a frozen copy of the prediction buffer. publishResults then swaps that list into
 * dataList and redraws. Only one of settingMapFragment and mf is set, depending on which
 * constructor was used, and the row click handler checks them in that order.
 */
package com.bridelor.annlite.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.bridelor.annlite.R;
import com.bridelor.annlite.Views.Fragments.MapFragment;
import com.bridelor.annlite.Views.Fragments.SettingMapFragment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class MapSettingAdapter extends RecyclerView.Adapter<MapSettingAdapter.MapSettingViewHolder> implements Filterable {

    /**
     * One bold span is reused for every row. getPrimaryText and getSecondaryText apply it to the
     * matched parts, but toString in onBindViewHolder drops spans, so the rows show plain text.
     */
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    SettingMapFragment settingMapFragment;
    MapFragment mf;
    GoogleApiClient mGoogleApiClient;
    /**
     * Null until the filter first publishes; each filter pass replaces the whole list rather than
     * editing it.
     */
    private ArrayList<AutocompletePrediction> dataList;
    private Context context;

    /**
     * Constructor for SettingMapFragment; mf stays null, so row clicks go to settingMapFragment.
     */
    public MapSettingAdapter(Context context, GoogleApiClient mGoogleApiClient, SettingMapFragment smf) {
        this.context = context;
        this.mGoogleApiClient = mGoogleApiClient;
        this.settingMapFragment = smf;
    }

    /**
     * Constructor for MapFragment; settingMapFragment stays null, so row clicks go to mf.
     */
    public MapSettingAdapter(Context context, GoogleApiClient mGoogleApiClient, MapFragment mf) {
        this.context = context;
        this.mGoogleApiClient = mGoogleApiClient;
        this.mf = mf;
    }

    @Override
    public MapSettingAdapter.MapSettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_map_setting, parent, false);
        return new MapSettingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MapSettingAdapter.MapSettingViewHolder holder, int position) {
        // Both lines come from the same prediction, and the bold style passed here is lost by
        // toString.
        holder.txtPrimaryAddress.setText(dataList.get(position).getPrimaryText(STYLE_BOLD).toString());
        holder.txtSecondaryAddress.setText(dataList.get(position).getSecondaryText(STYLE_BOLD).toString());
    }

    @Override
    public int getItemCount() {

        // The null check covers the time before the first filter result and the null list
        // published when getAutocomplete fails or the client is disconnected.
        return dataList == null ? 0 : dataList.size();
    }






    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<AutocompletePrediction> filterData = new ArrayList<>();
                Timber.wtf("filter called");
                // Null or empty input skips the API call, so the results hold an empty list and
                // publishing clears the rows.
                if (constraint != null && constraint.length() != 0) {
                    filterData = getAutocomplete(constraint);
                }
                // filterData can be null here when getAutocomplete failed, and count is then
                // forced to 0 below.
                results.values = filterData;
                Timber.wtf(" results %s", filterData != null ? filterData.size() : 0);
                if (filterData != null) {
                    results.count = filterData.size();
                } else {
                    results.count = 0;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // performFiltering above never returns null, so every pass replaces dataList, even
                // with null, which getItemCount reads as zero rows.
                if (results != null) {
                    dataList = (ArrayList<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                }
            }
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Lets a host text field show a prediction's full text when it is chosen; any
                // other value falls back to Filter's default conversion.
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }


        };
    }

    /**
     * Runs on the Filter's worker thread, so the blocking await below does not stall the UI.
     * Returns null when the client is not connected or the API reports failure.
     */
    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        if (mGoogleApiClient.isConnected()) {

            // No bounds and no autocomplete filter are passed, so predictions are not limited by
            // area or place type.
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi
                            .getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                                    null, null);

            // Blocks until the predictions arrive or 60 seconds pass.
            AutocompletePredictionBuffer autocompletePredictions = results
                    .await(60, TimeUnit.SECONDS);

            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                Toast.makeText(context, "Error contacting API: " + status.toString(),
                        Toast.LENGTH_SHORT).show();
                // The buffer has to be released on this path because freezeAndClose is never
                // reached.
                autocompletePredictions.release();
                return null;
            }
            // Copies each prediction into a frozen object and closes the buffer, so the returned
            // list stays valid after the buffer is gone.
            return DataBufferUtils.freezeAndClose(autocompletePredictions);
        }
        return null;
    }


    public class MapSettingViewHolder extends RecyclerView.ViewHolder {

        private TextView txtPrimaryAddress;
        private TextView txtSecondaryAddress;

        public MapSettingViewHolder(View itemView) {
            super(itemView);
            txtPrimaryAddress = (TextView) itemView.findViewById(R.id.txt_address_primary);
            txtSecondaryAddress = (TextView) itemView.findViewById(R.id.txt_address_secondary);
            // The listener is set once per holder, and getLayoutPosition reads the row's current
            // position at click time, so a recycled holder sends the right place id.
            itemView.findViewById(R.id.place_card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // settingMapFragment takes precedence if set; in both branches the keyboard is
                    // hidden after the place lookup is requested.
                    if (settingMapFragment != null) {
                        settingMapFragment.getPlaceById(dataList.get(getLayoutPosition()).getPlaceId());
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(txtSecondaryAddress.getWindowToken(), 0);
                    } else if(mf != null){
                        mf.getPlaceById(dataList.get(getLayoutPosition()).getPlaceId());
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(txtSecondaryAddress.getWindowToken(), 0);
                    }

                }
            });
        }
    }

}
