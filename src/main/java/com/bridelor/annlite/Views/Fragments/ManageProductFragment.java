/*
 * Lets the user search for a category with suggestions from the server, then load and list the
 * products of the typed category. Typing more than two characters calls getCategorySuggestions,
 * and composeSuggestionData turns its reply into one list of category and product suggestions for
 * the drop-down. Picking a suggestion fills the box and records the chosen category fields;
 * isItemClicked keeps that text change from starting another search. The submit button calls
 * getProducts, which sends the box's current text and shows the results in the list or a no-data
 * label.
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

public class ManageProductFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener, TextWatcher {

    /**
     * Shown during a suggestion request; getProducts uses the blocking progrsBar instead.
     */
    private ProgressWheel wheel;
    private AutoCompleteTextView autoCompleteCategory;
    private RecyclerView recyclerviewManageProduct;
    private Button btnSubmit;

    private TextView txtNoData;

    private ManageProductAdapter adapter;
    private ArrayList<RetrofitModels.Product> arrayListProducts;
    private String categoryText;

    private ProgressDialog progrsBar;

    private CheckInAutoCompleteAdapter autoCompleteAdapter;
    /**
     * Set by onItemClick and cleared by every text change, so they hold a value only while the box
     * shows the picked suggestion.
     */
    private String clickedAnnCategory = "";
    private String clickedCategoryId = "";
    private String clickedGoogleCategory = "";

    private CheckInSuggestionModel selectedSuggestionObj;

    /**
     * True from a suggestion pick until afterTextChanged, so the text change caused by the pick
     * doesn't query suggestions again.
     */
    private boolean isItemClicked = false;
    /**
     * The trimmed text of the last search, passed to the adapter as its filter text.
     */
    private String searchQuery = "";

    private SaveCheckinActivity activity;

    public ManageProductFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view  = inflater.inflate(R.layout.fragment_manage_product, container, false);
        initialization(view);
        activity = new SaveCheckinActivity();
        autoCompleteCategory.setOnItemClickListener(this);
        autoCompleteCategory.addTextChangedListener(this);
        btnSubmit.setOnClickListener(this);
        return view;

    }

    private void initialization(View view) {
        autoCompleteCategory = (AutoCompleteTextView) view.findViewById(R.id.auto_complete_checkin_category);
        wheel = (ProgressWheel) view.findViewById(R.id.checkin_progress_wheel);
        btnSubmit = (Button) view.findViewById(R.id.btn_get_product);
        recyclerviewManageProduct = (RecyclerView) view.findViewById(R.id.recyclerview_get_products);
        txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
    }


    /**
     * A new adapter is built for each reply. The threshold of 3 matches the
     * more-than-two-characters check in onTextChanged, and filtering with searchQuery right away
     * shows the drop-down without another keystroke.
     */
    private void setAutoCompleteAdapter(ArrayList<CheckInSuggestionModel> dataList) {

        autoCompleteAdapter = new CheckInAutoCompleteAdapter(getActivity(), dataList, searchQuery, activity);
        autoCompleteCategory.setAdapter(autoCompleteAdapter);
        autoCompleteCategory.setThreshold(3);
        autoCompleteAdapter.getFilter().filter(searchQuery);
    }

    //Set ProgressWheel visibility
    public void setWheelProgressVisibility(boolean status){

        // INVISIBLE rather than GONE keeps the wheel's space in the layout.
        if(status == true)
            wheel.setVisibility(View.VISIBLE);
        else
            wheel.setVisibility(View.INVISIBLE);
    }

    /**
     * Fetches category and product suggestions for the search text.
     */
    private void getCategorySuggestions(String categorySearchText) {
        setWheelProgressVisibility(true);
        HashMap<String, Object> mapDataForCheckin = new HashMap<>();
        // The search text is the only parameter of the request.
        mapDataForCheckin.put("searchtxt", categorySearchText);

        RetrofitModels.WebServices service = MyApp.retrofit.create(RetrofitModels.WebServices.class);
        Call<CheckInModel> call =
                service.getCheckInSuggestion(mapDataForCheckin);

        Timber.wtf("URl %s", call.request().url());
        call.enqueue(new Callback<CheckInModel>() {
            @Override
            public void onResponse(Call<CheckInModel> call, Response<CheckInModel> response) {
                setWheelProgressVisibility(false);
                // The reply can arrive after the screen has left its activity, which the toast and
                // the adapter need.
                if(getActivity()==null)
                    return;
                // A toast is shown only when the server answers an error or both lists are empty;
                // otherwise the old adapter stays in place until new data arrives.
                if(response.body() == null || (response.body().getCategories().isEmpty() && response.body().getProducts().isEmpty())){
                    Toast.makeText(getActivity(),"No results, Try something else",Toast.LENGTH_SHORT).show();
                } else {
                    //Set Auto complete adapter
                    composeSuggestionData(response.body().getProducts(), response.body().getCategories());
                }
            }

            @Override
            public void onFailure(Call<CheckInModel> call, Throwable t) {
                setWheelProgressVisibility(false);
                if(getActivity()!=null)
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Compose data and create single array for auto complete adapter !
     * this is like combination of category and products
     */
    private void composeSuggestionData(ArrayList<CheckInProductArrayModel> products, ArrayList<CheckInCategory> categories) {

        // Categories go first and products after them, so category suggestions head the drop-down.
        ArrayList<CheckInSuggestionModel> dataSuggestList = new ArrayList<>();

        if(!categories.isEmpty()){
            // Each category gives one entry labelled with its own name.
            for(CheckInCategory categorySuggest : categories){
                //Display name from the category
                //As we are trying to search for categories, category name we will show as labe
                dataSuggestList.add(new CheckInSuggestionModel(categorySuggest.getAnnCategory(),
                        categorySuggest.getAnnCategory(), categorySuggest.getId(), categorySuggest.getGoogleCategory()));
            }
        }

        if (!products.isEmpty()){
            //We will display special checkin labels
            for(CheckInProductArrayModel productSuggest : products){
                String annCategory = productSuggest.getAnnCategory();
                String googleCategory = productSuggest.getGoogleCategory();
                String categoryId = productSuggest.getId();
                // Each product gives one entry labelled with the product and its category,
                // carrying that category's name, id and Google category; e.g. a product Milk under
                // Dairy becomes Milk in Dairy, so picking it selects Dairy.
                for (CheckInProductModel product : productSuggest.getProducts()){
                    dataSuggestList.add(new CheckInSuggestionModel(product.getName() + " in " + annCategory,
                            annCategory, categoryId, googleCategory));
                }
            }
        }
        // Called even when only one of the lists has entries; the caller has already ruled out
        // both being empty.
        setAutoCompleteAdapter(dataSuggestList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the current adapter, which is the one built from the most recent
        // reply.
        selectedSuggestionObj = autoCompleteAdapter.getItem(position);
        // The flag is set before setText so the onTextChanged that setText triggers skips the
        // search.
        isItemClicked = true;
        // The clicked fields are assigned after this setText because the onTextChanged it fires
        // clears them; assigning them first would leave them empty.
        autoCompleteCategory.setText(selectedSuggestionObj.getSuggestionName());
        //Set our variable about category
        clickedAnnCategory = selectedSuggestionObj.getAnnCategory();
        clickedCategoryId = selectedSuggestionObj.getId();
        clickedGoogleCategory = selectedSuggestionObj.getGoogleCategory();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        //Make clicked category as empty
        clickedAnnCategory = "";
        clickedCategoryId = "";
        clickedGoogleCategory = "";

        //Check length as well as item click position
        if (!autoCompleteCategory.isPerformingCompletion() && !isItemClicked
                && !s.toString().isEmpty() && s.toString().trim().length() > 2) {
            //Assign search text to our variable
            searchQuery = s.toString().trim();
            //we should call for network call only when user wants to enter custom text
            getCategorySuggestions(searchQuery);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reset after each change so that only the one change caused by a pick is skipped.
        isItemClicked = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_product:
                getProducts();
                break;
        }
    }

    public void getProducts() {
        // Non-cancellable, so it stays until one of the callbacks dismisses it.
        progrsBar = new ProgressDialog(getActivity());
        progrsBar.setMessage("Loading products.. Please wait ");
        progrsBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progrsBar.setCancelable(false);
        progrsBar.setCanceledOnTouchOutside(false);
        progrsBar.setIndeterminate(true);
        progrsBar.show();

        arrayListProducts = new ArrayList<>();
        // Sends the box's text as the category, not clickedCategoryId; after a product pick that
        // text is the whole suggestion label.
        categoryText = autoCompleteCategory.getText().toString();

        HashMap<String, Object> params = new HashMap<>();
        params.put("category", categoryText);

        RetrofitModels.WebServices service = MyApp.retrofit.create(RetrofitModels.WebServices.class);

        Call<List<RetrofitModels.Product>> call =
                service.searchproduct(params);

        call.enqueue(new Callback<List<RetrofitModels.Product>>() {
            @Override
            public void onResponse(Call<List<RetrofitModels.Product>> call, Response<List<RetrofitModels.Product>> response) {
                progrsBar.dismiss();
                // The cast assumes the converter returns an ArrayList. An HTTP error gives a null
                // body, shown as no data.
                arrayListProducts = (ArrayList<RetrofitModels.Product>) response.body();
                Timber.wtf("size %s", response.body());
                // An empty list also shows the no-data label.
                if(response.body() == null || response.body().size() == 0){
                    txtNoData.setVisibility(View.VISIBLE);
                    recyclerviewManageProduct.setVisibility(View.GONE);
                }else{
                    txtNoData.setVisibility(View.GONE);
                    recyclerviewManageProduct.setVisibility(View.VISIBLE);
                    generateProductList(arrayListProducts);
                }
            }
            @Override
            public void onFailure(Call<List<RetrofitModels.Product>> call, Throwable t) {
                progrsBar.dismiss();
                Timber.wtf("Error : %s", t.toString() + "Url :" + call.request().url());
                // The toast needs the activity, which may be gone when the reply arrives.
                if(getActivity()!=null)
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Fills the product list with the manage product adapter.
     */
    private void generateProductList(ArrayList<RetrofitModels.Product> productList) {
        // A new adapter replaces the old one on every successful load.
        adapter = new ManageProductAdapter(getActivity(), productList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerviewManageProduct.setLayoutManager(layoutManager);
        recyclerviewManageProduct.setAdapter(adapter);
    }
}
