/*
 * Shows Shop records as a plain list, one name per row, read through realmGet$shopName. The
 * adapter keeps the list as passed and never changes it.
 */
package com.bridelor.annlite.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.Shop;

import java.util.List;

public class RemovedAdapter extends RecyclerView.Adapter<RemovedAdapter.RemoveViewHolder> {

    List<Shop> dataList;
    Context context;

    public RemovedAdapter(Context context, List<Shop> dataList) {

        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public RemoveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_removed, parent, false);
        return new RemoveViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RemoveViewHolder holder, int position) {

        // Each row shows only the shop name; no other Shop field is bound.
        holder.txtRemovedShop.setText(dataList.get(position).realmGet$shopName());


    }

    @Override
    public int getItemCount() {
        // The row count follows the list's current size, so callers must notify the adapter after
        // changing the list.
        return dataList.size();
    }

    public class RemoveViewHolder extends RecyclerView.ViewHolder {
        TextView txtRemovedShop;

        public RemoveViewHolder(View itemView) {
            super(itemView);

            txtRemovedShop = (TextView) itemView.findViewById(R.id.txt_removed_shop_name);

        }
    }
}
