/*
 * Shows past search terms, and each row holds a nested RecyclerView listing the times that term
 * was searched. On bind, the outer row sets the term and builds a new SearchChildHistoryAdapter
 * over that term's entries. The arrow image toggles the nested list between visible and gone.
 */
package com.bridelor.annlite.Adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridelor.annlite.Miscellaneous.RetrofitModels;
import com.bridelor.annlite.R;

import java.util.ArrayList;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchViewHolder> {

    ArrayList<RetrofitModels.Search> dataList;
    FragmentActivity context;


    public SearchHistoryAdapter(FragmentActivity context, ArrayList<RetrofitModels.Search> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search, parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
        // The term text comes from the _id field of the search record.
        holder.txtSearchTerm.setText(dataList.get(position)._id);
        // A new child adapter is made on every bind, so a recycled row always lists the times of
        // its new term.
        SearchChildHistoryAdapter searchChildHistoryAdapter = new SearchChildHistoryAdapter(dataList.get(position).all);
        holder.recyclerViewDate.setAdapter(searchChildHistoryAdapter);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView txtSearchTerm;
        ImageView imgDownArrow;
        RecyclerView recyclerViewDate;

        SearchViewHolder(View itemView) {
            super(itemView);

            txtSearchTerm = itemView.findViewById(R.id.txt_search_term);
            imgDownArrow = itemView.findViewById(R.id.imgDownArrow);
            recyclerViewDate = itemView.findViewById(R.id.rv_child);
            // The layout manager is set once per holder rather than on each bind, since a
            // RecyclerView needs only one.
            recyclerViewDate.setLayoutManager(new LinearLayoutManager(context));

            imgDownArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Visibility lives on the recycled view, so a row reused for another term
                    // keeps whatever expanded or collapsed state it had before.
                    if (recyclerViewDate.getVisibility() == View.VISIBLE)
                        recyclerViewDate.setVisibility(View.GONE);
                    else
                        recyclerViewDate.setVisibility(View.VISIBLE);
                }
            });
        }
    }


}
