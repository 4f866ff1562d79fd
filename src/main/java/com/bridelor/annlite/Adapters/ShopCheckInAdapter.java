/*
 * Supplies a RecyclerView with one row per Category in itemData, inflating row_item for each. The
 * check-in activity passed in doubles as the context used for inflation. The row count is read
 * from the public list on every call, so that list must be non-null for as long as the adapter is
 * attached.
 */
package com.bridelor.annlite.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.Category;
import com.bridelor.annlite.Views.Activities.SaveCheckinActivity;

import java.util.ArrayList;

public class ShopCheckInAdapter extends RecyclerView.Adapter<ShopCheckInAdapter.OrderViewHolder>{
    SaveCheckinActivity context;
    public String categoryId;
    private final boolean isCategory;
    public ArrayList<Category> itemData;

    EditText edtSelectList;

    public ShopCheckInAdapter(SaveCheckinActivity context, ArrayList<Category> itemDatas, EditText selectList, boolean isCategory) {
        this.itemData = itemDatas;
        this.context = context;
        this.edtSelectList = selectList;
        this.isCategory = isCategory;
    }

    @Override
    public ShopCheckInAdapter.OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params from the
        // RecyclerView and leaves attaching the row to the RecyclerView.
        View v = LayoutInflater.from(context).inflate(R.layout.row_item, parent, false);
        return new OrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ShopCheckInAdapter.OrderViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Counts the live public list, so items added to or removed from itemData change the row
        // count once the adapter is notified.
        return itemData.size();
    }

    static class OrderViewHolder extends RecyclerView.ViewHolder{
        private TextView catName;
        OrderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
