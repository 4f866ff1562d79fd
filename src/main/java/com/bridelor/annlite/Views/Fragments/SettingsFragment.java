/*
 * Shows the saved Home and Work addresses and a list of every other saved address, and opens
 * SettingMapFragment to set or add one. All address queries go through one Realm instance held by
 * the fragment. Before opening the map, the fragment sets MyApp.broadcastType to "Home", "Work" or
 * "Other". A local broadcast receiver, registered for those three actions, reads that shared field
 * rather than the intent to choose which part of the screen to reload. onDestroy unregisters the
 * receiver and closes Realm.
 */
package com.bridelor.annlite.Views.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelor.annlite.Adapters.SettingLocationAdapter;
import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.Address;
import com.bridelor.annlite.Views.Activities.MapActivity;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import timber.log.Timber;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    //  Linear layouts
    private LinearLayout linearHomeAddress, linearWorkAddress;

    //  Text views
    private TextView txtHomeAddressLine, txtWorkAddressLine, txtFragmentTitle;

    //  Recycler view
    private RecyclerView recycLocationList;

    //  Image view
    private ImageView imgBack;

    //  FloatingActionButton
    private FloatingActionButton btnAddLocation;

    private SettingLocationAdapter adapter;
    private Realm realm;
    private View toolbar;
    /**
     * Stays null until at least one address tagged neither Home nor Work exists; the receiver
     * relies on this to choose between building and refreshing the list.
     */
    ArrayList<Address> dataList;
    BroadcastReceiver receiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        // One Realm instance serves every query in this fragment for its whole life, also when the
        // view is rebuilt; onDestroy closes it.
        if(realm == null)
            realm = Realm.getDefaultInstance();
        // realm must be set before these calls, since each of them queries it.
        viewInitialisation(view);
        setHomeLocation();
        setWorkLocation();
        setLocationListAdapter();
        // Registered here, and unregistered in onDestroy.
        initializeReceiver();

        return view;
    }

    private void viewInitialisation(View view) {
        toolbar = view.findViewById(R.id.app_bar);
        setToolBar(toolbar);
        linearHomeAddress = (LinearLayout) view.findViewById(R.id.home_place_layout_container);
        linearWorkAddress = (LinearLayout) view.findViewById(R.id.work_place_layout_container);
        txtHomeAddressLine = (TextView) view.findViewById(R.id.home_address_line);
        txtWorkAddressLine = (TextView) view.findViewById(R.id.work_address_line);
        recycLocationList = (RecyclerView) view.findViewById(R.id.recyc_location_list);
        btnAddLocation = (FloatingActionButton) view.findViewById(R.id.btn_setting_add_location);
        linearHomeAddress.setOnClickListener(this);
        linearWorkAddress.setOnClickListener(this);
        btnAddLocation.setOnClickListener(this);
    }

    private void setToolBar(View toolbarView) {
        txtFragmentTitle = (TextView) toolbarView.findViewById(R.id.txt_fragment_name);
        imgBack = (ImageView) toolbarView.findViewById(R.id.img_back_arrow);
        txtFragmentTitle.setText("Settings");
        imgBack.setOnClickListener(this);
    }

    /**
     * Uses the first Address tagged "Home"; with none, a prompt text is shown instead.
     */
    private void setHomeLocation(){
        Address homeLocation = realm.where(Address.class).equalTo("locationTag", "Home").findFirst();
        if(homeLocation != null) {
            txtHomeAddressLine.setText(homeLocation.realmGet$address());
            Timber.wtf("Homeeee %s", homeLocation.realmGet$address());
        }
        else
            txtHomeAddressLine.setText("Set Home Location");
    }

    /**
     * Same as setHomeLocation, for the "Work" tag.
     */
    private void setWorkLocation(){
        Address workLocation = realm.where(Address.class).equalTo("locationTag", "Work").findFirst();
        if(workLocation != null) {
            txtWorkAddressLine.setText(workLocation.realmGet$address());
            Timber.wtf("workkkkkkkkk %s", workLocation.realmGet$address());
        }
        else
            txtWorkAddressLine.setText("Set Work Location");
    }

    /**
     * Every Address tagged neither Home nor Work, sorted by delivery_block_id ascending; the query
     * runs inside a transaction that writes nothing.
     */
    private RealmResults<Address> getAllSavedLocations(){
        realm.beginTransaction();
        RealmResults<Address> realmResults = realm.where(Address.class).notEqualTo("locationTag", "Home").notEqualTo("locationTag", "Work").findAllSorted("delivery_block_id");
        realm.commitTransaction();
        return  realmResults;
    }

    /**
     * Builds the list only when such an address exists; otherwise dataList and adapter stay null
     * and the RecyclerView shows nothing. The addresses are copied into dataList so the receiver
     * can clear and refill the same list.
     */
    private void setLocationListAdapter(){
        if(!getAllSavedLocations().isEmpty()) {
            dataList = new ArrayList<>();
            dataList.addAll(getAllSavedLocations());
            adapter = new SettingLocationAdapter(getActivity(), dataList);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recycLocationList.setLayoutManager(layoutManager);
            recycLocationList.setAdapter(adapter);
        }
    }

    /**
     * When the Home or Work address is saved, its text and coordinates are passed with isClicked
     * true. Otherwise isClicked is false, with an empty address and 0.0, 0.0. For example, a saved
     * Home at 12.5, 77.5 passes Lat 12.5 and Lng 77.5.
     */
    private void moveToSettingMapHomeWork(boolean isHome){

        Fragment fragment = new SettingMapFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("btnSkip", false);
        // Set before the map opens so that a broadcast coming back is routed to the Home or Work
        // row.
        MyApp.broadcastType = isHome?"Home":"Work";
        MapActivity.isSetAddressFirst = false;

        Address location;
        if(isHome) {
            location = realm.where(Address.class).equalTo("locationTag", "Home").findFirst();
            bundle.putString("LocationTag", "Home");
            bundle.putString("LocationType", "Home");
        }else {
            location = realm.where(Address.class).equalTo("locationTag", "Work").findFirst();
            bundle.putString("LocationTag", "Work");
            bundle.putString("LocationType", "Work");
        }

        if(location != null) {
            bundle.putBoolean("isClicked", true);
            bundle.putString("Addr", location.realmGet$address());
            bundle.putDouble("Lat", location.realmGet$latitude());
            bundle.putDouble("Lng", location.realmGet$longitude());
        }else {
            bundle.putBoolean("isClicked", false);
            bundle.putString("Addr", "");
            bundle.putDouble("Lat", 0.0);
            bundle.putDouble("Lng", 0.0);
        }
        bundle.putBoolean("dontrequest", true);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Using add rather than replace keeps this fragment and its receiver alive under the map,
        // and addToBackStack lets back return here.
        fragmentTransaction.add(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        // Setting arguments after add is allowed because the fragment is not attached until the
        // transaction runs after commit.
        fragment.setArguments(bundle);
        fragmentTransaction.commit();
    }

    /**
     * Opens the map to add a new address of the given type with no preset position. It sets
     * broadcastType to "Other" so the list is refreshed on return.
     */
    private void moveToSettingMapFragment(String type, boolean isClicked){
        MapActivity.isSetAddressFirst = false;
        Fragment fragment = new SettingMapFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("btnSkip", false);
        bundle.putBoolean("isClicked", isClicked);
        bundle.putString("LocationTag", "");
        bundle.putString("Addr", "");
        bundle.putDouble("Lat", 0.0);
        bundle.putDouble("Lng", 0.0);
        bundle.putString("LocationType", type);
        bundle.putBoolean("dontrequest", true);

        MyApp.broadcastType = "Other";

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragment.setArguments(bundle);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_back_arrow:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.home_place_layout_container:
                moveToSettingMapHomeWork(true);
                break;
            case R.id.work_place_layout_container:
                moveToSettingMapHomeWork(false);
                break;
            case R.id.btn_setting_add_location:
                moveToSettingMapFragment("Custom", false);
                break;
        }
    }

    private void initializeReceiver(){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent's action is not read; MyApp.broadcastType, set when the map was
                // opened, picks the part to reload.
                switch (MyApp.broadcastType){
                    case "Home":
                        setHomeLocation();
                        break;
                    case "Work":
                        setWorkLocation();
                        break;
                    case "Other":
                        // The list was never built when there were no saved locations at start
                        if(dataList == null) {
                            setLocationListAdapter();
                            break;
                        }
                        // Refilling the list the adapter already holds lets notifyDataSetChanged
                        // redraw it without a new adapter.
                        dataList.clear();
                        dataList.addAll(getAllSavedLocations());
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        // The same receiver is registered for three actions, so a single unregisterReceiver call
        // removes all three.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("Home"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("Work"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("Other"));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering needs a Context, taken from the activity while it is still attached.
        if(getActivity() != null && receiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        if(realm != null)
            realm.close();
    }
}
