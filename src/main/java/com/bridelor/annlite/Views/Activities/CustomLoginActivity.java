/*
 * Handles the sign-up form. onClick checks the four fields in order, splits the name and fills the
 * shared user object, then signUp posts the details to the backend. A reply with status "success"
 * goes to saveUser, which adds the returned id and addresses, writes the user into Realm and
 * replaces this screen with MapActivity. The progress dialog stays up for the whole request and is
 * dismissed on every reply or failure.
 */
package com.bridelor.annlite.Views.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.Miscellaneous.RetrofitModels;
import com.bridelor.annlite.Miscellaneous.Util;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.Address;
import com.bridelor.annlite.RealmModels.User;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Sign up with name, email and password; on success the user is stored like a login and the map
 * opens.
 */
public class CustomLoginActivity extends BridelorActivity implements View.OnClickListener {
    private EditText edtName, edtEmail, edtPassword, edtConfirmPassword;
    private Button btnSignUp;
    ProgressDialog dialog;
    /**
     * One unmanaged User is reused across taps. onClick and saveUser set its fields before it is
     * copied into Realm.
     */
    User user = new User();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_login);
        edtName = findViewById(R.id.edt_signup_name);
        edtEmail = findViewById(R.id.edt_signup_email);
        edtPassword = findViewById(R.id.edt_signup_password);
        edtConfirmPassword = findViewById(R.id.edt_signup_confirm_password);
        btnSignUp = findViewById(R.id.btn_sign_up);
        btnSignUp.setOnClickListener(this);
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait");
    }

    @Override
    public void onClick(View view) {
        if (!Util.nonEmpty(edtName)) {
            return;
        } else if (!Util.validEmail(edtEmail)) {
            return;
        } else if (!Util.nonEmpty(edtPassword, edtConfirmPassword)) {
            return;
        } else if (!edtPassword.getText().toString().trim().equals(edtConfirmPassword.getText().toString().trim())) {
            // Both passwords are compared after trimming, so "abc " and "abc" count as equal.
            edtConfirmPassword.setError("Your password is not matching.!");
        } else {
            // Splits on runs of whitespace. For example, "Ann Lee Ray" gives fname "Ann" and lname
            // "Lee", and later words are not stored. A single word leaves lname unset.
            String name[] = edtName.getText().toString().trim().split("\\s+");
            user.realmSet$fname(name[0]);
            if (name.length > 1)
                user.realmSet$lname(name[1]);
            user.realmSet$email(edtEmail.getText().toString().trim());
            // The trimmed password goes straight to signUp and is never put on the user object.
            signUp(user.realmGet$email(), user.realmGet$fname(), edtPassword.getText().toString().trim());
        }
    }

    private void signUp(String email, String fname, String password) {
        dialog.show();
        RetrofitModels.WebServices ser = MyApp.retrofit
                .create(RetrofitModels.WebServices.class);

        HashMap<String, Object> createUser = new HashMap<>();
        createUser.put("email", email);
        createUser.put("fname", fname);
        createUser.put("password", password);
        createUser.put("token", FirebaseInstanceId.getInstance().getToken());
        createUser.put("type", "sign up");
        createUser.put("source", "custom");

        Call<RetrofitModels.LoginModel> call = ser.uploadCreateUser(createUser);
        call.enqueue(new Callback<RetrofitModels.LoginModel>() {
            @Override
            public void onResponse(Call<RetrofitModels.LoginModel> call, Response<RetrofitModels.LoginModel> response) {
                dialog.dismiss();
                // Retrofit leaves the body null when the server answers with a non-2xx code.
                if (response.body() == null) {
                    Toast.makeText(CustomLoginActivity.this, "An error occurred", Toast.LENGTH_SHORT).show();
                } else if ("success".equals(response.body().status)) {
                    Toast.makeText(CustomLoginActivity.this, "Sign up Successful.!!", Toast.LENGTH_SHORT).show();
                    saveUser(response.body());
                } else {
                    // Any other status text is shown to the user as the message.
                    Toast.makeText(CustomLoginActivity.this, response.body().status, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RetrofitModels.LoginModel> call, Throwable t) {
                dialog.dismiss();
                Timber.wtf("sign up fail %s", t.toString());
                Toast.makeText(CustomLoginActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void saveUser(RetrofitModels.LoginModel body) {
        user.realmSet$id(body.uid);
        // Without addresses in the reply, the user keeps its initial empty list, so the check
        // below still works.
        if (body.addresses != null)
            user.realmSet$addresses(new RealmList<>(body.addresses.toArray(new Address[body.addresses.size()])));
        // An empty list sets the static flag that makes MapActivity open the address screen first.
        if (user.realmGet$addresses().size() == 0)
            MapActivity.userHasNoAddress = true;
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // copyToRealm must run inside a transaction. Realm does not track the unmanaged user
        // object afterwards.
        realm.copyToRealm(user);
        realm.commitTransaction();
        realm.close();
        startActivity(new Intent(this, MapActivity.class));
        // finish removes the sign-up screen, so Back from the map does not return to it.
        finish();
    }
}
