/*
 * Lists the time entries of one search term and serves as the nested list inside each
 * SearchHistoryAdapter row. Each row shows an entry's time string with its last seven characters
 * cut off.
 */
package com.bridelor.annlite.Adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridelor.annlite.Miscellaneous.RetrofitModels;
import com.bridelor.annlite.R;

import java.util.ArrayList;

public class SearchChildHistoryAdapter extends RecyclerView.Adapter<SearchChildHistoryAdapter.SearchViewHolder> {

    ArrayList<RetrofitModels.All> dateList;


    public SearchChildHistoryAdapter(ArrayList<RetrofitModels.All> dateList) {
        this.dateList = dateList;
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_child_recylerview,
                parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
        // Keeps all but the last 7 characters, so a 20-character time string shows its first 13. A
        // string shorter than 7 characters makes substring throw.
        holder.txtDate.setText(dateList.get(position).time.substring(0, dateList.get(position).time.length()-7));
    }

    @Override
    public int getItemCount() {
        // One row per entry in the list passed in.
        return dateList.size();
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView txtDate;

        SearchViewHolder(View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txtDate);
        }
    }
}
