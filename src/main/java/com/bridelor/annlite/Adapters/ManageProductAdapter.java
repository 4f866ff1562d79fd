/*
 * Shows a RecyclerView list of products, one row_manage_product row each, with only the product's
 * name filled in. The adapter keeps the caller's list by reference rather than as a copy, so
 * getItemCount and onBindViewHolder always read its current contents.
 */
package com.bridelor.annlite.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridelor.annlite.Miscellaneous.RetrofitModels;
import com.bridelor.annlite.R;

import java.util.ArrayList;

/**
 * Adapter class to list the products of a category by name
 */
public class ManageProductAdapter extends RecyclerView.Adapter<ManageProductAdapter.ManageProductViewHolder> {

    private Context context;
    private ArrayList<RetrofitModels.Product> dataList;

    public ManageProductAdapter(Context context, ArrayList<RetrofitModels.Product> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public ManageProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_manage_product, parent, false);
        return new ManageProductViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ManageProductViewHolder holder, int position) {
        holder.txtProductName.setText(dataList.get(position).name);
    }

    @Override
    public int getItemCount() {
        // Because the list is shared, a caller that adds or removes products must also call a
        // notify method, or the RecyclerView works from a stale count.
        return dataList.size();
    }

    public class ManageProductViewHolder extends RecyclerView.ViewHolder {

        TextView txtProductName;

        public ManageProductViewHolder(View itemView) {
            super(itemView);
            txtProductName = (TextView) itemView.findViewById(R.id.txt_product_name);
        }
    }
}
