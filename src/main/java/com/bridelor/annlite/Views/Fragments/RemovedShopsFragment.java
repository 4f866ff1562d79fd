/*
 * Lists the shops the user has removed, fetched from the server for the first locally stored user.
 * onCreateView opens a Realm to read that user's id, so setUserId must run before getRemovedShops,
 * and onDestroyView closes the same Realm. The reply fills the list, shows a no-shops text when it
 * is empty, or shows a toast on an error, and the blocking progress dialog is dismissed on every
 * path.
 */
package com.bridelor.annlite.Views.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridelor.annlite.Adapters.RemovedAdapter;
import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.Miscellaneous.RetrofitModels;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.Shop;
import com.bridelor.annlite.RealmModels.User;

import io.realm.Realm;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemovedShopsFragment extends Fragment implements View.OnClickListener {

    /**
     * Opened in setUserId and closed in onDestroyView, one instance per view lifetime.
     */
    private Realm realm;
    private String userId;
    private RemovedAdapter adapter;
    private RecyclerView recycRemoved;
    private ProgressDialog progrsBar;
    private TextView txtNodata,txtFragmentTitle;
    private ImageView imgBack;
    private View toolbar;

    public RemovedShopsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_removed_shops,container,false);
        viewInitialisation(view);
        setUserId();
        getRemovedShops();
        return view;
    }



    //to initialize all the views
    private void viewInitialisation(View view)
    {
        recycRemoved = (RecyclerView) view.findViewById(R.id.recyc_removed);
        txtNodata = (TextView) view.findViewById(R.id.txt_no_removed_shops);
        toolbar = view.findViewById(R.id.app_bar);
        setToolBar(toolbar);
    }


    //to set toolbar
    private void setToolBar(View toolbarView) {
        txtFragmentTitle = (TextView) toolbarView.findViewById(R.id.txt_fragment_name);
        imgBack = (ImageView) toolbarView.findViewById(R.id.img_back_arrow);
        txtFragmentTitle.setText("Removed Shops");
        imgBack.setOnClickListener(this);
    }

    //To set userId
    private void setUserId()
    {
        // Needs at least one stored User, as findFirst returns null when there is none.
        realm = Realm.getDefaultInstance();
        User user = realm.where(User.class).findFirst();
        userId = String.valueOf(user.realmGet$id());
    }


    //method to load progreess bar
    private void initProgressBar(String loaderMessage) {
        // Non-cancelable spinner that stays until a callback or generateRemovedShopsList dismisses
        // it.
        progrsBar = new ProgressDialog(getActivity());
        progrsBar.setMessage(loaderMessage);
        progrsBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progrsBar.setCancelable(false);
        progrsBar.setCanceledOnTouchOutside(false);
        progrsBar.setIndeterminate(true);
        progrsBar.show();
    }

    //Service to get removed shops
    private void getRemovedShops()
    {
        initProgressBar("Loading Removed Shops....Please wait");
        RetrofitModels.WebServices service = MyApp.retrofit.create(RetrofitModels.WebServices.class);
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The user id read from Realm, sent as a string.
        params.put("userid",userId);
        Call<RetrofitModels.Shops> call = service.getremovedshops(params);
        call.enqueue(new Callback<RetrofitModels.Shops>() {
            @Override
            public void onResponse(Call<RetrofitModels.Shops> call, Response<RetrofitModels.Shops> response) {
                // A null body, as on an HTTP error, shows an error instead of a list.
                if(response.body() == null)
                {
                    progrsBar.dismiss();
                    Toast.makeText(getActivity(), "An error occurred", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty list hides the list view and shows the no-data text; otherwise the list
                // is rebuilt from the reply.
                if((response.body().shops.size() == 0))
                {
                    txtNodata.setVisibility(View.VISIBLE);
                    recycRemoved.setVisibility(View.GONE);
                }
                else
                {
                    txtNodata.setVisibility(View.GONE);
                    recycRemoved.setVisibility(View.VISIBLE);
                    generateRemovedShopsList(response.body().shops);
                }

                // Covers the empty-list path, where generateRemovedShopsList, which dismisses the
                // dialog itself, is not called.
                progrsBar.dismiss();
            }

            @Override
            public void onFailure(Call<RetrofitModels.Shops> call, Throwable t) {
                progrsBar.dismiss();
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }


    //to generate removed shops list
    private void generateRemovedShopsList(List<Shop> removedShops)
    {
        // Each call makes a new adapter and layout manager, replacing any earlier list.
        adapter = new RemovedAdapter(getActivity(),removedShops);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycRemoved.setLayoutManager(layoutManager);
        recycRemoved.setAdapter(adapter);
        progrsBar.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener, and it pops the latest back-stack
        // transaction.
        switch (view.getId())
        {
            case R.id.img_back_arrow:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the Realm opened in setUserId when the view was created.
        realm.close();
    }
}
