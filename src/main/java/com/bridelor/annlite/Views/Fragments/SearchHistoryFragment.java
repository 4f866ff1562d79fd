/*
 * Shows the searches saved in Realm as a list, or a "no history" text when there are none.
 * onCreateView binds the views and toolbar. getSearchHistory then opens a Realm instance, copies
 * every Search row into a plain list and, if any exist, builds the RecyclerView adapter from their
 * text. The Realm instance stays open while the view exists and is closed in onDestroyView.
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

import com.bridelor.annlite.Adapters.SearchHistoryAdapter;
import com.bridelor.annlite.Miscellaneous.RetrofitModels;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.Search;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import timber.log.Timber;

public class SearchHistoryFragment extends Fragment implements View.OnClickListener{

    //RecyclerView , Textviews, Imageviews, progressDialog
    private RecyclerView recycSearchHistory;
    private TextView txtNoSearchHistory, txtFragmentTitle;
    private ImageView imgBack;
    private ProgressDialog progrsBar;
    private Realm realm;
    /**
     * Live query results; searchHistoryList takes its entries once at load time, so searches saved
     * later appear only when the view is built again.
     */
    private RealmResults<Search> localSearchHistoryList;
    private SearchHistoryAdapter adapter;
    private ArrayList<Search> searchHistoryList;
    private View toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_history, container, false);
        initialiseViews(view);
        getSearchHistory();
        return view;
    }

    private void initialiseViews(View view) {
        recycSearchHistory = (RecyclerView) view.findViewById(R.id.recyc_search_history);
        txtNoSearchHistory = (TextView) view.findViewById(R.id.txt_no_history);
        toolbar = view.findViewById(R.id.app_bar);
        setToolBar(toolbar);
    }

    private void setToolBar(View toolbarView) {
        txtFragmentTitle = (TextView) toolbarView.findViewById(R.id.txt_fragment_name);
        imgBack = (ImageView) toolbarView.findViewById(R.id.img_back_arrow);
        txtFragmentTitle.setText("Search History");
        imgBack.setOnClickListener(this);
    }

    private void initProgressBar(String loaderMessage) {
        progrsBar = new ProgressDialog(getActivity());
        progrsBar.setMessage(loaderMessage);
        progrsBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progrsBar.setCancelable(false);
        progrsBar.setCanceledOnTouchOutside(false);
        progrsBar.setIndeterminate(true);
        progrsBar.show();
    }

    private void getSearchHistory() {
        // Each call opens a new instance, and onDestroyView closes only the one held in the field,
        // so this runs once per view.
        realm = Realm.getDefaultInstance();
        searchHistoryList = new ArrayList<>();
        localSearchHistoryList = realm.where(Search.class).findAll();
        // subList(0, size) covers every result; with zero results it is empty and the empty-state
        // branch below runs.
        searchHistoryList.addAll(localSearchHistoryList.subList(0, localSearchHistoryList.size()));
        Timber.wtf("SIZE %d", searchHistoryList.size());
        if(searchHistoryList.size() == 0){
            recycSearchHistory.setVisibility(View.GONE);
            txtNoSearchHistory.setVisibility(View.VISIBLE);
        }else {
            recycSearchHistory.setVisibility(View.VISIBLE);
            txtNoSearchHistory.setVisibility(View.GONE);
            generateSearchList();
        }
    }

    private void generateSearchList() {
        // The dialog is shown and dismissed in the same call, so it never lingers. Each saved
        // search becomes a row of the history adapter, with no times stored to list under it.
        initProgressBar("Loading your search history");
        ArrayList<RetrofitModels.Search> rows = new ArrayList<>();
        for (Search search : searchHistoryList) {
            RetrofitModels.Search row = new RetrofitModels.Search();
            // Only the search text is carried over, placed in the row's _id field.
            row._id = search.realmGet$txt();
            rows.add(row);
        }
        adapter = new SearchHistoryAdapter(getActivity(), rows);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycSearchHistory.setLayoutManager(layoutManager);
        recycSearchHistory.setAdapter(adapter);
        progrsBar.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back_arrow:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing here ends the live results in localSearchHistoryList, which must not be read
        // afterwards.
        realm.close();
    }
}
