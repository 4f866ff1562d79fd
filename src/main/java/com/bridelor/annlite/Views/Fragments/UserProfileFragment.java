/*
 * Shows the stored user's profile in editable fields, offers dialogs for picking date of birth,
 * gender and marital status, and saves edits both to a web service and to the local Realm
 * database. onCreateView runs a fixed sequence: it opens the Realm instance and reads the user id,
 * binds views and click handlers, and builds the three pickers. It then fills the fields from the
 * first stored User and starts a background reverse-geocode that fills the location field later.
 * All clicks go through one onClick switch on view id. The Realm instance opened during creation
 * is shared by every read and write here and is closed in onDestroyView.
 */
package com.bridelor.annlite.Views.Fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.bridelor.annlite.Adapters.ApartmentSpinnerAdapter;
import com.bridelor.annlite.Miscellaneous.GenderDialog;
import com.bridelor.annlite.Miscellaneous.MaritalDialog;
import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.Miscellaneous.RetrofitModels;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.Address;
import com.bridelor.annlite.RealmModels.User;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The fragment is its own click listener for the toolbar and form views, and it is passed as a
 * constructor argument to both the gender and marital dialogs.
 */
public class UserProfileFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private View toolbar;
    ApartmentSpinnerAdapter adapter;
    private TextView txtFragmentTitle, txtUserAddress;
    private Realm realm;
    private KenBurnsView imgUserPhoto;
    private EditText edtFirstName, edtLastName, edtEmail, edtPhone, edtDob, edtGender, edtLocation, edtMarital;
    private ImageView imgBlurBackground, imgBack, imgEditAddress;
    private DatePickerDialog datePicker;
    Dialog dialog;
    private Button btnSave;
    private GenderDialog genderDialog;
    private MaritalDialog maritalDialog;
    /**
     * These fields hold a snapshot of the text fields, filled by getDataFromEditText and read by
     * both save paths, so they are only current right after that method runs.
     */
    private String strFirstName, strLastName, strEmail, strDob, strLocationCity, strMaritalStatus, strGender, strMobilePhone, userId;
    private ProgressDialog progrsBar;
    String address;
    ArrayList<Address> apartmentsList;
    SettingMapFragment settingMapFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        settingMapFragment = new SettingMapFragment();
        apartmentsList = new ArrayList<>();
        // setUserId must run first because it opens the Realm instance that getValueFromRealm
        // reads, and viewInitialisation must run before getValueFromRealm so the text fields exist
        // to be filled.
        setUserId();
        viewInitialisation(view);
        initDatePickerDialog();
        initMaritalStatusDialog();
        initGenderDialog();
        getValueFromRealm();
        return view;
    }

    /**
     * Opens the default Realm instance, which stays in realm until onDestroyView, and takes the id
     * of the first stored User; a User must already exist, since findFirst gives null when none
     * does and the id call would then throw.
     */
    private void setUserId() {
        realm = Realm.getDefaultInstance();
        userId = realm.where(User.class).findFirst().realmGet$id();
    }

    /**
     * Builds a fresh spinner dialog on every call and replaces the previous one in progrsBar; back
     * and outside touches cannot cancel it, so it stays up until a save callback dismisses it.
     */
    private void initProgressBar(String loaderMessage) {
        progrsBar = new ProgressDialog(getActivity());
        progrsBar.setMessage(loaderMessage);
        progrsBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progrsBar.setCancelable(false);
        progrsBar.setCanceledOnTouchOutside(false);
        progrsBar.setIndeterminate(true);
        progrsBar.show();
    }

    /**
     * The picker opens on the current date, read once when the dialog is built and not each time
     * it is shown.
     */
    private void initDatePickerDialog() {
        Calendar mcurrentDate = Calendar.getInstance();
        int year = mcurrentDate.get(Calendar.YEAR);
        int month = mcurrentDate.get(Calendar.MONTH);
        int day = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so index 2 becomes 3; with day 5 the text
                // becomes "5-3-" followed by the year, with no zero padding.
                monthOfYear = monthOfYear + 1;
                edtDob.setText(dayOfMonth + "-" + monthOfYear + "-" + year);
            }
        }, year, month, day);
        datePicker.setTitle("Select DOB");
        datePicker.setCanceledOnTouchOutside(false);

    }

    /**
     * Built once per view creation; onClick only shows it.
     */
    private void initMaritalStatusDialog() {
        maritalDialog = new MaritalDialog(getActivity(), this);
        Window maritalWindow = maritalDialog.getWindow();
        WindowManager.LayoutParams maritalParams = maritalWindow.getAttributes();
        // Clearing FLAG_DIM_BEHIND in the window attributes keeps the profile screen undimmed
        // while the dialog is open; the gender dialog gets the same treatment.
        maritalParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        maritalWindow.setAttributes(maritalParams);
    }

    private void initGenderDialog() {
        genderDialog = new GenderDialog(getActivity(), this);
        Window window = genderDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }

    /**
     * Binds each field and routes clicks on the date of birth, gender, location, marital, save and
     * edit-address views to onClick; name, email and phone have no listener and are typed into
     * directly.
     */
    private void viewInitialisation(View view) {
        imgEditAddress = (ImageView) view.findViewById(R.id.img_edt_ddress);
        imgBlurBackground = (ImageView) view.findViewById(R.id.img_blur_background);
        imgUserPhoto = (KenBurnsView) view.findViewById(R.id.img_user_photo);
        edtFirstName = (EditText) view.findViewById(R.id.edt_fname);
        edtLastName = (EditText) view.findViewById(R.id.edt_lname);
        edtDob = (EditText) view.findViewById(R.id.edt_dob);
        edtGender = (EditText) view.findViewById(R.id.edt_gender);
        edtLocation = (EditText) view.findViewById(R.id.edt_location);
        edtMarital = (EditText) view.findViewById(R.id.edt_marital);
        edtEmail = (EditText) view.findViewById(R.id.edt_mail);
        edtPhone = (EditText) view.findViewById(R.id.edt_phone);
        btnSave = (Button) view.findViewById(R.id.btn_save);
        txtUserAddress = (TextView) view.findViewById(R.id.txt_location);
        toolbar = view.findViewById(R.id.app_bar);
        setToolBar(toolbar);
        edtDob.setOnClickListener(this);
        edtGender.setOnClickListener(this);
        edtLocation.setOnClickListener(this);
        edtMarital.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        imgEditAddress.setOnClickListener(this);
    }

    /**
     * The title and back arrow are looked up inside the included app bar, not the fragment root,
     * and the arrow's click reaches onClick.
     */
    private void setToolBar(View toolbar) {
        txtFragmentTitle = (TextView) toolbar.findViewById(R.id.txt_fragment_name);
        imgBack = (ImageView) toolbar.findViewById(R.id.img_back_arrow);
        txtFragmentTitle.setText("Profile");
        imgBack.setOnClickListener(this);
    }

    /**
     * Each line re-runs the same findFirst query on the shared realm, so all fields come from the
     * first stored User, the same record whose id setUserId took. Picasso loads the image URL into
     * the header view asynchronously.
     */
    private void getValueFromRealm() {
        edtFirstName.setText(realm.where(User.class).findFirst().realmGet$fname());
        edtLastName.setText(realm.where(User.class).findFirst().realmGet$lname());
        edtEmail.setText(realm.where(User.class).findFirst().realmGet$email());
        edtGender.setText(realm.where(User.class).findFirst().realmGet$gender());
        edtMarital.setText(realm.where(User.class).findFirst().realmGet$maritalStatus());
        edtDob.setText(realm.where(User.class).findFirst().realmGet$dob());
        edtPhone.setText(realm.where(User.class).findFirst().realmGet$phone());
        Picasso.with(getActivity()).load(realm.where(User.class).findFirst().realmGet$imageUrl()).into(imgUserPhoto);
        // The location field is filled from these fixed coordinates, not from the User record, and
        // only once geocoding finishes.
        getAddress(12.521447, 77.29632215);
    }

    /**
     * Writes the chosen value straight into the field; it reaches Realm or the server only when
     * save is tapped and getDataFromEditText reads it back.
     */
    public void setMaritalStatus(String maritalData) {
        edtMarital.setText(maritalData);
    }

    public void setGender(String genderData) {
        edtGender.setText(genderData);
    }

    /**
     * Reverse-geocodes a coordinate pair off the main thread and puts the locality of the first
     * match into edtLocation, or an empty string when there is no match.
     */
    private void getAddress(final double lat, final double lng) {
        new AsyncTask<Void, Void, String>() {
            // Taken on the main thread, as the fragment may be detached by the time
            // doInBackground runs.
            final Context context = getActivity();

            @Override
            protected String doInBackground(Void... params) {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                List<android.location.Address> addresses = null;

                try {
                    // Reverse-geocode the coordinates to a single address
                    addresses = geocoder.getFromLocation(lat, lng, 1);
                    // A null or empty list returns "" at once; after an IOException addresses
                    // stays null, so the final line also yields "".
                    if (addresses == null || addresses.size() == 0) {
                        return "";
                    } else {
                        Timber.wtf("address is %s", addresses.get(0).toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Only the locality of the first match is used; every other part of the address is
                // ignored.
                return (addresses == null || addresses.size() == 0) ? "" : addresses.get(0).getLocality();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // onPostExecute runs on the main thread, which is why the view is touched here and
                // not in doInBackground.
                edtLocation.setText(s);
            }
        }.execute();
    }

    /**
     * Must run before the request is built and before saveUserDetailsToRealm, because both read
     * the str fields this fills.
     */
    private void getDataFromEditText() {
        strFirstName = edtFirstName.getText().toString();
        strLastName = edtLastName.getText().toString();
        strEmail = edtEmail.getText().toString();
        strDob = edtDob.getText().toString();
        strLocationCity = edtLocation.getText().toString();
        strGender = edtGender.getText().toString();
        strMaritalStatus = edtMarital.getText().toString();
        strMobilePhone = edtPhone.getText().toString();
    }

    /**
     * Sends userid, names, dob, gender and marital status to the edituser endpoint; email, phone
     * and location are not part of the request. enqueue runs the call asynchronously, so this
     * method returns before the server replies.
     */
    private void saveUserDetails() {
        getDataFromEditText();
        initProgressBar("Saving your Profile...Please wait");
        // A new service proxy is created from the shared Retrofit instance on every save.
        RetrofitModels.WebServices service = MyApp.retrofit.create(RetrofitModels.WebServices.class);
        HashMap<String, Object> saveUserProfile = new HashMap<>();
        saveUserProfile.put("userid", userId);
        saveUserProfile.put("firstName", strFirstName);
        saveUserProfile.put("lastName", strLastName);
        saveUserProfile.put("dob", strDob);
        saveUserProfile.put("gender", strGender);
        saveUserProfile.put("maritalStatus", strMaritalStatus);
        Call<RetrofitModels.Status> call = service.edituser(saveUserProfile);
        call.enqueue(new Callback<RetrofitModels.Status>() {
            @Override
            public void onResponse(Call<RetrofitModels.Status> call, Response<RetrofitModels.Status> response) {
                // Dismissed before the activity check so the blocking dialog closes even when the
                // screen is gone.
                progrsBar.dismiss();
                // No toast once the user has left the screen.
                if (getActivity() == null)
                    return;
                // An HTTP error gives a null body and falls to the failure message; only a body
                // whose status is exactly "success" counts as saved.
                if (response.body() != null && "success".equals(response.body().status)) {
                    Toast.makeText(getActivity(), "Your Profile saved successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Unable to save your profile. Try again later", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RetrofitModels.Status> call, Throwable t) {
                progrsBar.dismiss();
                // Transport-level failures land here, not in onResponse, so any network problem
                // shows this message while the screen is still shown.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes the snapshot into the first stored User inside one transaction; unlike the request it
     * also stores phone and city, and it leaves email untouched.
     */
    private void saveUserDetailsToRealm() {
        realm.beginTransaction();
        User user = realm.where(User.class).findFirst();
        user.realmSet$fname(strFirstName);
        user.realmSet$lname(strLastName);
        user.realmSet$dob(strDob);
        user.realmSet$phone(strMobilePhone);
        user.realmSet$gender(strGender);
        user.realmSet$city(strLocationCity);
        user.realmSet$maritalStatus(strMaritalStatus);
        realm.commitTransaction();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                saveUserDetails();
                // Runs right after enqueue, so the local copy is updated before the server replies
                // and whatever that reply turns out to be.
                saveUserDetailsToRealm();
                break;
            case R.id.edt_dob:
                datePicker.show();
                break;
            case R.id.edt_gender:
                genderDialog.show();
                break;
            case R.id.edt_marital:
                maritalDialog.show();
                break;
            case R.id.img_back_arrow:
                // Pops this screen off the activity's back stack, returning to the state before
                // the transaction that showed it.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            // The map fragment replaces this one in R.id.container, and addToBackStack lets back
            // return here; the local settingMapFragment shadows the field of the same name.
            case R.id.img_edt_ddress:
                Bundle args = new Bundle();
                args.putBoolean("btnSkip", true);
                args.putBoolean("isClicked", false);
                args.putString("LocationTag", "");
                args.putString("Addr", "");
                args.putDouble("Lat", 0);
                args.putDouble("Lng", 0);
                args.putString("skipTrue", "true");
                args.putString("LocationType", "");
                SettingMapFragment settingMapFragment = new SettingMapFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, settingMapFragment);
                fragmentTransaction.addToBackStack(null);
                // The arguments are set before commit, so they are attached by the time the
                // transaction executes and the fragment is created.
                settingMapFragment.setArguments(args);
                fragmentTransaction.commit();
                break;
        }
    }

    private void showDialog() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_get_address);
        dialog.setTitle("Set home address");
        final LinearLayout lytAddress = (LinearLayout) dialog.findViewById(R.id.lyt_container_apartment);
        final Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner_apartments);
        final ImageView imgCancel = (ImageView) dialog.findViewById(R.id.img_cancel);
        final RadioButton rbYes = (RadioButton) dialog.findViewById(R.id.rb_yes);
        final RadioButton rbNo = (RadioButton) dialog.findViewById(R.id.rb_no);
        final EditText edtAddress = (EditText) dialog.findViewById(R.id.edt_address);
        final EditText edtBlock = (EditText) dialog.findViewById(R.id.edt_block);
        final EditText edtFlatNo = (EditText) dialog.findViewById(R.id.edt_flat_no);

        edtAddress.setText(address);
        setSpinner(spinner);
        spinner.setOnItemSelectedListener(this);
        spinner.setSelection(0);
        dialog.findViewById(R.id.submitLoca).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                address = edtAddress.getText().toString();
                Toast.makeText(getActivity(), "Your address has been set", Toast.LENGTH_SHORT).show();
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
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void setSpinner(Spinner s) {
        adapter = new ApartmentSpinnerAdapter(getActivity(), R.layout.row_apartment_item, new ArrayList<RetrofitModels.Apartment>()) {
            // The first row is not selectable
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else
                    return true;
            }
        };
        s.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the instance opened in setUserId; each onCreateView opens a new one, so this
        // keeps opens and closes paired per view.
        realm.close();
    }
}
