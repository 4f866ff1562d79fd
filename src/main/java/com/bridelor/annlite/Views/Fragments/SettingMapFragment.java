/*
 * Lets the user pick a location by panning a Google map, name it, optionally attach an apartment,
 * and save it to a server and to the locally stored Realm user. onMapReady installs the camera
 * listeners. Unless the arguments carry a clicked location, it then runs a settings check, a
 * permission check and one fused location fix to centre the camera. Each time the camera settles,
 * its target becomes clat/clng and is reverse-geocoded into address; a place search panel can also
 * set both. Tapping selectlyt fetches apartments near clat/clng, then showDialog collects the
 * details and sendApartmentDetails posts them and, on success, stores the address.
 */
package com.bridelor.annlite.Views.Fragments;

import android.animation.Animator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.bridelor.annlite.Adapters.ApartmentSpinnerAdapter;
import com.bridelor.annlite.Adapters.MapSettingAdapter;
import com.bridelor.annlite.Miscellaneous.DashedLine;
import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.Miscellaneous.RetrofitModels;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.User;
import com.bridelor.annlite.Views.Activities.MapActivity;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The fragment is itself the map-ready callback, the fused location listener, the permission
 * callback and the apartment spinner's selection listener, so each of those results comes back to
 * its methods.
 */
public class SettingMapFragment extends Fragment implements OnMapReadyCallback, LocationListener,
        EasyPermissions.PermissionCallbacks, AdapterView.OnItemSelectedListener {

    public static boolean isCheck = false;
    UserProfileFragment userProfileFragment;
    GoogleMap googleMap;
    private ImageView imgBackArrow;
    private TextView txtFragmentTitle;
    LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient;
    final int LOCATION_PERMISSION = 42;
    /**
     * Passed with the hosting activity to startResolutionForResult, so the result of the location
     * settings dialog arrives at that activity under this code.
     */
    public static final int locaReq = 43;
    EditText edtAddress, edtLocationTag;
    private RadioButton rbYes, rbNo;
    private ImageView imgCancel;
    Dialog dialog;
    final int Radius = 6371;
    private Realm realm;
    String userId;
    Spinner spinnerApartments;
    ApartmentSpinnerAdapter adapter;
    ProgressDialog progrsBar;
    String address;
    /**
     * Replaced by each apartment response, with a placeholder inserted at index 0; it backs the
     * spinner built in setSpinner.
     */
    ArrayList<RetrofitModels.Apartment> apartmentsList;
    private String strLocationType;
    /**
     * aname and block_id mirror the spinner's current item and are written by onItemSelected; the
     * submit handler sends them only when a real apartment (position above 0) is chosen.
     */
    String aname;
    String block_id;
    boolean isSkipEnabled = true;
    Button btnSkip;

    EditText edt;
    RecyclerView place_rec;
    MapSettingAdapter adap;
    /**
     * Duration in milliseconds of every toolbar, select bar and address slide run by the camera
     * listeners.
     */
    final int animDuration = 350;
    /**
     * Shared by every alpha animation on placesLyt; its start and end callbacks, not the alpha
     * target, decide whether the panel ends up shown or hidden.
     */
    Animator.AnimatorListener placesAnimListener;
    RelativeLayout placesLyt;
    TextView txtAddress;
    Bundle bundle;
    LinearLayout lytAddress;
    /**
     * Read from the "dontrequest" argument and set once a prompt has been shown; while true,
     * neither the location settings resolution nor the permission request is shown, and the search
     * panel is opened instead.
     */
    boolean dontRequestLoca;
    /**
     * Filled from the "LocationTag" argument only when "isClicked" is set.
     */
    private String strLocationTag = "";

    RelativeLayout selectlyt;
    /**
     * The geometry fields below are captured on the first camera move. toolHeight staying 0 also
     * tells onCameraIdle that no camera move has started yet.
     */
    int toolHeight, selectHeight;
    float selectY, toolY;
    LinearLayout forcentering;
    float forcenterY;
    int forcenterHeight;
    CardView card;
    int cardHeight;
    TextView nearDot;

    float addrX, addrY;
    int addrHeight;

    /**
     * Coordinates to save: set by the first location fix and then by each settled camera target,
     * and sent with both the apartment lookup and the save request.
     */
    double clat, clng;
    /**
     * Location passed in the arguments when "isClicked" is set; onCameraIdle moves the camera
     * there on the first idle.
     */
    private double clickedLat, clickedLng;
    private View toolbar;
    DashedLine line;
    ImageView triangle, pushpin;


    @Override
    public void onLocationChanged(Location location) {
        // Updates are removed on the first fix, so the device location centres the camera only
        // once and later panning is not overridden.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        // Zoom 17; the animation fires the camera listeners, and the idle callback then sets
        // clat/clng again from the settled target.
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17);
        googleMap.animateCamera(cameraUpdate);
        clat = location.getLatitude();
        clng = location.getLongitude();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_setting_map, container, false);


        // Must run before the arguments are read below, because they set btnSkip's visibility and
        // btnSkip is looked up here.
        viewInitialisation(view);
        userProfileFragment = new UserProfileFragment();
        apartmentsList = new ArrayList<>();
        setUserId();

        // The host must be MapActivity; its client is shared with the places adapter, the settings
        // check, the location updates and the place lookup.
        mGoogleApiClient = ((MapActivity) getActivity()).mGoogleApiClient;


        // Builds mLocationRequest, which checkLocaOn and getLocaPerm need after the map becomes
        // ready.
        initLocReq();
        // Traces: a panel that is INVISIBLE becomes VISIBLE at start with the search box shown,
        // and fromInVis keeps it visible at the end. A panel that is already VISIBLE hides the
        // search box at start and becomes INVISIBLE at the end. So the same alpha-1 animation
        // opens a hidden panel and closes an open one.
        placesAnimListener = new Animator.AnimatorListener() {
            boolean fromInVis;

            @Override
            public void onAnimationStart(Animator animation) {
                if (placesLyt.getVisibility() == View.INVISIBLE) {
                    fromInVis = true;
                    placesLyt.setVisibility(View.VISIBLE);
                    edt.setVisibility(View.VISIBLE);
                } else
                    edt.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (fromInVis) {
                    fromInVis = false;
                } else {
                    if (placesLyt.getVisibility() == View.VISIBLE)
                        placesLyt.setVisibility(View.INVISIBLE);
                    else
                        fromInVis = false;

                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        txtAddress = (TextView) view.findViewById(R.id.txt_address);
        placesLyt = (RelativeLayout) view.findViewById(R.id.places_lyt);
        selectlyt = (RelativeLayout) view.findViewById(R.id.selectlyt);
        edt = (EditText) view.findViewById(R.id.txt_edt);
        place_rec = (RecyclerView) view.findViewById(R.id.place_rec);

        place_rec.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter receives the shared API client and this fragment.
        adap = new MapSettingAdapter(getActivity(), mGoogleApiClient, this);
        place_rec.setAdapter(adap);

        bundle = getArguments();

        // Arguments hold "LocationType", "btnSkip", "isClicked" with "LocationTag", "Lat" and
        // "Lng", "dontrequest" and "skipTrue"; with no arguments none of this runs.
        if (bundle != null) {
            strLocationType = bundle.getString("LocationType");
            Timber.wtf("Locationtype %s", strLocationType + "");
            if (bundle.getBoolean("btnSkip"))
                btnSkip.setVisibility(View.VISIBLE);
            else
                btnSkip.setVisibility(View.GONE);
            if (bundle.getBoolean("isClicked")) {
                strLocationTag = bundle.getString("LocationTag");
                clickedLat = bundle.getDouble("Lat");
                clickedLng = bundle.getDouble("Lng");
            }
            // When set, the panel is made visible before the animation starts, so the listener
            // treats it as open and hides it when the animation ends.
            dontRequestLoca = bundle.getBoolean("dontrequest");
            if (dontRequestLoca)
                placesLyt.setVisibility(View.VISIBLE);
            // The animation is started with alpha 1 and placesAnimListener. If the panel was
            // INVISIBLE, onAnimationStart makes it visible.
            placesLyt.animate().alpha(1f).setDuration(400).setListener(placesAnimListener);

        }

        // Tapping the address runs the shared animation, which toggles the search panel as traced
        // in placesAnimListener.
        txtAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                placesLyt.animate().alpha(1f).setDuration(400).setListener(placesAnimListener);

            }
        });


        // The apartment dialog is shown only after the apartment request returns successfully, not
        // on the tap itself.
        selectlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getApartments();
            }
        });

        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit re-filters the place suggestions with the whole current text.
                adap.getFilter().filter(edt.getText().toString());
            }
        });
        // The map is declared inside this fragment's layout, so it is found through the child
        // fragment manager; onMapReady runs later, asynchronously.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Applied after the "btnSkip" flag, so it wins: "true" hides the button, and any other
        // non-null value shows it.
        if (bundle != null && bundle.getString("skipTrue") != null)
            if (bundle.getString("skipTrue").equals("true"))
                btnSkip.setVisibility(View.GONE);
            else
                btnSkip.setVisibility(View.VISIBLE);

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping opens a new MapActivity with askLoca false instead of saving a
                // location.
                Intent intent = new Intent(getActivity(), MapActivity.class);
                intent.putExtra("askLoca", false);
                getActivity().startActivity(intent);
            }
        });

        return view;
    }


    /**
     * Builds the address dialog from its own views; the local lytAddress, rbYes, rbNo, imgCancel
     * and edtAddress shadow the fields of the same names. Only edtLocationTag is stored in the
     * field, because setLocationEditText writes to it.
     */
    void showDialog() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_get_address);
        dialog.setTitle("Set home address");

        final LinearLayout lytAddress = (LinearLayout) dialog.findViewById(R.id.lyt_container_apartment);
        final Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner_apartments);
        ImageView imgCancel = (ImageView) dialog.findViewById(R.id.img_cancel);
        final RadioButton rbYes = (RadioButton) dialog.findViewById(R.id.rb_yes);
        RadioButton rbNo = (RadioButton) dialog.findViewById(R.id.rb_no);
        // The dialog starts on "No" with the apartment section hidden; the radio buttons below
        // only toggle that section.
        rbNo.setChecked(true);
        lytAddress.setVisibility(View.GONE);
        edtLocationTag = (EditText) dialog.findViewById(R.id.edt_location_tag);

        final EditText edtAddress = (EditText) dialog.findViewById(R.id.edt_address);

        final EditText edtBlock = (EditText) dialog.findViewById(R.id.edt_block);
        final EditText edtHouse = (EditText) dialog.findViewById(R.id.edt_flat_no);

        // "Home" and "Work" fix the tag text and lock editing; any other type leaves an empty,
        // editable tag.
        if (strLocationType.equals("Home")) {
            setLocationEditText("Home", false);
        } else if (strLocationType.equals("Work")) {
            setLocationEditText("Work", false);
        } else {
            setLocationEditText("", true);
        }
        // Prefilled with the last geocoded or place address, which the user may edit before
        // submitting.
        edtAddress.setText(address);

        setSpinner(spinner);
        spinner.setOnItemSelectedListener(this);
        // Selecting the disabled placeholder makes onItemSelected set aname to "Select Apartment",
        // which is why the submit handler checks the position.
        spinner.setSelection(0);

        dialog.findViewById(R.id.submitLoca).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edited text replaces the field, because sendApartmentDetails reads address
                // rather than taking it as a parameter.
                address = edtAddress.getText().toString();
                // Block and flat number are joined with a space. For example, "B" and "12" become
                // "B 12", and two empty fields become " ". Apartment name and block id are sent
                // empty unless "Yes" is checked and an apartment, not the placeholder, is chosen.
                boolean inApartment = rbYes.isChecked() && spinner.getSelectedItemPosition() > 0;
                sendApartmentDetails(edtLocationTag.getText().toString().trim(), inApartment ? aname : "", edtBlock.getText().toString() + " " + edtHouse.getText().toString(), inApartment ? block_id : "");

            }
        });

        rbNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lytAddress.setVisibility(View.GONE);

            }
        });
        rbYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lytAddress.setVisibility(View.VISIBLE);

            }
        });


        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling dismisses the dialog without sending anything.
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    private void setLocationEditText(String textToSet, boolean isEditEnabled) {
        edtLocationTag.setText(textToSet);
        edtLocationTag.setEnabled(isEditEnabled);
    }

    /**
     * Reverse-geocodes off the main thread and shows the result in txtAddress, keeping a copy in
     * address.
     */
    void getAddress(final double lat, final double lng) {


        new AsyncTask<Void, Void, String>() {
            // Taken on the main thread when the lookup starts, as the fragment may be detached by
            // the time doInBackground runs.
            final Context context = getActivity();

            @Override
            protected String doInBackground(Void... params) {
                android.location.Geocoder geocoder;
                List<Address> addresses = null;
                geocoder = new Geocoder(context, Locale.getDefault());

                try {
                    // Asks for at most one match; an IOException leaves addresses null, so the
                    // method returns "".
                    addresses = geocoder.getFromLocation(lat, lng, 1); // Here 1 represent max location result to returned

                    if (addresses == null || addresses.size() == 0) {
                        return "";
                    } else {
                        Timber.wtf("address is %s", addresses.get(0).toString());

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                String address = "";

                // All lines of the first match are joined, each followed by a space: "12 Main St"
                // and "Springfield" become "12 Main St Springfield ". A match with no lines gives
                // "".
                if (addresses != null && addresses.size() != 0)

                    for (int num = 0; num <= addresses.get(0).getMaxAddressLineIndex(); num++) {
                        address += addresses.get(0).getAddressLine(num) + " ";
                    }
                return address;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // While txtAddress shows "Getting address", a new camera move has started since
                // this lookup, so the stale result is dropped and the next idle lookup fills the
                // text instead.
                if (!txtAddress.getText().toString().equals("Getting address")) {
                    txtAddress.setText(s);
                    address = s;

                }


            }
        }.execute();

    }

    /**
     * Move-start slides the toolbar and select bar out and centres the address in the card; idle
     * slides them back and geocodes the new target.
     */
    void setCameraListener() {
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {

                // Captured once, while the views are still at their laid-out positions, so that
                // later slides always return to those positions.
                if (toolHeight == 0) {
                    toolHeight = toolbar.getHeight();
                    selectHeight = selectlyt.getHeight();
                    toolY = toolbar.getY();
                    selectY = selectlyt.getY();
                    cardHeight = card.getHeight();
                    forcenterY = forcentering.getY();
                    forcenterHeight = forcentering.getHeight();
                    addrHeight = txtAddress.getHeight();
                    addrY = txtAddress.getY();
                    addrX = txtAddress.getX();
                }
                // Any running animation is cleared first so that the new slides start from where
                // the views currently are.
                clearAndCancelAnim(toolbar, selectlyt, forcentering, txtAddress);
                toolbar.animate().y(toolY - toolHeight).setDuration(animDuration);
                selectlyt.animate().y(selectY + selectHeight).setDuration(animDuration);
                // Centres vertically inside the card using integer division: cardHeight 200 and
                // forcenterHeight 40 give y = 100 - 20 = 80.
                forcentering.animate().y(cardHeight / 2 - forcenterHeight / 2).setDuration(animDuration);
                txtAddress.animate().y(cardHeight / 2 - addrHeight / 2).x(addrX + 12 * MyApp.multiplier).setDuration(animDuration);
                nearDot.setVisibility(View.INVISIBLE);
                txtAddress.setText("Getting address");
                txtAddress.setTextColor(Color.parseColor("#aaaaaa"));


            }
        });

        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                // No move has started yet, so this is the first idle after the map loaded; only
                // then is a location passed as an argument applied.
                if (toolHeight == 0) {
                    if (bundle.getBoolean("isClicked")) {
                        setClickedMarker(strLocationTag, clickedLng, clickedLat);
                        getAddress(clickedLat, clickedLng);
                    }
                } else {
                    // Reverses the move-start slides back to the captured positions and restores
                    // the address colour before the lookup.
                    clearAndCancelAnim(toolbar, selectlyt, forcentering, txtAddress);
                    toolbar.animate().y(toolY).setDuration(animDuration);
                    selectlyt.animate().y(selectY).setDuration(animDuration);
                    forcentering.animate().y(forcenterY).setDuration(animDuration);
                    txtAddress.animate().y(addrY).x(addrX).setDuration(animDuration);
                    nearDot.setVisibility(View.VISIBLE);
                    txtAddress.setText("Pin location");
                    txtAddress.setTextColor(Color.parseColor("#000000"));


                    clat = googleMap.getCameraPosition().target.latitude;
                    clng = googleMap.getCameraPosition().target.longitude;
                    // Every target but the default (0,0) camera before the first fix is looked up.
                    if(clat!=0 || clng!=0)
                    getAddress(clat, clng);

                }
            }
        });
    }

    /**
     * Cancels and detaches any view Animation on each view before new property animations are
     * started on it.
     */
    void clearAndCancelAnim(View... v) {
        for (View vi : v) {
            if (vi.getAnimation() != null) {
                vi.getAnimation().cancel();
            }
            vi.clearAnimation();
        }
    }

    private void viewInitialisation(View view) {
        imgCancel = (ImageView) view.findViewById(R.id.img_cancel);
        rbYes = (RadioButton) view.findViewById(R.id.rb_yes);
        rbNo = (RadioButton) view.findViewById(R.id.rb_no);
        btnSkip = (Button) view.findViewById(R.id.btn_skip);

        toolbar = view.findViewById(R.id.app_bar);
        pushpin = (ImageView) view.findViewById(R.id.pushpin);
        triangle = (ImageView) view.findViewById(R.id.triangle);

        line = (DashedLine) view.findViewById(R.id.line);

        card = (CardView) view.findViewById(R.id.card_address);

        setToolBar(toolbar);


        forcentering = (LinearLayout) view.findViewById(R.id.forcentering);
        nearDot = (TextView) view.findViewById(R.id.neardot);

        // A tag longer than one character hides the dashed line; otherwise it is sized once the
        // map has had time to load.
        if(strLocationTag.length()>1) {
            line.setVisibility(View.INVISIBLE);
        }else {

            // This waits 1000 ms so the map has usually called onMapReady and the views have been
            // measured. If the map is not ready yet or the fragment has gone, the line stays hidden.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (googleMap == null || getActivity() == null)
                        return;
                    Projection proj = googleMap.getProjection();
                    Point p = proj.toScreenLocation(googleMap.getCameraPosition().target);
                    // The pin's bottom edge is placed on the camera target's screen point, and the
                    // line fills the gap between the card's bottom and the pin's top, less 20 ×
                    // multiplier. For example, p.y 900, pin height 100, card y 50 and card height
                    // 200 with multiplier 1 give pin y 800 and line height 800 - 250 - 20 = 530.
                    pushpin.setY(p.y - pushpin.getHeight());
                    line.height = (int) ((p.y - pushpin.getHeight()) - card.getY() - card.getHeight() - 20 * MyApp.multiplier);
                    line.requestLayout();
                    line.setVisibility(View.VISIBLE);

                }
            }, 1000);
        }

    }

    private void setToolBar(View view) {
        txtFragmentTitle = (TextView) view.findViewById(R.id.txt_fragment_name);
        imgBackArrow = (ImageView) view.findViewById(R.id.img_back_arrow);
        imgBackArrow.setVisibility(View.GONE);
        txtFragmentTitle.setText("Select your location");
        // The padding is in raw pixels: 16 above and 16 below the title.
        txtFragmentTitle.setPadding(0,16,0,16);


    }

    private void setUserId() {
        // The default Realm stays open until onDestroy, because sendApartmentDetails uses the same
        // instance to add the address; the first stored User supplies userId.
        realm = Realm.getDefaultInstance();
        User user = realm.where(User.class).findFirst();
        userId = user.realmGet$id();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Listeners are installed before any camera movement, so the first fix or clicked location
        // is handled by the idle callback.
        setCameraListener();

        // With a clicked location, the device location is never requested; onCameraIdle moves the
        // camera to that location instead.
        if (!bundle.getBoolean("isClicked")) {
            checkLocaOn();
        }

    }

    /**
     * Parameters are ordered longitude before latitude; the camera moves to that point at zoom 17.
     */
    private void setClickedMarker(String strLocationTag, double clickedLng, double clickedLat) {

        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(clickedLat, clickedLng), 17);
        googleMap.animateCamera(cameraUpdate);


    }

    /**
     * Checks whether device settings satisfy mLocationRequest. On SUCCESS it continues to the
     * permission step. On RESOLUTION_REQUIRED it shows the system dialog once, then opens the
     * search panel on later calls. Any other status code does nothing.
     */
    public void checkLocaOn() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                com.google.android.gms.common.api.Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS://location is turned on so call function getLocaPerm(to get permissions)
                        getLocaPerm();
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            if (!dontRequestLoca) {
                                status.startResolutionForResult(getActivity(), locaReq);
                                dontRequestLoca = true;
                            } else
                                placesLyt.animate().alpha(1f).setDuration(400).setListener(placesAnimListener);

                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;

                }

            }
        });
    }

    //set location request parameters
    void initLocReq() {
        // Updates every 10 s, at most every 5 s, at high accuracy; the settings check is built
        // from this request, so the device must allow high-accuracy location.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial leads to the dialog that opens app settings; an ordinary denial
        // does nothing, so the user can still pick a place by panning or searching.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {

            final AppSettingsDialog sdialog = new AppSettingsDialog
                    .Builder(this)
                    .setTitle("Ann needs these permissions !!!")
                    .setPositiveButton("Settings")
                    .setNegativeButton("Nope", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setRequestCode(LOCATION_PERMISSION)
                    .setRationale("please enable the permissions")
                    .build();
            sdialog.show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call the permission callbacks and rerun the
        // @AfterPermissionGranted method for code 42.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    //Get permissions

    @AfterPermissionGranted(LOCATION_PERMISSION)
    private void getLocaPerm() {
        String[] perms = {android.Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            // Equal top and bottom padding of 300 px leaves the centre of the padded area at the
            // map's vertical centre, where the pin sits: (300 + (H - 300)) / 2 = H / 2.
            googleMap.setMyLocationEnabled(true);
            googleMap.setPadding(0, 300, 0, 300);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
                    this);

        } else  // Ask for the location permission
        {
            // The permission prompt is shown at most once per fragment; after that, a missing
            // permission leaves the camera where it is.
            if (!dontRequestLoca) {
                EasyPermissions.requestPermissions(this, "Ann needs to use your location", LOCATION_PERMISSION, perms);
                dontRequestLoca = true;
            }
        }
    }


    public void getPlaceById(String id) {
        // Fading the open panel to alpha 0 still runs through placesAnimListener, which sets it
        // INVISIBLE when the animation ends.
        placesLyt.animate().alpha(0f).setDuration(400).setListener(placesAnimListener);


        final GoogleApiClient apiClient = mGoogleApiClient;
        PendingResult<PlaceBuffer> result = Places.GeoDataApi.getPlaceById(apiClient, id);
        result.setResultCallback(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(PlaceBuffer places) {
                // A failed or empty lookup leaves the text and camera unchanged. A success moves
                // the camera, and the camera listeners then geocode the settled target, replacing
                // this address.
                if (places.getStatus().isSuccess() && places.getCount() > 0) {
                    final Place myPlace = places.get(0);
                    final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myPlace.getLatLng(), 17);

                    txtAddress.setText(myPlace.getAddress());
                    address = myPlace.getAddress().toString();

                    googleMap.animateCamera(cameraUpdate);
                }
                // The buffer is released on both the success path and the failure path.
                places.release();
            }
        });
    }


    private void initProgressBar(String loaderMessage) {
        // One dialog is created and reused; later calls only change its message and show it again.
        if (progrsBar == null) {
            progrsBar = new ProgressDialog(getActivity());
            progrsBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progrsBar.setCancelable(false);
            progrsBar.setCanceledOnTouchOutside(false);
            progrsBar.setIndeterminate(true);

        }
        progrsBar.setMessage(loaderMessage);
        progrsBar.show();

    }


    private void getApartments() {
        initProgressBar("Loading....Please wait");
        RetrofitModels.WebServices webService = MyApp.retrofit.create(RetrofitModels.WebServices.class);

        HashMap<String, Object> getApartments = new HashMap<>();
        // Sends the current clat/clng, which stay at 0,0 if neither a fix nor a camera idle has
        // set them.
        getApartments.put("lat", clat);
        getApartments.put("lng", clng);

        Call<RetrofitModels.ApmntList> call = webService.uploadGetApartments(getApartments);
        Timber.wtf("Url %s", call.request().url());

        call.enqueue(new Callback<RetrofitModels.ApmntList>() {
            @Override
            public void onResponse(Call<RetrofitModels.ApmntList> call, Response<RetrofitModels.ApmntList> response) {
                progrsBar.dismiss();
                // A null body, for example on an HTTP error, shows an error and no dialog.
                if (response.body() == null) {
                    Toast.makeText(getActivity(), "An error occurred", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Index 0 gets a placeholder entry that the spinner adapter disables.
                apartmentsList = response.body().apartments;
                RetrofitModels.Apartment placeholder = new RetrofitModels.Apartment();
                placeholder.name = "Select Apartment";
                apartmentsList.add(0, placeholder);
                showDialog();
            }

            @Override
            public void onFailure(Call<RetrofitModels.ApmntList> call, Throwable t) {
                progrsBar.dismiss();

                Timber.wtf("Error %s", t);
                Toast.makeText(getActivity(), "Please check your internet connnection", Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void setSpinner(Spinner s) {

        // Index 0 is reported as disabled, so the placeholder cannot be picked from the dropdown,
        // though it is selected when the dialog opens.
        adapter = new ApartmentSpinnerAdapter(getActivity(), R.layout.row_apartment_item, apartmentsList) {
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        s.setAdapter(adapter);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the spinner's selected item rather than the position argument; the placeholder has
        // no block_id set here.
        aname = ((RetrofitModels.Apartment) parent.getSelectedItem()).name;
        block_id = ((RetrofitModels.Apartment) parent.getSelectedItem()).block_id;

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void sendApartmentDetails(final String locationTag, final String aptname, final String houseNo, final String block_id) {
        initProgressBar("Loading....Please wait");

        RetrofitModels.WebServices webService = MyApp.retrofit.create(RetrofitModels.WebServices.class);

        // address is read from the field that the submit handler has just updated, and lat/lng
        // come from clat/clng.
        HashMap<String, Object> sendApartmentDetails = new HashMap<>();
        sendApartmentDetails.put("location_tag", locationTag);
        sendApartmentDetails.put("user_id", userId);
        sendApartmentDetails.put("apartment_name", aptname);
        sendApartmentDetails.put("house_number", houseNo);
        sendApartmentDetails.put("address", address);
        sendApartmentDetails.put("lat", clat);
        sendApartmentDetails.put("lng", clng);
        sendApartmentDetails.put("delivery_block_id", block_id);

        Call<RetrofitModels.Status> call = webService.uploadApartmentDetails(sendApartmentDetails);
        Timber.wtf("insert address url %s", call.request().url());

        call.enqueue(new Callback<RetrofitModels.Status>() {
            @Override
            public void onResponse(Call<RetrofitModels.Status> call, Response<RetrofitModels.Status> response) {
                // Only a "success" status closes the dialogs and writes the address to the first
                // stored User inside one Realm transaction; a null body, as on an HTTP error, is a
                // failure.
                if (response.body() != null && response.body().status.equals("success")) {
                    progrsBar.dismiss();
                    dialog.dismiss();
                    // Retrofit delivers callbacks on the main thread, the thread that opened realm
                    // in setUserId, so this transaction uses the same instance.
                    realm.beginTransaction();
                    User user = realm.where(User.class).findFirst();
                    com.bridelor.annlite.RealmModels.Address addr = new com.bridelor.annlite.RealmModels.Address(locationTag, aptname, houseNo, block_id, address, clat, clng);
                    user.realmGet$addresses().add(addr);


                    realm.commitTransaction();

                    Toast.makeText(getActivity(), "Your address has been set", Toast.LENGTH_SHORT).show();
                    // On a first-time setup, a MapFragment with askLoca false is added to the
                    // container. Otherwise a broadcast of MyApp.broadcastType is sent and this
                    // fragment is popped off the back stack.
                    if (MapActivity.isSetAddressFirst) {
                        MapFragment mapFrag = new MapFragment();
                        Bundle b = new Bundle();
                        b.putBoolean("askLoca", false);

                        mapFrag.setArguments(b);

                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, mapFrag).commit();

                    } else {
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(MyApp.broadcastType));
                        getActivity().getSupportFragmentManager().popBackStack();
                    }


                } else {
                    progrsBar.dismiss();
                    Toast.makeText(getActivity(), "Unable to save location. Please try later", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<RetrofitModels.Status> call, Throwable t) {
                progrsBar.dismiss();
                Timber.wtf("Error %s", t + "");

                Toast.makeText(getActivity(), "Please check your internet connnection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Confirm only checks that the house number is not blank; when it is blank, it shows a message
     * and focuses that field.
     */
    private void showApartmentDialog(final int aId) {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_get_apartment);
        dialog.setTitle("Enter details");


        final EditText edtBlock = (EditText) dialog.findViewById(R.id.edt_block);
        final EditText edtApartment = (EditText) dialog.findViewById(R.id.edt_apartment_no);

        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtApartment.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Please enter House Number", Toast.LENGTH_SHORT).show();
                    edtApartment.requestFocus();
                }
            }
        });

        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Updates requested in getLocaPerm stop here when the screen closes before the first fix.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        // Closes the instance opened in setUserId.
        realm.close();
    }


    /**
     * Wraps a list of Realm Address objects; the getter returns that same list rather than a copy.
     */
    public class Apartments {
        private ArrayList<com.bridelor.annlite.RealmModels.Address> Apartments = new ArrayList<>();

        public ArrayList<com.bridelor.annlite.RealmModels.Address> getApartments() {
            return Apartments;
        }
    }


}
