/*
 * Collects a shop check-in: a shop name, a sub-category picked from suggestions fetched from the
 * server, and, when the "isOwner" argument is true, the owner's name, email and phone. The
 * fragment's arguments must carry "isOwner", "latitude" and "longitude". They decide which fields
 * are shown and checked, and they supply the position sent with the check-in. onCreateView starts
 * the sub-category request and wires the save button, which checks the fields and then calls
 * performCheckin. performCheckin reads the stored user's id from Realm, sends every value as query
 * parameters of a GET request, and pops the back stack once a reply body arrives.
 */
package com.bridelor.annlite.Views.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.Miscellaneous.Util;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.User;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

import timber.log.Timber;

/**
 * Arguments must be set before the view is created, since onCreateView and the save handler read
 * them with no null check.
 */
public class SaveCheckinFragment extends Fragment implements View.OnClickListener {

    private View toolbar;
    private TextView txtFragmentTitle;
    private ImageView imgBack;
    EditText edtShopName, edtOwnerEmail, edtOwnerPhone, edtOwnerName;
    /**
     * Copied from the owner fields on each send, also when those fields are hidden, so a non-owner
     * check-in sends whatever text they hold.
     */
    String ownerName = "", ownerEmail = "", ownerPhone = "";
    AutoCompleteTextView catauto;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.save_checkin_old, container, false);
        // catauto must be bound before getSubcats starts, because the response callback sets its
        // adapter.
        catauto= (AutoCompleteTextView) v.findViewById(R.id.catauto);
        getSubcats();
        edtShopName = (EditText) v.findViewById(R.id.name);
        edtOwnerName = (EditText) v.findViewById(R.id.ownerName);
        edtOwnerEmail = (EditText) v.findViewById(R.id.ownerEmailId);
        edtOwnerPhone = (EditText) v.findViewById(R.id.shopPhoneNo);
        toolbar = v.findViewById(R.id.app_bar);
        setToolBar(toolbar);
        // Bundle.getBoolean gives false for a missing key, so without "isOwner" the owner fields
        // are hidden.
        if(!getArguments().getBoolean("isOwner"))
            setInvisible();
        v.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean ownerOk = false;
                boolean detailsOk = Util.nonEmpty(edtShopName,catauto);
                // Owner fields are checked only for owners: the name must be non-empty, and the
                // email and phone must pass the Util checks. For non-owners ownerOk becomes true
                // without reading them.
                if(!getArguments().getBoolean("isOwner") || (Util.nonEmpty(edtOwnerName) && (Util.validEmail(edtOwnerEmail)) && (Util.validPhone(edtOwnerPhone))))
                    ownerOk = true;

                if(detailsOk && ownerOk)
                    performCheckin();
            }
        });
        return v;
    }

    private void setToolBar(View toolbarView) {
        txtFragmentTitle = (TextView) toolbarView.findViewById(R.id.txt_fragment_name);
        imgBack = (ImageView) toolbarView.findViewById(R.id.img_back_arrow);
        txtFragmentTitle.setText("Save Check In");
        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back_arrow:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }
    /**
     * Fetches sub-categories asynchronously and fills catauto's suggestions with their names in
     * server order. The getActivity() checks skip UI work once the fragment is detached.
     */
    void getSubcats()
    {
        SubcatService ser=MyApp.retrofit.create(SubcatService.class);
        Call<SubcatArr> call=ser.upload();
        call.enqueue(new Callback<SubcatArr>() {
            @Override
            public void onResponse(Call<SubcatArr> call, Response<SubcatArr> response) {
                // A null body, as on an HTTP error, leaves the field with no suggestions.
                if(response.body()==null)
                {
                    if(getActivity()!=null)
                        Toast.makeText(getActivity(),"An error occurred",Toast.LENGTH_SHORT).show();
                    return;
                }
                Timber.wtf("subcat  %s",response.body().kar.size());

                if(getActivity()!=null)
                {
                    ArrayAdapter<String> adapter= new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,response.body().convert());
                    catauto.setAdapter(adapter);
                }
            }

            // A failed request is ignored, with no message, and the field keeps no suggestions.
            @Override
            public void onFailure(Call<SubcatArr> call, Throwable t) {

            }
        });
    }
    /**
     * Created from MyApp.retrofit, so the path resolves against that instance's base URL; upload
     * sends no parameters.
     */
    interface SubcatService{
        @GET("anncheckin.php")
        Call<SubcatArr> upload();
    }
    /**
     * Response body: kar holds the sub-categories, and convert maps them to their names in list
     * order. For example, two entries named A and B give {"A","B"}.
     */
    static class SubcatArr{
        public ArrayList<Subcat> kar;
        public String[] convert()
        {
            ArrayList<String> s=new ArrayList<>();
            for(Subcat e:kar)
            {
                s.add(e.SubCategoryName);
            }

            return s.toArray(new String[0]);

        }

    }
    static class Subcat{
        public int SubCategoryId;
        public String SubCategoryName;

    }
    /**
     * Latitude and longitude come from the arguments, and getDouble gives 0.0 for a missing key.
     */
    void performCheckin()
    {
        double lat=getArguments().getDouble("latitude"),lng=getArguments().getDouble("longitude");
        boolean isOwner=getArguments().getBoolean("isOwner");

        ownerName=edtOwnerName.getText().toString();
        ownerEmail=edtOwnerEmail.getText().toString();
        ownerPhone=edtOwnerPhone.getText().toString();


        // The id string is read before close, because only the string is kept after the Realm
        // instance is closed.
        Realm r= Realm.getDefaultInstance();
        String uid=r.where(User.class).findFirst().realmGet$id();
        r.close();

        CheckinService ser=MyApp.retrofit.create(CheckinService.class);
        // The sub-category is sent as catauto's typed text, so text that is not among the
        // suggestions is accepted too.
        Call<JSONObject> call=ser.upload(edtShopName.getText().toString(),catauto.getText().toString(),lat,lng,
                isOwner,ownerName,ownerEmail,ownerPhone,uid);
        // call.request() builds the request without sending it, which lets the full query URL be
        // logged before enqueue.
        Timber.wtf("savecheckin url %s",call.request().url().toString());
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // Only on a reply with a body do we confirm and leave; an error status or a failed
                // request keeps the form open for another try.
                if(getActivity()!=null) {
                    if(response.body()==null) {
                        Toast.makeText(getActivity(),"An error occurred",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(getActivity(),"Shop checked in",Toast.LENGTH_SHORT).show();

                    getActivity().getSupportFragmentManager().popBackStack();
                }

            }

            // Failure only logs, and the form stays open with its text.
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {

                Timber.wtf("checkin fail %s",t.toString());
            }
        });

    }
    /**
     * Every value travels as a URL query parameter of a GET request, with Retrofit converting each
     * one to a string, e.g. a boolean becomes true or false.
     */
    interface CheckinService{
        @GET("saveCheckinlocation.php")
        Call<JSONObject> upload(@Query("shopName") String shopName, @Query("subCategoryName") String subCategoryName,
                                @Query("Latitude") double latitude, @Query("Longitude") double longitude,
                                @Query("isOwner") boolean isOwner, @Query("ownerName") String ownerName,
                                @Query("ownerEmail") String ownerEmail, @Query ("ownerPhone") String ownerPhone,
                                @Query("userId") String userId);

    }
    /**
     * INVISIBLE keeps the fields' space in the layout, unlike GONE.
     */
    void setInvisible()
    {
        edtOwnerName.setVisibility(View.INVISIBLE);
        edtOwnerEmail.setVisibility(View.INVISIBLE);
        edtOwnerPhone.setVisibility(View.INVISIBLE);


    }
}
