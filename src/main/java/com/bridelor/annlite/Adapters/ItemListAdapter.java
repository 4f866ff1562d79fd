/*
 * Lists items with their name and price. Tapping a row first asks the server whether the current
 * user already has an open order. checkPendingOrder reads the first stored User from Realm, sends
 * its id, and covers the screen with a non-cancelable progress dialog until a reply arrives. If no
 * order exists, the item's name is saved in MyApp.txt and the fragment moves on with the item's
 * price. Otherwise, or when the reply is empty or the call fails, a toast explains why nothing
 * happens.
 */
package com.bridelor.annlite.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.Miscellaneous.RetrofitModels;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.User;
import com.bridelor.annlite.Views.Fragments.ProductItemsFragment;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapter class for Item List view
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {

    private ArrayList<RetrofitModels.Item> dataList;
    private Context context;
    private ProductItemsFragment fragment;
    /**
     * A new dialog replaces this field on every check, and the callbacks dismiss whichever dialog
     * it refers to when they run.
     */
    private ProgressDialog progrsBar;
    private User user;
    private Realm realm;

    public ItemListAdapter(Context context, ArrayList<RetrofitModels.Item> dataList, ProductItemsFragment fragment) {
        this.context = context;
        this.dataList = dataList;
        this.fragment = fragment;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_item_list, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        holder.txtItemName.setText("" + dataList.get(position).name);
        holder.txtPrice.setText("\u20b9" + dataList.get(position).price);

        // The listener keeps the position from this bind. checkPendingOrder reads dataList at that
        // index later, inside the reply callback.
        holder.lytItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPendingOrder(position);
            }
        });
    }

    private void checkPendingOrder(final int position) {
        // The id is copied into the map before realm.close, because a managed Realm object can't
        // be read once its Realm is closed.
        realm = Realm.getDefaultInstance();
        user = realm.where(User.class).findFirst();
        RetrofitModels.WebServices service = MyApp.retrofit.create(RetrofitModels.WebServices.class);
        HashMap<String, Object> getExistingId = new HashMap<>();
        getExistingId.put("userId", user.realmGet$id());
        realm.close();
        Call<RetrofitModels.ExistingOrder> call = service.uploadGetExistingId(getExistingId);

        // The dialog is shown before enqueue, so it is already up by the time either callback
        // dismisses it.
        initProgressBar("Checking for existing order. Please wait");

        call.enqueue(new Callback<RetrofitModels.ExistingOrder>() {
            @Override
            public void onResponse(Call<RetrofitModels.ExistingOrder> call, Response<RetrofitModels.ExistingOrder> response) {
                progrsBar.dismiss();

                // Retrofit gives a null body for non-2xx responses, so that case is reported as an
                // error. A true orderExists stops the user from starting another order.
                if (response.body() == null)
                    Toast.makeText(context, "An error occurred", Toast.LENGTH_SHORT).show();
                else if (response.body().orderExists)
                    Toast.makeText(context, "Your order is pending", Toast.LENGTH_SHORT).show();
                else {
                    //store the selected txt to be displayed in confirm order screen
                    MyApp.txt = dataList.get(position).name;

                    //move to Order confirm fragment with order price
                    fragment.moveToNextFragment(dataList.get(position).price);
                }

            }

            @Override
            public void onFailure(Call<RetrofitModels.ExistingOrder> call, Throwable t) {
                // onFailure covers network errors and replies that could not be converted. The
                // dialog is dismissed here too, so it never stays on screen.
                progrsBar.dismiss();
                Toast.makeText(context, "Check your internet connection.!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lytItemContainer;
        TextView txtItemName, txtItemQuantity, txtItemBrand, txtPrice;

        public ItemViewHolder(View itemView) {
            super(itemView);
            lytItemContainer = (LinearLayout) itemView.findViewById(R.id.lyt_item_container);
            txtItemName = (TextView) itemView.findViewById(R.id.txt_item_name);
            txtPrice = (TextView) itemView.findViewById(R.id.txt_indicative_price);
        }
    }

    /**
     * method to initialize progress bar
     *
     * @param loaderMessage message to display
     */
    private void initProgressBar(String loaderMessage) {
        // A fresh dialog is created and shown on each call. Neither back nor an outside touch can
        // cancel it, so only the request callbacks close it.
        progrsBar = new ProgressDialog(context);
        progrsBar.setMessage(loaderMessage);
        progrsBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progrsBar.setCancelable(false);
        progrsBar.setCanceledOnTouchOutside(false);
        progrsBar.setIndeterminate(true);
        progrsBar.show();
    }
}
