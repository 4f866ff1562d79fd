/*
 * Shows one row per favourite shop in a RecyclerView. Each row's text is the shop name, read from
 * the Realm model through its realmGet$shopName accessor. The list is held by reference and read
 * on every bind, so the list's owner must notify the adapter of any change before it shows up.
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

/**
 * Adapter class to handle Favorite shops
 */

public class FavoriteShopsAdapter extends RecyclerView.Adapter<FavoriteShopsAdapter.FavoriteShopsViewHolder> {

    private Context context;
    private List<Shop> dataList;

    public FavoriteShopsAdapter(Context context, List<Shop> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public FavoriteShopsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_favorite_shops, parent, false);
        return new FavoriteShopsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FavoriteShopsViewHolder holder, int position) {
        //set favorite shop name from list
        holder.txtFavoriteShopName.setText(dataList.get(position).realmGet$shopName());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class FavoriteShopsViewHolder extends RecyclerView.ViewHolder {

        TextView txtFavoriteShopName;

        /**
         * The name view is found once, when the holder is created, so each bind only sets its
         * text.
         */
        public FavoriteShopsViewHolder(View itemView) {
            super(itemView);
            txtFavoriteShopName = (TextView) itemView.findViewById(R.id.txt_favorite_shop_name);
        }
    }
}
