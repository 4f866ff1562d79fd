/*
 * Check-in screen where the user picks a spot by moving a map, then sends the camera centre on to
 * a save screen. After the map is ready, one high-accuracy location fix centres the camera, and
 * from then on every camera idle stores the centre in clat/clng and fills the centred label
 * through a background reverse geocode. Typing in the autocomplete field and choosing a suggestion
 * moves the camera to that place, which triggers the same idle path. The check-in button passes
 * the stored coordinates and the owner checkbox to SaveCheckinFragment.
 */
package com.bridelor.annlite.Views.Fragments;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.bridelor.annlite.Adapters.PlaceAutocompleteAdapter;
import com.bridelor.annlite.R;
import com.bridelor.annlite.Views.Activities.MapActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Works through the host's API client, so the host must be MapActivity and that client must be
 * usable for places and location calls.
 */
public class CheckinFragment extends Fragment implements OnMapReadyCallback, LocationListener, View.OnClickListener {
    GoogleApiClient mGoogleApiClient;
    PlaceAutocompleteAdapter mAdapter;
    AutoCompleteTextView txtLocation;
    TextView txtLocationCenter;

    private View toolbar;
    private TextView txtFragmentTitle;
    private ImageView imgBack;
    ImageView editForgeocode;
    CheckBox isOwner;
    /**
     * Camera centre from the latest idle event; both stay 0.0 until the first fix has moved the
     * camera and it has gone idle.
     */
    double clat, clng;

    LocationRequest mLocationRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_checkin, container, false);
        viewInitialisation(v);
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        mGoogleApiClient = ((MapActivity) getActivity()).mGoogleApiClient;
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        editForgeocode = (ImageView) v.findViewById(R.id.editForgeocode);
        txtLocation = (AutoCompleteTextView) v.findViewById(R.id.txtLocation);
        mAdapter = new PlaceAutocompleteAdapter(getActivity(), mGoogleApiClient,
                null, null);
        txtLocation.setAdapter(mAdapter);
        editForgeocode.setOnClickListener(new View.OnClickListener() {
            // Per-listener flag that switches between showing the editable search field and
            // showing the geocoded label; it starts false, so the first tap opens edit mode.
            boolean isEdit;
            @Override
            public void onClick(View v) {
                if(isEdit){
                    editForgeocode.setImageResource(R.drawable.edit);
                    isEdit = false;
                    txtLocation.setVisibility(View.INVISIBLE);
                    // Leaving edit mode also clears the typed query, so reopening starts empty.
                    txtLocation.setText("");
                    txtLocationCenter.setVisibility(View.VISIBLE);
                }else{
                    isEdit = true;
                    editForgeocode.setImageResource(R.drawable.cancel);
                    txtLocation.setVisibility(View.VISIBLE);
                    txtLocationCenter.setVisibility(View.INVISIBLE);
                }
            }
        });
        txtLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the chosen suggestion's place ID; the camera move it causes ends in an
                // idle event, which updates clat/clng and the label.
                getPlaceById(mAdapter.getItem(position).getPlaceId());
            }
        });
        isOwner = (CheckBox) v.findViewById(R.id.checkBox);
        txtLocationCenter = (TextView) v.findViewById(R.id.txtLocationCenter);
        v.findViewById(R.id.btnchckin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveCheckinFragment scf = new SaveCheckinFragment();
                Bundle b = new Bundle();
                b.putDouble("latitude", clat);
                b.putDouble("longitude", clng);
                b.putBoolean("isOwner", isOwner.isChecked());
                scf.setArguments(b);
                // add rather than replace keeps this fragment underneath, and the back-stack entry
                // lets Back return to it.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, scf)
                        .addToBackStack(null)
                        .commit();
            }
        });
        return v;
    }

    private void viewInitialisation(View view) {
        toolbar = view.findViewById(R.id.app_bar);
        setToolBar(toolbar);
    }

    private void setToolBar(View toolbar) {
        txtFragmentTitle = (TextView) toolbar.findViewById(R.id.txt_fragment_name);
        imgBack = (ImageView) toolbar.findViewById(R.id.img_back_arrow);
        txtFragmentTitle.setText("Check In");
        imgBack.setOnClickListener(this);

    }

    GoogleMap googleMap;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setPadding(0, 200, 0, 200);

        // Shows the user's own location dot and the zoom buttons; the fused provider below
        // supplies the fix used for centring.
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        initLocReq();
        // Updates are requested only after the map exists, because onLocationChanged animates
        // googleMap.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Removing updates on the first callback makes the request one-shot, so later fixes never
        // pull the camera away from where the user has moved it.
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);

        // Zoom 17 gives a street-level view for picking a precise spot.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17);
        googleMap.animateCamera(cameraUpdate);

        // The idle listener is installed only after the first fix, so idle events from the map's
        // initial position do not overwrite clat/clng with that default view.
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            boolean firstIdle = true;

            @Override
            public void onCameraIdle() {
                clat = googleMap.getCameraPosition().target.latitude;
                clng = googleMap.getCameraPosition().target.longitude;
                getAddress(clat, clng);
                if (firstIdle) {
                    firstIdle = false;
                } else {
                    Timber.wtf("camera idle");
                }
            }
        });
    }

    /**
     * Asks for a fix every 10 s, accepting one as often as every 5 s, at high accuracy; only the
     * first is used.
     */
    void initLocReq() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5 * 1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Each call starts its own task, so every camera idle triggers one geocoder lookup off the
     * main thread.
     */
    void getAddress(final double lat, final double lng) {
        new AsyncTask<Void, Void, String>() {
            // Taken on the main thread, as the fragment may be detached by the time
            // doInBackground runs.
            final Context context = getActivity();

            @Override
            protected String doInBackground(Void... params) {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                List<Address> addresses = null;
                try {
                    addresses = geocoder.getFromLocation(
                            lat,
                            lng,
                            1);
                    // An empty result list, or an IOException that leaves addresses null, both end
                    // as an empty string, which blanks the label.
                    if (addresses == null || addresses.size() == 0) return "";
                    Timber.wtf("address is %s", addresses.get(0).toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (addresses == null || addresses.size() == 0) return "";
                String address = "";
                // Joins every address line of the first result with a trailing space, so lines "A"
                // and "B" become "A B ".
                for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                    address += addresses.get(0).getAddressLine(i) + " ";
                }
                return address;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // onPostExecute runs on the main thread, so the label can be set here directly.
                txtLocationCenter.setText(s);
            }
        }.execute();
    }

    public void getPlaceById(String placeId) {
        PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                .getPlaceById(mGoogleApiClient, placeId);
        placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(PlaceBuffer places) {
                // The camera only moves on a successful lookup that returned at least one place;
                // otherwise it stays where it is.
                if (places.getStatus().isSuccess() && places.getCount() > 0) {
                    final Place myPlace = places.get(0);
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myPlace.getLatLng(), 17);
                    googleMap.animateCamera(cameraUpdate);
                }
                // The buffer is released on every path, including a failed lookup.
                places.release();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_arrow:
                // The back arrow pops the top back-stack entry rather than finishing the activity.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Updates requested in onMapReady stop here when the screen closes before the first fix.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }
}
