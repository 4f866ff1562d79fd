/*
 * Shows a two-tab screen that lists the stored user's search history and order history, both
 * fetched from the server. The activity links a ViewPager to a TabLayout through
 * SectionsPagerAdapter, which creates one PlaceholderFragment per tab with section number 1 or 2.
 * Each fragment reads the user id from Realm and sends a request through the WebServices Retrofit
 * interface. Its response callback then switches between the list, the date filter and a
 * no-results message. Swipe-to-refresh reloads the full list, and the two date pickers fill text
 * fields that searchAnItem sends as a date-range query.
 */
package com.bridelor.annlite.Views.Activities;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridelor.annlite.Adapters.OrderHistoryAdapter;
import com.bridelor.annlite.Adapters.SearchHistoryAdapter;
import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.Miscellaneous.RetrofitModels.Order;
import com.bridelor.annlite.Miscellaneous.RetrofitModels.Orders;
import com.bridelor.annlite.Miscellaneous.RetrofitModels.Search;
import com.bridelor.annlite.Miscellaneous.RetrofitModels.Searches;
import com.bridelor.annlite.Miscellaneous.RetrofitModels.WebServices;
import com.bridelor.annlite.Miscellaneous.Util;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.User;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Hosts the tab pager and a custom toolbar whose back arrow goes through onBackPressed.
 */
public class SearchAndDeliveryHistoryActivity extends BridelorActivity implements View.OnClickListener {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    public TextView txtTitle;
    private View toolbar;
    private TextView txtFragmentTitle;
    private ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_delivery_history);
        // setContentView has to run first, or these findViewById lookups find no views.
        toolbar = findViewById(R.id.app_bar_search_and_delivery);
        setToolBar(toolbar);

        // A FragmentPagerAdapter keeps the fragments it creates in this manager, so getItem runs
        // only for a tab whose fragment is not already held.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager takes the tab labels from getPageTitle and keeps tab taps and page
        // swipes in step.
        tabLayout.setupWithViewPager(mViewPager);
        // The first colour is for tab text in the normal state and the second is for the selected
        // tab.
        tabLayout.setTabTextColors(Color.parseColor("#323232"), Color.parseColor("#ff3300"));
    }

    private void setToolBar(View toolbar) {
        txtFragmentTitle = (TextView) toolbar.findViewById(R.id.txt_fragment_name);
        // setPadding takes pixels, so this is 15 px above and below the title.
        txtFragmentTitle.setPadding(0, 15, 0, 15);
        txtFragmentTitle.setGravity(Gravity.CENTER);
        // The title is set once here, and nothing in this class changes it when the user moves to
        // the order tab.
        txtFragmentTitle.setText("Search");
        imgBack = (ImageView) toolbar.findViewById(R.id.img_back_arrow);
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is handled, and clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.img_back_arrow:
                onBackPressed();
                break;
        }
    }

    /**
     * One tab's page. sectionNumber 1 shows search history and 2 shows order history. Both modes
     * share every view field, and the show/hide helpers decide which containers are visible.
     */
    public static class PlaceholderFragment extends Fragment implements View.OnClickListener {
        private static final String ARG_SECTION_NUMBER = "section_number";
        private RecyclerView recySearchAndOrderHistory;
        private OrderHistoryAdapter adapter;
        private SwipeRefreshLayout swipeRefreshLayout;
        /**
         * Read from the arguments in onCreateView, and always 1 or 2 when the fragment comes from
         * SectionsPagerAdapter.
         */
        private int sectionNumber;
        private Realm realm;
        private String userId;
        private ImageView imageFrom, imageTo, imgSearch;
        private String fromDate, toDate;
        /**
         * Refilled with today's date each time a date picker opens, so each picker starts at
         * today.
         */
        private int mYear, mMonth, mDay;
        private TextView txtFromDate, txtToDate, txtNoOrders;

        private SearchHistoryAdapter searchHistoryAdapter;
        private ArrayList<Search> searchHistoryList;

        private LinearLayout lytFromDateToDate, lytDateContainer, lytContainerSearchHistory;
        private int position;
        /**
         * Built on the thread that creates the fragment, normally the main thread, so the delayed
         * reload it posts can touch views.
         */
        private Handler handler = new Handler();


        public PlaceholderFragment() {
        }

        /**
         * The section number goes into the arguments so that a fragment the system rebuilds
         * through the empty constructor still knows its tab.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_search_order_history, container, false);

            recySearchAndOrderHistory = (RecyclerView) rootView.findViewById(R.id.recy_search_order_history);
            txtNoOrders = (TextView) rootView.findViewById(R.id.txt_no_orders);
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            lytFromDateToDate = (LinearLayout) rootView.findViewById(R.id.container_history);
            lytDateContainer = (LinearLayout) rootView.findViewById(R.id.lyt_date_container);
            lytContainerSearchHistory = (LinearLayout) rootView.findViewById(R.id.lyt_container_search_history);
            txtFromDate = (TextView) rootView.findViewById(R.id.txt_from_date);
            txtToDate = (TextView) rootView.findViewById(R.id.txt_to_date);
            imageFrom = (ImageView) rootView.findViewById(R.id.date_from);
            imageTo = (ImageView) rootView.findViewById(R.id.date_to);
            imgSearch = (ImageView) rootView.findViewById(R.id.img_search);

            // getArguments is set only for fragments built by newInstance, and the pager always
            // builds them that way.
            sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            // The first load starts before the click listeners are attached. Its Retrofit
            // callbacks arrive later, so every view found above is already in place.
            getDataFromServer();
            imageFrom.setOnClickListener(this);
            imageTo.setOnClickListener(this);
            txtFromDate.setOnClickListener(this);
            txtToDate.setOnClickListener(this);
            imgSearch.setOnClickListener(this);

            // The refresh waits one second before reloading; onDestroyView cancels a reload still
            // waiting.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeRefreshLayout.setRefreshing(true);
                    Log.d("Swipe", "Refreshing Number");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getDataFromServer();
                        }
                    }, 1000);
                }
            });
            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light);

            return rootView;
        }

        @Override
        public void onDestroyView() {
            // Passing null removes every pending runnable and message on this handler, including a
            // posted reload.
            handler.removeCallbacksAndMessages(null);
            super.onDestroyView();
        }

        /**
         * Reloads the full unfiltered history for this tab and clears any entered dates first.
         */
        private void getDataFromServer() {
            // Looks up the first stored User, or uses the fixed id "10" when there is none. Only
            // the id string is kept once the Realm is closed.
            realm = Realm.getDefaultInstance();
            User u = realm.where(User.class).findFirst();
            userId = u == null ? "10" : u.id;
            realm.close();
            // Any other section number loads nothing.
            if (sectionNumber == 1) {
                clearTextAndError();
                getSearchHistory(null, null, true);
            } else if (sectionNumber == 2) {
                clearTextAndError();
                getOrderHistoryList(null, null, true);
            }
        }


        /**
         * Requests search history. A reload calls it with null dates and getAll true. searchAnItem
         * calls it with the two fields' text and false. Every callback path turns the refresh
         * spinner off.
         */
        private void getSearchHistory(final String fromDate, final String toDate, boolean getall) {
            swipeRefreshLayout.setRefreshing(true);
            // The user lookup is repeated because searchAnItem calls this method directly, without
            // going through getDataFromServer.
            realm = Realm.getDefaultInstance();
            User u = realm.where(User.class).findFirst();
            userId = u == null ? "10" : u.id;
            realm.close();

            WebServices service = MyApp.retrofit.create(WebServices.class);
            HashMap<String, Object> searchHistory = new HashMap<>();
            searchHistory.put("user_id", userId);
            searchHistory.put("fromDate", fromDate);
            searchHistory.put("toDate", toDate);
            // HashMap accepts null values, so the fromDate and toDate keys are in the map even on
            // a full reload.
            searchHistory.put("getAll", getall);

            Call<Searches> call = service.getSearchHistory(searchHistory);
            // enqueue returns at once. The callbacks run later on the Android main thread, which
            // is why they can update views directly.
            call.enqueue(new Callback<Searches>() {
                @Override
                public void onResponse(Call<Searches> call, Response<Searches> response) {
                    Timber.wtf("Size %s", "" + call.request().url().toString());
                    // Retrofit gives a null body for a non-success response, so this branch covers
                    // server errors as well as empty replies.
                    if (response.body() == null) {
                        swipeRefreshLayout.setRefreshing(false);
                        // getActivity is null once the fragment is detached, and the toast is
                        // skipped in that case.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "An error occurred", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Searches keeps its items in a field named orders, and it is passed to
                    // generateSearchList as an ArrayList<Search>.
                    Timber.wtf("Size of array %s", response.body().orders.size());
                    swipeRefreshLayout.setRefreshing(false);
                    // An empty list hides the list and the filter and shows the message in
                    // txtNoOrders instead.
                    if (response.body().orders.size() == 0) {
                        hideListSearch();
                        txtNoOrders.setText("No Search History Found.!");
                    } else {
                        showListSearch();
                        generateSearchList(response.body().orders);
                    }
                }

                @Override
                public void onFailure(Call<Searches> call, Throwable t) {
                    swipeRefreshLayout.setRefreshing(false);
                    Timber.wtf("Error : %s", t.toString() + "Url :" + call.request().url());
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            });

        }

        private void generateSearchList(ArrayList<Search> searchList) {
            swipeRefreshLayout.setRefreshing(true);
            // Each load builds a new adapter and layout manager, so the old list is replaced
            // rather than updated.
            searchHistoryAdapter = new SearchHistoryAdapter(getActivity(), searchList);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recySearchAndOrderHistory.setLayoutManager(layoutManager);
            recySearchAndOrderHistory.setAdapter(searchHistoryAdapter);
            swipeRefreshLayout.setRefreshing(false);
        }

        /**
         * Only full reloads call this, so the date fields are empty whenever an unfiltered list is
         * shown. searchAnItem keeps the dates and clears only the errors.
         */
        private void clearTextAndError() {
            txtFromDate.setText("");
            txtToDate.setText("");
            txtFromDate.setError(null);
            txtToDate.setError(null);
        }

        private void getOrderHistoryList(String fromDate, String toDate, boolean getall) {
            swipeRefreshLayout.setRefreshing(true);
            realm = Realm.getDefaultInstance();
            User u = realm.where(User.class).findFirst();
            userId = u == null ? "10" : u.id;
            realm.close();

            WebServices service = MyApp.retrofit.create(WebServices.class);
            HashMap<String, Object> orderHistory = new HashMap<>();
            orderHistory.put("user_Id", userId);
            orderHistory.put("fromDate", fromDate);
            orderHistory.put("toDate", toDate);
            orderHistory.put("getAll", getall);
            final Call<Orders> call = service.uploadGetOrderHistory(orderHistory);
            call.enqueue(new Callback<Orders>() {
                @Override
                public void onResponse(Call<Orders> call, Response<Orders> response) {
                    Timber.wtf("Size %s", "" + call.request().url().toString());
                    // Here the spinner stops before the null check, while getSearchHistory stops
                    // it in each branch separately.
                    swipeRefreshLayout.setRefreshing(false);
                    if (response.body() == null) {
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "An error occurred", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // With no orders the filter containers are hidden as well. They come back only
                    // when a later load finds orders and showListOrder runs.
                    if (response.body().getGetOrderHistory().size() == 0) {
                        lytFromDateToDate.setVisibility(View.GONE);
                        hideListOrder();
                        txtNoOrders.setText("No Orders Found.!");
                    } else {
                        lytFromDateToDate.setVisibility(View.VISIBLE);
                        generateOrderHistoryList(response.body().getGetOrderHistory());
                    }
                }

                @Override
                public void onFailure(Call<Orders> call, Throwable t) {
                    swipeRefreshLayout.setRefreshing(false);
                    Timber.wtf("Error : %s", t.toString() + "Url :" + call.request().url());
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            });

        }

        /**
         * showListOrder runs before the adapter is set, so the list and filter are visible and the
         * search-history container is hidden.
         */
        private void generateOrderHistoryList(ArrayList<Order> orderHistoryList) {
            showListOrder();
            adapter = new OrderHistoryAdapter(orderHistoryList, getActivity());
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recySearchAndOrderHistory.setLayoutManager(layoutManager);
            recySearchAndOrderHistory.setAdapter(adapter);
            swipeRefreshLayout.setRefreshing(false);
        }

        /**
         * Leaves lytFromDateToDate alone, because its one caller hides that view itself.
         */
        public void hideListOrder() {
            lytDateContainer.setVisibility(View.GONE);
            recySearchAndOrderHistory.setVisibility(View.GONE);
            txtNoOrders.setVisibility(View.VISIBLE);
        }

        /**
         * Unlike hideListOrder, this also hides lytFromDateToDate.
         */
        public void hideListSearch() {
            lytFromDateToDate.setVisibility(View.GONE);
            lytDateContainer.setVisibility(View.GONE);
            recySearchAndOrderHistory.setVisibility(View.GONE);
            txtNoOrders.setVisibility(View.VISIBLE);
        }

        private void showListOrder() {
            lytFromDateToDate.setVisibility(View.VISIBLE);
            lytDateContainer.setVisibility(View.VISIBLE);
            recySearchAndOrderHistory.setVisibility(View.VISIBLE);
            txtNoOrders.setVisibility(View.GONE);
            lytContainerSearchHistory.setVisibility(View.GONE);
        }

        /**
         * Search mode shows lytContainerSearchHistory and hides lytFromDateToDate, the reverse of
         * showListOrder. lytDateContainer and the list are visible in both modes.
         */
        private void showListSearch() {
            lytFromDateToDate.setVisibility(View.GONE);
            lytContainerSearchHistory.setVisibility(View.VISIBLE);
            lytDateContainer.setVisibility(View.VISIBLE);
            recySearchAndOrderHistory.setVisibility(View.VISIBLE);
            txtNoOrders.setVisibility(View.GONE);
        }

        /**
         * Opens a picker set to today. DatePicker months count from zero, hence the +1: choosing
         * the fifth of March writes 5-3- and then the year, with no zero padding.
         */
        private void fromDate() {
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            txtFromDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }

        /**
         * Works like fromDate but writes into txtToDate. Nothing compares it with the from date.
         */
        private void toDate() {
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            txtToDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();

        }

        private void searchAnItem() {
            // Whatever text the fields hold is sent as it is: the day-month-year form the pickers
            // write, or empty when the user has picked nothing.
            fromDate = txtFromDate.getText().toString();
            toDate = txtToDate.getText().toString();
            txtToDate.setError(null);
            txtFromDate.setError(null);

            // The order search runs only on the order tab (section 2) when both dates are filled.
            if (Util.nonEmptyText(txtFromDate, txtToDate) && sectionNumber == 2) {
                // getAll is false here, unlike in the full reload.
                getOrderHistoryList(fromDate, toDate, false);
            } else {
                // Handles every other case: the search tab whatever the fields hold, and the order
                // tab when either date is blank.
                getSearchHistory(fromDate, toDate, false);
            }
        }

        @Override
        public void onClick(View view) {
            // The calendar icons and the date text fields open the same pickers, so the user can
            // tap either one.
            switch (view.getId()) {
                case R.id.date_from:
                    fromDate();
                    break;
                case R.id.date_to:
                    toDate();
                    break;
                case R.id.img_search:
                    searchAnItem();
                    break;
                case R.id.txt_from_date:
                    fromDate();
                    break;
                case R.id.txt_to_date:
                    toDate();
                    break;
            }
        }
    }

    /**
     * Maps pager pages 0 and 1 to the history fragments and their tab titles.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Adding 1 turns the zero-based page index into the section number 1 or 2 that
            // PlaceholderFragment checks.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Has to match the cases in getPageTitle and the section numbers the fragment handles.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Search History";
                case 1:
                    return "Order History";
            }
            // Positions outside the two tabs have no title.
            return null;
        }
    }
}
