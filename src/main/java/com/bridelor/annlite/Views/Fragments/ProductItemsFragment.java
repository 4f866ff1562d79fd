/*
 * Shows the items of one product at one shop and passes a chosen price on to the delivery
 * confirmation screen. The item request starts as soon as the view is created and reads the shop
 * id and product name from static fields of MyApp, so those must be set first. A successful reply
 * fills the list through an adapter that also receives this fragment. moveToNextFragment copies
 * the shop details from this fragment's arguments, adds the chosen price and opens the
 * confirmation screen on top.
 */
package com.bridelor.annlite.Views.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridelor.annlite.Adapters.ItemListAdapter;
import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.Miscellaneous.RetrofitModels;
import com.bridelor.annlite.R;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ProductItemsFragment extends Fragment {

    private ProgressDialog progrsBar;
    private RecyclerView recycItemList;
    private RelativeLayout  toolbar;
    private TextView txtFragmentTitle;
    private ImageView imgBack;
    private ItemListAdapter adapter;
    public ProductItemsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
           View view =inflater.inflate(R.layout.fragment_product_items,container,false);
           viewInitialisation(view);
           // The request starts here behind a blocking dialog, which stays until one of the
           // callbacks dismisses it.
           getItemForProduct();
        return view;
    }



    //Method to get Items of product
    private void getItemForProduct()
    {
        initProgressBar("Loading Items...Please wait");
        RetrofitModels.WebServices service = MyApp.retrofit.create(RetrofitModels.WebServices.class);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("shopid", MyApp.shopid);
        params.put("productname", MyApp.pname);
        Call<RetrofitModels.Items> call = service.getItems(params);
        Timber.wtf("Url %s", ""+call.request().url());

        call.enqueue(new Callback<RetrofitModels.Items>() {
            @Override
            public void onResponse(Call<RetrofitModels.Items> call, Response<RetrofitModels.Items> response) {
                progrsBar.dismiss();
                // A null body, as on an HTTP error, shows a toast instead of the list. The toast
                // is skipped once the fragment has left its activity.
                if (response.body() != null)
                    generateItemList(response.body().items);
                else if (getActivity() != null)
                    Toast.makeText(getActivity(), "An error occurred", Toast.LENGTH_SHORT).show();

            }
            @Override
            public void onFailure(Call<RetrofitModels.Items> call, Throwable t) {
                 progrsBar.dismiss();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }


    //to initialize items list for items
    private void generateItemList(ArrayList<RetrofitModels.Item> itemList)
    {
        // The adapter gets this fragment as well as the items, so it holds a reference through
        // which the public moveToNextFragment can be reached.
        adapter = new ItemListAdapter(getActivity(),itemList,this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycItemList.setLayoutManager(layoutManager);
        recycItemList.setAdapter(adapter);
    }

    //method to load progress bar while loading
    private void initProgressBar(String loaderMessage) {
        // Non-cancelable and indeterminate, so the user waits on a spinner until code dismisses
        // it. A new dialog is made on each call and kept in progrsBar for the callbacks.
        progrsBar = new ProgressDialog(getActivity());
        progrsBar.setMessage(loaderMessage);
        progrsBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progrsBar.setCancelable(false);
        progrsBar.setCanceledOnTouchOutside(false);
        progrsBar.setIndeterminate(true);
        progrsBar.show();
    }

    //method to initialize views
    private void viewInitialisation(View view)
     {
         recycItemList = (RecyclerView) view.findViewById(R.id.recyc_item_list);
         toolbar = (RelativeLayout) view.findViewById(R.id.tool_bar);
         setToolBar(toolbar);

     }
    //to set the title and the back button of the custom toolbar
    private void setToolBar(View toolbarView) {
        txtFragmentTitle = (TextView) toolbarView.findViewById(R.id.txt_fragment_name);
        imgBack=(ImageView) toolbarView.findViewById(R.id.img_back_arrow);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the latest back-stack transaction.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        txtFragmentTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        txtFragmentTitle.setText(" Which product do you want delivered? ");
    }


    /**
     * Needs arguments holding the shop keys read below. Missing strings arrive as null, and a
     * missing double or boolean arrives as 0.0 or false, which are the Bundle getters' defaults.
     * add rather than replace keeps this fragment under the new one, and addToBackStack lets the
     * back button remove it again. setArguments comes before commit, which runs the transaction
     * later, so the fragment has its arguments when it starts.
     */
    public void moveToNextFragment(double price)
    {

        Bundle itemDetails = new Bundle();
        itemDetails.putString("shopId", getArguments().getString("shopId"));
        itemDetails.putString("shopName", getArguments().getString("shopName"));
        itemDetails.putDouble("price", price);
        itemDetails.putString("shopAddress", getArguments().getString("shopAddress"));
        itemDetails.putDouble("shopLat", getArguments().getDouble("shopLat"));
        itemDetails.putDouble("shopLng", getArguments().getDouble("shopLng"));
        itemDetails.putBoolean("isIndicative", getArguments().getBoolean("isIndicative"));
        ConfirmDeliveryFragment fragment = new ConfirmDeliveryFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, fragment);
        fragment.setArguments(itemDetails);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }


}
