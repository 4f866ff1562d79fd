/*
 * Runs the login screen, which offers three ways in (email and password, Facebook, Google) plus a
 * forgot-password dialog, and all of them end on the same server endpoint through uploadCreateUser
 * with a different "type" value. The Facebook and Google paths fill the shared User field with
 * profile data and call performLogin, while the email path calls customLoginVerification. Both
 * pass the server reply to loginResponse, which retries once on an empty body and otherwise stores
 * the user in Realm and opens MapActivity. The password reset is a two-step dialog: request a
 * mailed token by email, then send the token with a new password. The Realm instance is opened in
 * viewInitialization and closed in onDestroy.
 */
package com.bridelor.annlite.Views.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.Miscellaneous.RetrofitModels;
import com.bridelor.annlite.Miscellaneous.Util;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.Address;
import com.bridelor.annlite.RealmModels.User;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class LgnActivity extends BridelorActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code for the Google sign-in intent; onActivityResult compares against it to tell
     * Google results apart from the Facebook results that also arrive there.
     */
    private static final int RC_SIGN_IN = 9001;
    CallbackManager callbackManager;
    LoginButton loginButton;
    ProgressDialog dialog;
    GoogleApiClient mGoogleApiClient;
    Realm realm;
    /**
     * Profile being built for the current login; the social handlers set email, names and image
     * URL, and loginResponse adds the server id and addresses before copying it into Realm. For
     * email sign-in only those server values are set on it.
     */
    User user = new User();
    /**
     * Retry flag read by loginResponse: 0 lets one retry happen after an empty response body, and
     * 1 stops further retries. Nothing in this class sets it back to 0.
     */
    int login_try = 0;

    private SignInButton mSignInButton;

    private Button btnSignIn;
    private EditText editTextEmail;
    private EditText editTextPassword;
    private String email;
    private String password;
    private TextView txtForgotPassword;
    private TextView txtSignUp;
    private String strToken;
    private String strEmail;
    private String strConfirmPassword;
    private String strPassword;
    private Button btnCancel;
    private Button btnToken;
    private EditText edtEmail;
    private EditText edtToken;
    private Button btnReset;
    private EditText edtPassword;
    private EditText edtConfirmPwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lgn);
        viewInitialization();
        // Logs the Firebase instance token, the same value sent as "token" in every request below.
        Timber.wtf("token is %s", FirebaseInstanceId.getInstance().getToken());
        // Logs out any Facebook session left from before, so a Facebook login on this screen
        // starts without a cached access token.
        disconnectFromFacebook();
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait");
        callbackManager = CallbackManager.Factory.create();
        // getFbdata asks for the "email" field, so the "email" permission is needed or that read
        // fails and the catch block shows the failure toast.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The progress dialog stays up through the Graph request and the server call; only
                // loginResponse or a failure branch dismisses it.
                dialog.show();
                getFbdata();


            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                Timber.wtf("error %s", exception.toString());
            }
        });

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and sends connection errors to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this,  this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        mSignInButton.setSize(SignInButton.SIZE_STANDARD);
        mSignInButton.setOnClickListener(this);

    }

    /**
     * The local dialog hides the ProgressDialog field, so the listeners below dismiss only the
     * forgot-password dialog.
     */
    private void dialogForgotPassword() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_forgot_passward);
        // Must run before the listeners are set, because it assigns btnToken, btnReset and
        // btnCancel from this dialog's layout.
        dialogViewInitialization(dialog);
        dialog.setTitle(R.string.dialog_title);
        dialog.show();
        btnToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validation();

            }
        });
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyTokenAndPassword(dialog);
            }

        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
    }


    /**
     * Fills the dialog view fields; each call to dialogForgotPassword overwrites them with the
     * views of the newest dialog.
     */
    private void dialogViewInitialization(Dialog dialog) {
        btnCancel = (Button) dialog.findViewById(R.id.button_cancel);
        btnToken = (Button) dialog.findViewById(R.id.btn_submit);
        btnReset = (Button) dialog.findViewById(R.id.btn_reset);
        edtEmail = (EditText) dialog.findViewById(R.id.edt_mail);
        edtToken = (EditText) dialog.findViewById(R.id.edt_token);
        edtPassword = (EditText) dialog.findViewById(R.id.edt_password);
        edtConfirmPwd = (EditText) dialog.findViewById(R.id.edt_confirm_pwd);

    }

    //Token form check; the server checks the token itself with the reset request
    private void validation() {
        // The button label selects the stage. Until the server confirms a mail was sent, a click
        // validates the email and requests a token. After verifyTokenFromServer sets the label to
        // "Submit", a click checks the token instead.
        if (btnToken.getText().toString().equals("Submit")) {
            strToken = edtToken.getText().toString();
            // Only length is checked. With "1234567" (7 characters) the first error is shown, with
            // 9 characters the second, and with exactly 8 the new-password fields and reset button
            // appear.
            if (strToken.length() == 8) {
                edtPassword.setVisibility(View.VISIBLE);
                edtConfirmPwd.setVisibility(View.VISIBLE);
                btnToken.setVisibility(View.GONE);
                btnReset.setVisibility(View.VISIBLE);
                Toast.makeText(LgnActivity.this, "Please enter your new password",
                        Toast.LENGTH_SHORT).show();
            } else if (strToken.length() <= 7) {
                edtToken.setError("Please enter 8 digit token to verification.!");
            } else {
                edtToken.setError("Please enter a valid token.!");
            }
        } else {
            if (Util.validEmail(edtEmail))
                verifyTokenFromServer();
        }
    }

    private void verifyTokenFromServer() {
        // Kept in a field because sendDataToDb later sends this email with the new password.
        strEmail = edtEmail.getText().toString();
        RetrofitModels.WebServices ser = MyApp.retrofit
                .create(RetrofitModels.WebServices.class);

        HashMap<String, Object> createUser = new HashMap<>();
        createUser.put("email", strEmail);
        // Asks the server to mail a temporary password; the token the user types later is that
        // value.
        createUser.put("type", "mail temporary password");

        Call<RetrofitModels.LoginModel> call = ser.uploadCreateUser(createUser);
        Timber.wtf("login url is %s", call.request().url().toString());

        call.enqueue(new Callback<RetrofitModels.LoginModel>() {
            @Override
            public void onResponse(Call<RetrofitModels.LoginModel> call, Response<RetrofitModels.LoginModel> response) {
                if (response.body() == null) {
                    Toast.makeText(LgnActivity.this, "An error occurred", Toast.LENGTH_SHORT).show();
                    return;
                }
                Timber.wtf("response status %s", response.body().status);
                // A "success" status shows the token field and switches the button to its second
                // stage. Any status other than the two named ones only shows a retry toast.
                switch (response.body().status) {
                    case "success": {
                        Toast.makeText(LgnActivity.this, "Please enter the token sent to your mail id", Toast.LENGTH_LONG).show();
                        edtToken.setVisibility(View.VISIBLE);
                        btnToken.setText("Submit");
                        break;
                    }
                    case "user does not exist":
                        Toast.makeText(LgnActivity.this, "User does not exist.!", Toast.LENGTH_SHORT).show();
                        edtEmail.setError("Please enter a valid email id");
                        break;

                    default:
                        Toast.makeText(LgnActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RetrofitModels.LoginModel> call, Throwable t) {
                // Network failures are only logged; the dialog stays open so the user can press
                // the button again.
                Timber.wtf("login fail %s", t.toString());
            }
        });
    }

    private void verifyTokenAndPassword(Dialog dialog) {
        strPassword = edtPassword.getText().toString().trim();
        strConfirmPassword = edtConfirmPwd.getText().toString().trim();

        // After trimming, equality is the only check made here. The dialog closes before the
        // server replies, and the result appears as a toast on the activity.
        if (strPassword.equals(strConfirmPassword)) {
            sendDataToDb(strEmail, strPassword);
            dialog.dismiss();
        } else {
            Toast.makeText(LgnActivity.this, "Your password is not matching.!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs strToken from validation and the email from verifyTokenFromServer, so it works only
     * after both dialog steps have run.
     */
    private void sendDataToDb(String strEmail, String strPassword) {
        RetrofitModels.WebServices ser = MyApp.retrofit
                .create(RetrofitModels.WebServices.class);

        HashMap<String, Object> createUser = new HashMap<>();
        createUser.put("email", strEmail);
        createUser.put("password", strPassword);
        // "forgotpass" tells the server to check "temppass" against the mailed token and, if it
        // matches, store the new password.
        createUser.put("type", "forgotpass");
        createUser.put("temppass", strToken);
        createUser.put("token", FirebaseInstanceId.getInstance().getToken());


        Call<RetrofitModels.LoginModel> call = ser.uploadCreateUser(createUser);
        Timber.wtf("login url is %s", call.request().url().toString());

        call.enqueue(new Callback<RetrofitModels.LoginModel>() {
            @Override
            public void onResponse(Call<RetrofitModels.LoginModel> call, Response<RetrofitModels.LoginModel> response) {
                if (response.body() == null) {
                    Toast.makeText(LgnActivity.this, "An error occurred", Toast.LENGTH_SHORT).show();
                    return;
                }
                Timber.wtf("response status %s", response.body().status);
                if (response.body().status.equals("success")) {
                    Toast.makeText(LgnActivity.this, "Password Reset Successful..!", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(LgnActivity.this, "Password reset failed, please try again", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<RetrofitModels.LoginModel> call, Throwable t) {
                Timber.wtf("login fail %s", t.toString());
            }
        });
    }

    private void viewInitialization() {
        // Opens the Realm instance that loginResponse writes to and onDestroy closes.
        realm = Realm.getDefaultInstance();
        loginButton = findViewById(R.id.login_button);
        mSignInButton = findViewById(R.id.sign_in_button);
        btnSignIn = findViewById(R.id.btn_custom_sign_in);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPassword = findViewById(R.id.editTextPassword);
        txtForgotPassword = findViewById(R.id.forgot_pwd);
        txtSignUp = findViewById(R.id.txt_sign_up);
        txtForgotPassword.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);
        txtSignUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_custom_sign_in:
                // Must come before performCustomSignIn, which passes the email and password fields
                // that this call fills from the inputs.
                getEdtTxtData();
                performCustomSignIn();
                break;
            case R.id.forgot_pwd:
                dialogForgotPassword();
                break;
            case R.id.sign_in_button:
                signIn();
                break;
            case R.id.txt_sign_up:
                moveToCustomSignUpActivity();
                break;
        }
    }

    private void moveToCustomSignUpActivity() {
        Intent intent = new Intent(this, CustomLoginActivity.class);
        startActivity(intent);
    }

    private void performCustomSignIn() {
        // Email format is checked first, so at most one error is shown per click.
        if (!Util.validEmail(editTextEmail)) {
            editTextEmail.setError("Please enter valid email id");
        } else if (!Util.nonEmpty(editTextPassword)) {
            editTextPassword.setError("Please enter a password");
        } else {
            customLoginVerification(email, password);
        }

    }

    private void customLoginVerification(String email, String password) {

        RetrofitModels.WebServices ser = MyApp.retrofit
                .create(RetrofitModels.WebServices.class);

        HashMap<String, Object> createUser = new HashMap<>();
        createUser.put("email", email);
        createUser.put("password", password);
        createUser.put("token", FirebaseInstanceId.getInstance().getToken());
        createUser.put("type", "sign in");


        Call<RetrofitModels.LoginModel> call = ser.uploadCreateUser(createUser);
        Timber.wtf("login url is %s", call.request().url().toString());

        call.enqueue(new Callback<RetrofitModels.LoginModel>() {
            @Override
            public void onResponse(Call<RetrofitModels.LoginModel> call, Response<RetrofitModels.LoginModel> response) {
                // A null body is handed to loginResponse, which retries this same request once.
                // Statuses other than the three listed show nothing, and only "success" moves on
                // to login.
                if (response.body() == null)
                    loginResponse(response, email, password, true);
                else {
                    switch (response.body().status) {
                        case "user does not exist":
                            Toast.makeText(LgnActivity.this, "User does not exist..!!",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case "password incorrect":
                            Toast.makeText(LgnActivity.this, "Password is incorrect, Please try again",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case "success":
                            Toast.makeText(LgnActivity.this, "Login Successful.!!",
                                    Toast.LENGTH_SHORT).show();
                            // loginResponse receives email and password as its first and second
                            // values so that a retry can call this method again with them.
                            loginResponse(response, email, password, true);
                            break;
                    }
                    Timber.wtf("response status %s", response.body().status);
                }


            }

            @Override
            public void onFailure(Call<RetrofitModels.LoginModel> call, Throwable t) {
                Timber.wtf("login fail %s", t.toString());
            }
        });
    }

    private void getEdtTxtData() {
        email = editTextEmail.getText().toString().trim();
        password = editTextPassword.getText().toString().trim();
    }

    /**
     * The result comes back in onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the Facebook CallbackManager; without it the LoginButton callback
        // registered in onCreate never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Timber.wtf("handleSignInResult: %s", result.getStatus().getStatusCode());
        // A failed Google result produces no toast and no dialog, because dialog.show() sits
        // inside this branch.
        if (result.isSuccess()) {
            dialog.show();
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null && acct.getDisplayName() != null) {
                // Splits the display name on runs of whitespace: "Ann Lee Smith" gives fname "Ann"
                // and lname "Lee", and "Smith" is dropped. A one-word name leaves lname unset.
                String name[] = acct.getDisplayName().split("\\s+");
                Timber.wtf("gemail %s", acct.getEmail());
                user.realmSet$email(acct.getEmail());
                user.realmSet$fname(name[0]);
                if (name.length > 1)
                    user.realmSet$lname(name[1]);
                if (acct.getPhotoUrl() != null)
                    user.realmSet$imageUrl(acct.getPhotoUrl().toString());
                Timber.wtf(" google image %s", user.realmGet$imageUrl());

                // Social logins share the "sign up" request in performLogin, with the source
                // naming the provider.
                performLogin(acct.getEmail(), user.realmGet$fname(), "google");
            } else {
                dialog.dismiss();
                Toast.makeText(this, "Google login failed", Toast.LENGTH_LONG).show();
            }
        }
    }


    public void getFbdata() {

        // Uses the access token that the LoginButton just obtained; the callback runs after the
        // Graph request finishes.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        Timber.wtf("user details JSON %s", response.toString());
                        JSONObject detailsJson;
                        try {
                            // getString throws if a field is missing (for example no email on the
                            // account), which sends control to the catch block.
                            detailsJson = response.getJSONObject();
                            String email = detailsJson.getString("email");
                            user.realmSet$email(email);
                            user.realmSet$fname(detailsJson.getString("first_name"));
                            user.realmSet$lname(detailsJson.getString("last_name"));
                            // Builds the profile picture URL from the Graph user id rather than
                            // requesting a picture field.
                            user.realmSet$imageUrl("https://graph.facebook.com/" + detailsJson.getString("id") + "/picture?type=large");

                            performLogin(email, user.realmGet$fname(), "fb");


                        } catch (Exception e) {
                            e.printStackTrace();
                            Timber.wtf("exception %s", e.toString());
                            dialog.dismiss();
                            Toast.makeText(LgnActivity.this, "Facebook login failed", Toast.LENGTH_LONG).show();

                        }
                    }
                });
        Bundle parameters = new Bundle();
        // The "gender" field is requested but not read in the callback.
        parameters.putString("fields", "email,first_name,gender,last_name,id");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Sends a "sign up" request for Google and Facebook users; a password is never part of it.
     */
    void performLogin(final String email, final String fname, final String source) {
        RetrofitModels.WebServices ser = MyApp.retrofit
                .create(RetrofitModels.WebServices.class);

        HashMap<String, Object> createUser = new HashMap<>();
        createUser.put("email", email);
        createUser.put("fname", fname);
        createUser.put("token", FirebaseInstanceId.getInstance().getToken());
        createUser.put("type", "sign up");
        createUser.put("source", source);


        Call<RetrofitModels.LoginModel> call = ser.uploadCreateUser(createUser);
        Timber.wtf("login url is %s", call.request().url().toString());

        call.enqueue(new Callback<RetrofitModels.LoginModel>() {
            @Override
            public void onResponse(Call<RetrofitModels.LoginModel> call, Response<RetrofitModels.LoginModel> response) {
                // Passes fname and source as loginResponse's first and second values, which is
                // what a retry through performLogin needs. The email for the retry is read back
                // from the user field.
                loginResponse(response, fname, source, false);

            }

            @Override
            public void onFailure(Call<RetrofitModels.LoginModel> call, Throwable t) {
                Timber.wtf("login fail %s", t.toString());
            }
        });
    }


    public void disconnectFromFacebook() {

        if (AccessToken.getCurrentAccessToken() == null) {
            return; // already logged out
        }

        LoginManager.getInstance().logOut();

    }

    /**
     * The meaning of first and second depends on isCustom: email and password for the email path,
     * fname and source for the social path. Only the first empty body per activity triggers a
     * retry; a later one shows an error.
     */
    private void loginResponse(Response<RetrofitModels.LoginModel> response, String first, String second, boolean isCustom) {

        if (response.body() == null) {
            // When this point is reached from a social login, the progress dialog stays shown.
            if (login_try != 0) {
                Toast.makeText(this, "An error occurred", Toast.LENGTH_SHORT).show();
                return;
            }
            login_try = 1;
            if (isCustom == false)
                performLogin(user.realmGet$email(), first, second);
            else
                customLoginVerification(first, second);
            return;
        }
        user.realmSet$id(response.body().uid);
        // The addresses are copied from the response only when the user object already holds a
        // non-null list.
        if (user.realmGet$addresses() != null) {
            user.realmSet$addresses(new RealmList<>(response.body().addresses.toArray(new Address[response.body().addresses.size()])));
        }

        // userHasNoAddress is a static flag that MapActivity reads after it starts, so it is set
        // before that activity is launched.
        realm.beginTransaction();
        if (user.realmGet$addresses() == null || response.body().addresses.size() == 0)
            MapActivity.userHasNoAddress = true;
        Timber.wtf("userid is is %s", response.body().uid);
        // Copies the unmanaged user into Realm; later changes to the user field are not written to
        // the database.
        realm.copyToRealm(user);
        realm.commitTransaction();
        startActivity(new Intent(this, MapActivity.class));
        this.dialog.dismiss();
        // Finishing removes the login screen from the back stack, so pressing back in MapActivity
        // does not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes the Realm instance opened in viewInitialization; a server reply that arrives
        // after this point would write to a closed instance.
        realm.close();
        super.onDestroy();
    }
}
