/*
 * Fetches the current user's favourite shops from the server and shows them in a list, or shows a
 * no-data label when there are none. onCreateView binds the views and then calls
 * getFavouriteShops. That method opens a blocking progress dialog, reads the user id from the
 * first User stored in Realm and enqueues the request. The callback closes the dialog, then either
 * fills the list through generateFavoriteShopsList or shows the label. The Realm opened there is
 * closed in onDestroyView.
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

import com.bridelor.annlite.Adapters.FavoriteShopsAdapter;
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

import timber.log.Timber;

public class FavoriteShopsFragment extends Fragment implements View.OnClickListener {

    private TextView txtFragmentTitle;
    private ImageView imgBack;
    private View toolbar;
    private TextView txtNoData;
    private RecyclerView recycFavoriteShops;

    /**
     * Opened in getFavouriteShops, not in onCreateView, and closed in onDestroyView.
     */
    private Realm realm;

    private FavoriteShopsAdapter adapter;


    private ProgressDialog progrsBar;
    private String userId;

    public FavoriteShopsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favorite_shops, container, false);
        viewInitialisation(view);
        getFavouriteShops();
        return view;
    }

    private void viewInitialisation(View view) {
        recycFavoriteShops = (RecyclerView) view.findViewById(R.id.recyc_favorite_shops);
        txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
        toolbar = view.findViewById(R.id.app_bar);
        setToolBar(toolbar);
    }

    private void setToolBar(View toolbar) {
        txtFragmentTitle = (TextView) toolbar.findViewById(R.id.txt_fragment_name);
        imgBack = (ImageView) toolbar.findViewById(R.id.img_back_arrow);
        txtFragmentTitle.setText("Favorite Shops");
        imgBack.setOnClickListener(this);
    }

    public void getFavouriteShops() {
        // The dialog can't be cancelled, so it stays until one of the two callbacks dismisses it.
        progrsBar = new ProgressDialog(getActivity());
        progrsBar.setMessage("Loading your Favourite Shops... Please wait ");
        progrsBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progrsBar.setCancelable(false);
        progrsBar.setCanceledOnTouchOutside(false);
        progrsBar.setIndeterminate(true);
        progrsBar.show();

        realm=Realm.getDefaultInstance();
        // Takes the id of the first stored User; with no User stored, findFirst gives null and
        // this line throws.
        userId=realm.where(User.class).findFirst().realmGet$id();

        HashMap<String, Object> params = new HashMap<>();
        // The user id is the only parameter of the request.
        params.put("userid", userId);

        RetrofitModels.WebServices service = MyApp.retrofit.create(RetrofitModels.WebServices.class);
        Call<RetrofitModels.Shops> call =
                service.getfavshops(params);
        // Retrofit runs these callbacks on the main thread, so they update the views directly.
        call.enqueue(new Callback<RetrofitModels.Shops>() {
            @Override
            public void onResponse(Call<RetrofitModels.Shops> call, Response<RetrofitModels.Shops> response) {
                progrsBar.dismiss();
                // A null body, as on an HTTP error, shows an error instead of a list.
                if (response.body() == null) {
                    Toast.makeText(getActivity(), "An error occurred", Toast.LENGTH_SHORT).show();
                    return;
                }
                Timber.wtf("Size %s",""+response.body().shops.size());
                // An empty list shows the label instead of the list.
                if(response.body().shops.size() == 0){
                    txtNoData.setVisibility(View.VISIBLE);
                    recycFavoriteShops.setVisibility(View.GONE);
                }else{
                    txtNoData.setVisibility(View.GONE);
                    recycFavoriteShops.setVisibility(View.VISIBLE);
                    generateFavoriteShopsList(response.body().shops);
                }

            }
            @Override
            public void onFailure(Call<RetrofitModels.Shops> call, Throwable t) {
                progrsBar.dismiss();
                // Logs the failure together with the request URL.
                Timber.wtf("Error : %s", t.toString() + "Url :" + call.request().url());
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void generateFavoriteShopsList(List<Shop> favoriteShopsList) {
        // A new adapter and layout manager are set on every successful load, replacing any earlier
        // list.
        adapter = new FavoriteShopsAdapter(getActivity(), favoriteShopsList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycFavoriteShops.setLayoutManager(layoutManager);
        recycFavoriteShops.setAdapter(adapter);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_arrow:
                // Back pops the top back-stack entry of the host activity.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the Realm opened in getFavouriteShops.
        realm.close();
    }
}
