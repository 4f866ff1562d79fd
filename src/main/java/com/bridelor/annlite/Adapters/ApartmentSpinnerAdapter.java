/*
 * Fills a spinner with apartment names, one row per apartment. Each row's views are looked up once
 * and kept in a holder stored in the row's tag. This class keeps the list passed to the
 * constructor by reference, and setFilteredResults changes that same list in place.
 */
package com.bridelor.annlite.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridelor.annlite.Miscellaneous.RetrofitModels;
import com.bridelor.annlite.R;

import java.util.ArrayList;

/**
 * Adapter class for Apartment Spinner
 */
public class ApartmentSpinnerAdapter extends ArrayAdapter<RetrofitModels.Apartment> {

    private ArrayList<RetrofitModels.Apartment> data;
    private Context context;
    private int layoutResourceId;

    public ApartmentSpinnerAdapter(Context context, int layoutResourceId, ArrayList<RetrofitModels.Apartment> data) {
        super(context, layoutResourceId, data);
        this.data = data;
        this.context = context;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    /**
     * Empties and refills data in place rather than swapping the reference, so getCount and
     * getView see the new entries at once. If filteredResults is the very list held in data, clear
     * empties both and the spinner ends up empty.
     */
    public void setFilteredResults(ArrayList<RetrofitModels.Apartment> filteredResults) {
        this.data.clear();
        this.data.addAll(filteredResults);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ApartmentViewHolder holder;

        // A null convertView means no recycled row is available, so a row is inflated and its
        // holder is tagged onto it. Later calls then skip findViewById.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_apartment_item, parent, false);
            holder = new ApartmentViewHolder();

            holder.txtApartmentName = (TextView) row
                    .findViewById(R.id.txt_apartment_name);
            row.setTag(holder);
        } else {
            holder = (ApartmentViewHolder) row.getTag();
        }
        holder.txtApartmentName.setText(data.get(position).name);

        return row;
    }

    static class ApartmentViewHolder {
        TextView txtApartmentName;
    }

}
