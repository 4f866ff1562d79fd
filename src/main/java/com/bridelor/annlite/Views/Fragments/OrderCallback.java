/*
 * Handles the reply to the order request sent by ConfirmDeliveryFragment.sendOrderDetails, reading
 * that fragment's dialog, count label, price and shop name. On success it passes the item,
 * quantity, unit price, shop name and returned order id to a new OrderStatusFragment. It then adds
 * that fragment over the container with a back-stack entry.
 */
package com.bridelor.annlite.Views.Fragments;

import android.os.Bundle;
import android.widget.Toast;

import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.Miscellaneous.RetrofitModels;
import com.bridelor.annlite.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class OrderCallback implements Callback<RetrofitModels.OrderId> {

    final ConfirmDeliveryFragment fragment;

    OrderCallback(ConfirmDeliveryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<RetrofitModels.OrderId> call, Response<RetrofitModels.OrderId> response) {
        // The dialog is dismissed before the activity check, so it closes even when the reply is
        // then ignored.
        fragment.progrsBar.dismiss();
        // The reply can arrive after the confirm screen has left its activity.
        if (fragment.getActivity() == null)
            return;
        if (response.body() == null) {
            Toast.makeText(fragment.getActivity(), "An error occurred", Toast.LENGTH_SHORT).show();
            return;
        }
        OrderStatusFragment frag = new OrderStatusFragment();
        Bundle b = new Bundle();
        b.putString("itemname", MyApp.txt);
        b.putString("quantity", fragment.itemCount.getText().toString().trim());
        b.putDouble("unitprice", fragment.price);
        b.putString("shopName", fragment.shopName);
        // order_id arrives as a string and is parsed here; a non-numeric value throws
        // NumberFormatException.
        b.putInt("orderId", Integer.parseInt(response.body().order_id));
        frag.setArguments(b);

        // add keeps the confirm screen underneath, and the back-stack entry lets back return to
        // it.
        fragment.getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, frag).addToBackStack(null).commit();
    }

    @Override
    public void onFailure(Call<RetrofitModels.OrderId> call, Throwable t) {
        fragment.progrsBar.dismiss();
        if (fragment.getActivity() != null)
            Toast.makeText(fragment.getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
    }
}
