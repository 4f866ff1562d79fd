/*
 * Shows a fixed list of orders, one row each with order number, item name, quantity and price.
 * Rows are bound straight from the list given to the constructor, and the adapter never changes
 * that list.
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

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.MyViewHolder> {

    ArrayList<RetrofitModels.Order> orderHistory;
    Context context;

    public OrderHistoryAdapter(ArrayList<RetrofitModels.Order> orderHistory, Context context) {
        this.orderHistory = orderHistory;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_order_history, parent, false);
        // Makes each row fill the list's width and fit its height to the content, replacing the
        // params set by inflate.
        itemLayoutView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        MyViewHolder viewHolder = new MyViewHolder(itemLayoutView);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The empty-string prefix turns a number into text; setText with a bare int would be read
        // as a string resource id.
        holder.orderNo.setText("" + (orderHistory.get(position).orderId));
        holder.itemName.setText(orderHistory.get(position).itemName);
        holder.quantity.setText("" + (orderHistory.get(position).Quantity));
        // The cast to int drops any fraction, so a price of 12.99 shows as 12.
        holder.price.setText("" + (int) orderHistory.get(position).price);

    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must be non-null.
        return orderHistory.size();

    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView orderNo;
        TextView itemName;
        TextView quantity;
        TextView price;


        public MyViewHolder(View itemView) {
            super(itemView);

            orderNo = (TextView) itemView.findViewById(R.id.txt_order_no);
            itemName = (TextView) itemView.findViewById(R.id.txt_item);
            quantity = (TextView) itemView.findViewById(R.id.txt_qty);
            price = (TextView) itemView.findViewById(R.id.txt_total_price);

        }


    }

}
