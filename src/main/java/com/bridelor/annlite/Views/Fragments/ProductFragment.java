/*
 * Searches categories as the user types and lists the products that match the field text. Each
 * text change longer than two trimmed characters asks the server for suggestions. The categories
 * and products in the reply are merged into one list and placed in a new autocomplete adapter.
 * Picking a suggestion fills the field and records its category fields; the isItemClicked flag is
 * set before the field text changes and cleared in afterTextChanged, so that fill does not start
 * another search. The submit button sends the field text as a category search and shows the
 * returned products in a list, or a no-data text when none come back.
 */
package com.bridelor.annlite.Views.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridelor.annlite.Adapters.CheckInAutoCompleteAdapter;
import com.bridelor.annlite.Adapters.ManageProductAdapter;
import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.Miscellaneous.RetrofitModels;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.CheckInCategory;
import com.bridelor.annlite.RealmModels.CheckInModel;
import com.bridelor.annlite.RealmModels.CheckInProductArrayModel;
import com.bridelor.annlite.RealmModels.CheckInProductModel;
import com.bridelor.annlite.RealmModels.CheckInSuggestionModel;
import com.bridelor.annlite.Views.Activities.SaveCheckinActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ProductFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {


    private AutoCompleteTextView autoCompleteCategory;
    private Button btnSubmit;
    private ProgressWheel wheel;
    /**
     * Category name, id and Google category of the last picked suggestion; onTextChanged empties
     * all three on any edit, so they only hold values while the text is unchanged since the pick.
     */
    private String clickedAnnCategory = "";
    private String clickedCategoryId = "";
    private String clickedGoogleCategory = "";
    /**
     * True only between a suggestion pick and the end of the text change that the pick causes.
     */
    private boolean isItemClicked = false;
    /**
     * Trimmed text of the last search sent; it is also handed to the adapter and used as its first
     * filter.
     */
    private String searchQuery = "";
    private CheckInSuggestionModel selectedSuggestionObj;
    private CheckInAutoCompleteAdapter autoCompleteAdapter;
    private SaveCheckinActivity activity;
    private RecyclerView recyclerviewManageProduct;
    private ArrayList<RetrofitModels.Product> arrayListProducts;
    private ProgressDialog progrsBar;
    private View toolbar;
    private TextView txtFragmentTitle,txtNoData;
    private ImageView imgBack;
    private ManageProductAdapter adapter;
    private String categoryText;


    public ProductFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_product, container, false);
        initialization(view);
        setToolBar(toolbar);
        activity = new SaveCheckinActivity();
        // The fragment is its own item listener, text watcher and click listener, so these
        // registrations tie the search, pick and submit flows to the methods below.
        autoCompleteCategory.setOnItemClickListener(this);
        autoCompleteCategory.addTextChangedListener(this);
        btnSubmit.setOnClickListener(this);
        return view;
    }

    private void initialization(View view)
    {
        toolbar = view.findViewById(R.id.tool_bar);
        autoCompleteCategory = (AutoCompleteTextView) view.findViewById(R.id.auto_complete_checkin_category);
        wheel = (ProgressWheel) view.findViewById(R.id.checkin_progress_wheel);
        btnSubmit= (Button) view.findViewById(R.id.btn_get_product);
        recyclerviewManageProduct = (RecyclerView) view.findViewById(R.id.recyclerview_get_products);
        txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
    }

    //to set the title of the custom toolbar and hide its back arrow
    private void setToolBar(View toolbarView) {
        txtFragmentTitle = (TextView) toolbarView.findViewById(R.id.txt_fragment_name);
        imgBack=(ImageView) toolbarView.findViewById(R.id.img_back_arrow);
        imgBack.setVisibility(View.GONE);
        txtFragmentTitle.setText("Manage Product");
        txtFragmentTitle.setPadding(0,16,0,16);
    }


    /**
     * Builds a fresh adapter for each reply, which replaces the old suggestions. A threshold of 3
     * means the dropdown filters only from three typed characters. The explicit filter call runs
     * the filter for the current query at once instead of waiting for the next keystroke.
     */
    private void setAutoCompleteAdapter(ArrayList<CheckInSuggestionModel> dataList) {
        autoCompleteAdapter = new CheckInAutoCompleteAdapter(getActivity(), dataList, searchQuery, activity);
        autoCompleteCategory.setAdapter(autoCompleteAdapter);
        autoCompleteCategory.setThreshold(3);
        autoCompleteAdapter.getFilter().filter(searchQuery);
    }
    /**
     * INVISIBLE rather than GONE keeps the wheel's space in the layout, so nothing around it
     * shifts when it toggles.
     */
    public void setWheelProgressVisibility(boolean status) {
        if (status) {
            wheel.setVisibility(View.VISIBLE);
        } else {
            wheel.setVisibility(View.INVISIBLE);
        }
    }


    /*AutoComplete services*/
    private void getCategorySuggestions(final String categorySearchText) {
        // The wheel stays visible until either callback runs; the text is sent under the key
        // searchtxt.
        setWheelProgressVisibility(true);
        HashMap<String, Object> mapDataForCheckin = new HashMap<>();
        mapDataForCheckin.put("searchtxt", categorySearchText);
        RetrofitModels.WebServices service = MyApp.retrofit.create(RetrofitModels.WebServices.class);
        Call<CheckInModel> call = service.getCheckInSuggestion(mapDataForCheckin);
        Timber.wtf("URl %s", call.request().url());
        call.enqueue(new Callback<CheckInModel>() {
            @Override
            public void onResponse(Call<CheckInModel> call, Response<CheckInModel> response) {
                setWheelProgressVisibility(false);
                // The reply can arrive after the screen has left its activity, which the toast and
                // the adapter need.
                if (getActivity() == null)
                    return;
                // Shows the toast when the server answers an error or both lists are empty; if
                // either has entries, the combined suggestions are built from both.
                if (response.body() == null || (response.body().getCategories().isEmpty() && response.body().getProducts().isEmpty())) {
                    Toast.makeText(getActivity(), "No results, Try something else", Toast.LENGTH_SHORT).show();
                } else //noinspection ConstantConditions
                    composeSuggestionData(response.body().getProducts(), response.body().getCategories());
            }

            @Override
            public void onFailure(Call<CheckInModel> call, Throwable t) {
                setWheelProgressVisibility(false);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Puts categories first, each shown by its own name, then one entry per product labelled with
     * its category. For example, a category Shoes holding Boots and Sandals gives "Boots in Shoes"
     * and "Sandals in Shoes", both carrying the id and Google category of Shoes. Both lists must
     * be non-null, since isEmpty is called on them.
     */
    private void composeSuggestionData(ArrayList<CheckInProductArrayModel> products, ArrayList<CheckInCategory> categories) {
        ArrayList<CheckInSuggestionModel> dataSuggestList = new ArrayList<>();
        //to add the categories
        if (!categories.isEmpty()) {
            for (CheckInCategory categorySuggest : categories) {
                dataSuggestList.add(new CheckInSuggestionModel(categorySuggest.getAnnCategory(), categorySuggest.getAnnCategory(), categorySuggest.getId(), categorySuggest.getGoogleCategory()));
            }
        }
        //to add the products list
        if (!products.isEmpty()) {
            for (CheckInProductArrayModel productSuggest : products) {
                String annCategory = productSuggest.getAnnCategory();
                String googleCategory = productSuggest.getGoogleCategory();
                String categoryId = productSuggest.getId();
                List<CheckInProductModel> individualProductList = productSuggest.getProducts();
                for (CheckInProductModel p : individualProductList) {
                    dataSuggestList.add(new CheckInSuggestionModel(p.getName() + " in " + annCategory, annCategory, categoryId, googleCategory));
                }
            }
        }
        setAutoCompleteAdapter(dataSuggestList);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // isItemClicked must be set before setText, because setText runs the text watcher at once
        // and onTextChanged would otherwise send a new search for the picked text.
        selectedSuggestionObj = autoCompleteAdapter.getItem(position);
        isItemClicked = true;
        // setText also runs onTextChanged, which empties the three clicked fields, so they are
        // assigned only after this call.
        autoCompleteCategory.setText(selectedSuggestionObj.getSuggestionName());
        //set suggested categories to global variables
        clickedAnnCategory = selectedSuggestionObj.getAnnCategory();
        clickedCategoryId = selectedSuggestionObj.getId();
        clickedGoogleCategory = selectedSuggestionObj.getGoogleCategory();

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        //intialize the category variables at every onTextChange event
        clickedAnnCategory = "";
        clickedCategoryId = "";
        clickedGoogleCategory = "";
        // Skipped while the view is filling in a completion or right after a pick; the search
        // otherwise needs more than two characters once trimmed, so "ab " sends nothing and "abc"
        // sends a request.
        if (!autoCompleteCategory.isPerformingCompletion() && !isItemClicked && !charSequence.toString().isEmpty() && charSequence.toString().trim().length() > 2) {
            searchQuery = charSequence.toString().trim();
            // Each qualifying keystroke sends its own request, and each reply replaces the adapter
            // in the order the replies arrive.
            getCategorySuggestions(searchQuery);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after onTextChanged for the same change, so the flag covers exactly one text
        // change: the one caused by a pick.
        isItemClicked = false;
    }


    @Override
    public void onClick(View view) {
        // Only the submit button id is handled here.
        switch (view.getId())
        {
            case R.id.btn_get_product:
                getProducts();
                break;
        }
    }




    //Service to get the products
    public void getProducts()
    {
        // An empty field gets an error message and no request is sent; any non-empty text, picked
        // or typed, is searched as given.
        if(autoCompleteCategory.getText().equals("") || autoCompleteCategory.getText().length()==0)
        {
            autoCompleteCategory.setError("Please enter the category");

        }
        else
        {
            // The user cannot dismiss the dialog, so it stays until one of the callbacks below
            // dismisses it.
            progrsBar = new ProgressDialog(getActivity());
            progrsBar.setMessage("Loading products.. Please wait ");
            progrsBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progrsBar.setCancelable(false);
            progrsBar.setCanceledOnTouchOutside(false);
            progrsBar.setIndeterminate(true);
            progrsBar.show();
            arrayListProducts = new ArrayList<>();
            categoryText = autoCompleteCategory.getText().toString();
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The raw field text is sent under the key category.
            params.put("category", categoryText);
            RetrofitModels.WebServices service = MyApp.retrofit.create(RetrofitModels.WebServices.class);
            Call<List<RetrofitModels.Product>> call = service.searchproduct(params);
            call.enqueue(new Callback<List<RetrofitModels.Product>>() {
                @Override
                public void onResponse(Call<List<RetrofitModels.Product>> call, Response<List<RetrofitModels.Product>> response) {
                    progrsBar.dismiss();
                    // The cast needs the converter to have produced an ArrayList; a null body
                    // passes through the cast and is caught by the check below.
                    arrayListProducts = (ArrayList<RetrofitModels.Product>) response.body();
                    Timber.wtf("size %s",response.body());
                    // An error answer (no body) or an empty result hides the list and shows the
                    // no-data text; otherwise the list is rebuilt with a fresh adapter.
                    if(response.body() == null || (response.body().size() == 0))
                    {
                        txtNoData.setVisibility(View.VISIBLE);
                        recyclerviewManageProduct.setVisibility(View.GONE);
                    }
                    else {
                        txtNoData.setVisibility(View.GONE);
                        recyclerviewManageProduct.setVisibility(View.VISIBLE);
                        generateProductList(arrayListProducts);
                    }
                }

                @Override
                public void onFailure(Call<List<RetrofitModels.Product>> call, Throwable t) {
                    progrsBar.dismiss();
                    Timber.wtf("Error : %s", t.toString() + "Url :" + call.request().url());
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }


    /**
     * Builds a new adapter and layout manager on each successful search, so the previous results
     * are fully replaced.
     */
    private void generateProductList(ArrayList<RetrofitModels.Product> productList) {
        adapter = new ManageProductAdapter(getActivity(),productList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerviewManageProduct.setLayoutManager(layoutManager);
        recyclerviewManageProduct.setAdapter(adapter);
    }
}
