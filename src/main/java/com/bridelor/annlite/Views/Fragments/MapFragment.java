/*
 * Finds shops for a search term and shows them as map markers and as a list in a sliding panel
 * below the map. Every search path sets the shared MyApp search fields and then calls
 * getShopsForProducts. These paths are the two text fields, autocomplete items, speech,
 * spell-checker suggestions, the split picker and the category dialog. getShopsForProducts posts
 * to the web service with the search location slat/slng. A response with shops goes through
 * handleResp and calcZoom, which rebuild the markers in the same order as shops, so clickedShop
 * can be looked up by marker index. Location comes from onMapReady: a settings check, then the
 * permission, then one fix, which also starts reverse geocoding and, after the first address, the
 * camera listeners.
 */
package com.bridelor.annlite.Views.Fragments;

import android.Manifest;
import android.animation.Animator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bridelor.annlite.R;
import com.bridelor.annlite.Adapters.ItemSearchAdapter;
import com.bridelor.annlite.Adapters.MapSettingAdapter;
import com.bridelor.annlite.Adapters.ShopsAdapter;
import com.bridelor.annlite.Adapters.ShowCategoryAdapter;
import com.bridelor.annlite.Adapters.SplitAdapter;
import com.bridelor.annlite.Miscellaneous.DashedLine;
import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.Miscellaneous.RetrofitModels;
import com.bridelor.annlite.Miscellaneous.RetrofitModels.WebServices;
import com.bridelor.annlite.Miscellaneous.Util;
import com.bridelor.annlite.RealmModels.Category;
import com.bridelor.annlite.RealmModels.Search;
import com.bridelor.annlite.RealmModels.Shop;
import com.bridelor.annlite.RealmModels.User;
import com.bridelor.annlite.Views.Activities.MapActivity;
import com.bridelor.annlite.Views.CustomViews.CustomFrameLayout;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class MapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, LocationListener, EasyPermissions.PermissionCallbacks, SpellCheckerSession.SpellCheckerSessionListener {

    /**
     * Request code given to startResolutionForResult when the location settings need the user's
     * consent; the answer goes to the hosting activity, not to this fragment.
     */
    public static final int locaReq = 43;
    final int LOCATION_PERMISSION = 42;
    final int AUDIO_PERMISSION = 44;
    /**
     * Opened in onCreateView and closed in onDestroy; user, the search history and the shop flags
     * are all read or written through it.
     */
    public Realm realm;
    public User user;
    public TextView address;
    /**
     * Shop whose marker was last tapped; the detail actions (call, directions, share, remove,
     * favourite, delivery) all read it, so they only make sense after a marker click.
     */
    public Shop clickedShop;
    /**
     * Filled by calcZoom with one marker per shop in list order, so markers.get(i) belongs to
     * shops.get(i); handleResp clears it together with the map.
     */
    public ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Last shop list received from the server. It stays unchanged when a response carries only
     * split words or categories, and the distance filter only narrows the adapter's copy.
     */
    List<Shop> shops = new ArrayList<>();
    /**
     * Scratch list for the distance filter, emptied at the start of every apply; its starting
     * capacity is zero because shops is still empty here.
     */
    ArrayList distFilterArray = new ArrayList<>(shops.size());
    SpellCheckerSession mSpellChecker;
    GoogleApiClient mGoogleApiClient;
    GoogleMap googleMap;
    ShopsAdapter shopAdap;
    SeekBar distSeekBar;
    LocationRequest mLocationRequest;
    /**
     * lat/lng hold the device fix, while slat/slng are the location sent with searches and may
     * instead come from the home address or a chosen place.
     */
    double slat, slng, lat, lng;
    /**
     * Set by handleResp when the server says the match was a product; it decides whether the
     * delivery button lists the shop's products or starts an order check.
     */
    public boolean isProductSearched = false;
    ImageView cleartxt, cleartxt1, pushpin;
    SupportMapFragment mapFragment;
    ProgressDialog progress, progrsBar;
    RecyclerView shopList, catRec;
    private Toolbar toolbar;
    AlertDialog removeDialog;
    public ImageView shareshop, favs, remove, call, dir, searchIcon, imgHome, blimg, blur, shareImg, cncl, filterImage, colShops, delivery, shopRating, menuIcon;
    public RelativeLayout detailslyt, toggleLyt, topRel;
    RelativeLayout cntnr, placesLyt;
    public RelativeLayout srcsimple, lytCurrentAddress;
    LinearLayout splitLyt;
    LinearLayout forcentering;
    EditText placesearch;
    FrameLayout end;
    AutoCompleteTextView txt, txt1;
    RecyclerView placerec;
    CardView card;
    public SlidingUpPanelLayout panel;
    SpeechRecognizer sr;
    DashedLine line;
    /**
     * Ensures the location-settings prompt is shown at most once before falling back to the home
     * address or the location picker.
     */
    public boolean locationPromptShown = false;
    TextView nearDot;
    TextView addr;
    TextView currentAddress;
    public RelativeLayout mapCnt;
    final int animDuration = 350;
    ImageView mic, mic1;
    ImageView src, src1;
    /**
     * When true, the pushpin and dashed line reappear as soon as the camera starts moving;
     * handleResp turns it off once results are on the map.
     */
    public boolean showPin = false;
    MapOrList state = MapOrList.SPLIT;
    /**
     * Layout measurements taken on the first camera move; a cardHeight of zero means nothing is
     * measured yet, and onCameraIdle does nothing until then.
     */
    int cardHeight, forcenterHeight, addrHeight;
    float forcenterY, addrY, addrX;
    /**
     * The reverse-geocoding task in flight; getAddress cancels it before starting a new one, so
     * only the newest position fills the address views.
     */
    placeAsync async;
    TextView shopCount;
    ItemSearchAdapter searchAdapter;
    TextView dialogMessageText;
    TextView suggestResult1;
    TextView suggestResult2;
    TextView suggestResult3;
    Button skipSuggestionsDialog;
    Dialog productNotFoundFeedbackDialog;
    RecyclerView recycOtherCategory;
    /**
     * Reads the first of the three suggestions the spell checker was asked for; see the following
     * lines.
     */
    boolean isPlural = false;
    ArrayList<Category> annCategories;
    public Animator.AnimatorListener detailsFadeListener;
    Animator.AnimatorListener placesFadeListener;
    Button splitOther;
    RecyclerView splitProdRec;
    ImageView imgHeartIcon;
    Dialog myDialog;
    int distProgressValue;
    Button dialogApply, dialogCancel;
    TextView txtDistFilter, inametxt;
    ImageView DCancel;
    Dialog dialog;
    /**
     * Speech callbacks. Each result or error detaches this listener from the recognizer, which is
     * why doSpeechStuff attaches it again before every listening session.
     */
    RecognitionListener listener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {

        }

        @Override
        public void onBeginningOfSpeech() {

        }

        @Override
        public void onRmsChanged(float rmsdB) {

        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onError(int error) {
            // Stops and detaches so that a later mic tap starts from a clean recognizer.
            sr.stopListening();
            sr.setRecognitionListener(null);
            Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResults(Bundle results) {
            // The results list is ordered by confidence, so index 0 is the most likely
            // transcription. filterResults strips filler words from it and runs the search.
            ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            filterResults(data.get(0));
            sr.stopListening();
            sr.setRecognitionListener(null);
        }

        @Override
        public void onPartialResults(Bundle partialResults) {

        }

        @Override
        public void onEvent(int eventType, Bundle params) {

        }
    };

    public MapFragment() {
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the system-settings dialog; an ordinary denial leaves
        // things as they are, and the next tap or settings check asks again. The dialog reports
        // back under LOCATION_PERMISSION's request code.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this, "please enable the permissions")
                    .setTitle("Ann needs these permissions !!!")
                    .setPositiveButton("Settings")
                    .setNegativeButton("Nope", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setRequestCode(LOCATION_PERMISSION)
                    .build()
                    .show();

        }

    }

    @Override
    public void onGetSuggestions(SuggestionsInfo[] results) {
    }


    /**
     * Runs after handlesearch sent the typed text as one TextInfo, so results[0] is that text.
     * getSuggestionsInfoAt(0) holds the suggestions for its first word only. A picked suggestion
     * replaces the whole search text, is stored in the history and searched. Skip searches the
     * typed text unchanged without storing it. With no suggestions at all, the typed text is
     * stored and searched at once.
     */
    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_search_suggestions);
        dialogMessageText = (TextView) dialog.findViewById(R.id.msg);
        suggestResult1 = (TextView) dialog.findViewById(R.id.suggestions1);
        suggestResult2 = (TextView) dialog.findViewById(R.id.suggestions2);
        suggestResult3 = (TextView) dialog.findViewById(R.id.suggestions3);
        skipSuggestionsDialog = (Button) dialog.findViewById(R.id.skip_suggestion_btn);


        if (results[0].getSuggestionsInfoAt(0).getSuggestionsCount() > 0) {
            dialogMessageText.setText("Did you mean?");

            // At most three suggestions were requested. getSuggestionAt reads an array, so with
            // one or two suggestions the next index throws ArrayIndexOutOfBoundsException. The
            // catch stops filling there, and the remaining TextViews keep the text from the
            // layout.
            try {
                if (!results[0].getSuggestionsInfoAt(0).getSuggestionAt(0).equals("")) {
                    suggestResult1.setText(results[0].getSuggestionsInfoAt(0).getSuggestionAt(0));
                }

                if (!results[0].getSuggestionsInfoAt(0).getSuggestionAt(1).equals("")) {
                    suggestResult2.setText(results[0].getSuggestionsInfoAt(0).getSuggestionAt(1));
                }

                if (!results[0].getSuggestionsInfoAt(0).getSuggestionAt(2).equals("")) {
                    suggestResult3.setText(results[0].getSuggestionsInfoAt(0).getSuggestionAt(2));
                }
            } catch (ArrayIndexOutOfBoundsException e) {

            }

            // All three suggestion views share this handler; the clicked view's own text becomes
            // MyApp.txt before the search is sent.
            View.OnClickListener suggestionClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView t = (TextView) view;
                    dialog.dismiss();
                    insertSearchTermIntoRealm(t.getText().toString());
                    MyApp.txt = t.getText().toString();
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("action", "search");
                    getShopsForProducts(params);
                }
            };
            suggestResult1.setOnClickListener(suggestionClick);
            suggestResult2.setOnClickListener(suggestionClick);
            suggestResult3.setOnClickListener(suggestionClick);

            // Skipping keeps MyApp.txt as typed; unlike the other two branches it does not add the
            // term to the search history.
            skipSuggestionsDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("action", "search");
                    getShopsForProducts(params);
                }
            });
            dialog.show();
        } else {
            insertSearchTermIntoRealm(MyApp.txt);
            HashMap<String, Object> params = new HashMap<>();
            params.put("action", "search");
            getShopsForProducts(params);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with Realm.getDefaultInstance in onCreateView. The spell-checker session created
        // lazily in onResume is released here as well, because it outlives individual views.
        realm.close();
        if (mSpellChecker != null)
            mSpellChecker.close();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The recognizer made for this view is released with it.
        sr.destroy();
        try {
            // The child map fragment is removed when the view goes away. A commit after the state
            // has been saved throws IllegalStateException, and that case is ignored.
            getFragmentManager().beginTransaction().remove(mapFragment).commit();
        } catch (IllegalStateException e) {

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.map_fragment, container, false);
        // A recreated view closes the Realm of the view before it, so one instance stays open.
        if (realm != null)
            realm.close();
        realm = Realm.getDefaultInstance();
        // Takes the first stored User. Many later calls dereference user, so the fragment assumes
        // a logged-in user row exists.
        user = realm.where(User.class).findFirst();
        currentAddress = (TextView) v.findViewById(R.id.txt_current_address);
        panel = (SlidingUpPanelLayout) v.findViewById(R.id.sliding_layout);
        // The panel starts expanded and ignores drags, so it only opens and closes through
        // toggleLyt, marker taps and handleResp.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        panel.setTouchEnabled(false);
        lytCurrentAddress = (RelativeLayout) v.findViewById(R.id.lyt_current_address);
        // The activity owns the API client; location, settings and Places calls in this fragment
        // all go through it.
        mGoogleApiClient = ((MapActivity) getActivity()).mGoogleApiClient;
        // mLocationRequest has to exist before onMapReady runs checkLocaOn, which builds the
        // settings request from it; getMapAsync only answers later, so calling this first is
        // enough.
        initLocReq();
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        initialSetup(v);
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuDialog();
            }
        });

        // Blocking spinner shown for every shop search, removal and favourite call, and dismissed
        // in their callbacks.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Loading...");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        return v;
    }

    /**
     * Binds all views and wires their listeners. It also creates the speech recognizer for this
     * view, which onDestroyView destroys.
     */
    void initialSetup(View v) {
        txt = (AutoCompleteTextView) v.findViewById(R.id.search);
        txt1 = (AutoCompleteTextView) v.findViewById(R.id.search1);
        cntnr = (RelativeLayout) v.findViewById(R.id.cntnr);
        src = (ImageView) v.findViewById(R.id.src_img);
        src1 = (ImageView) v.findViewById(R.id.src_img1);
        mic = (ImageView) v.findViewById(R.id.mic_img);
        mic1 = (ImageView) v.findViewById(R.id.mic_img1);
        imgHome = (ImageView) v.findViewById(R.id.img_home);
        srcsimple = (RelativeLayout) v.findViewById(R.id.srcsimple);
        inametxt = (TextView) v.findViewById(R.id.inametxt);
        addr = (TextView) v.findViewById(R.id.addr);
        end = (FrameLayout) v.findViewById(R.id.search_layout_switch);
        pushpin = (ImageView) v.findViewById(R.id.pushpin);
        card = (CardView) v.findViewById(R.id.card);
        placesearch = (EditText) v.findViewById(R.id.placesearch);
        placerec = (RecyclerView) v.findViewById(R.id.place_rec);
        placesLyt = (RelativeLayout) v.findViewById(R.id.places_lyt);
        line = (DashedLine) v.findViewById(R.id.line);
        ProgressWheel wheel = (ProgressWheel) v.findViewById(R.id.progress_wheel);
        ProgressWheel wheel1 = (ProgressWheel) v.findViewById(R.id.progress_wheel1);
        imgHeartIcon = (ImageView) v.findViewById(R.id.img_heart_icon);

        forcentering = (LinearLayout) v.findViewById(R.id.forcentering);
        nearDot = (TextView) v.findViewById(R.id.neardot);
        // Place suggestions for choosing a different search location. The text watcher below
        // refilters the adapter on every edit, and getPlaceById is the method that acts on a
        // chosen place.
        final MapSettingAdapter placeadap = new MapSettingAdapter(getActivity(), mGoogleApiClient, this);
        cleartxt = (ImageView) v.findViewById(R.id.cleartxt);
        cleartxt1 = (ImageView) v.findViewById(R.id.cleartxt1);
        cleartxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt.setText("");
            }
        });

        cleartxt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt1.setText("");
            }
        });
        // Each search field gets its own suggestion adapter with its own progress wheel, so the
        // two fields load suggestions independently.
        final ItemSearchAdapter sadap = new ItemSearchAdapter(getActivity());
        sadap.wheel = wheel;
        final ItemSearchAdapter sadap1 = new ItemSearchAdapter(getActivity());
        sadap1.wheel = wheel1;
        txt.setAdapter(sadap);
        txt1.setAdapter(sadap1);
        placerec.setLayoutManager(new LinearLayoutManager(getActivity()));
        placerec.setAdapter(placeadap);
        placesearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                placeadap.getFilter().filter(placesearch.getText().toString());
            }
        });
        // Lets the same listener serve both fade directions. A fade-in starts with the layout
        // INVISIBLE, so the start makes it visible and sets fromInVis, and the end only resets the
        // flag. A fade-out starts visible, so the flag stays false and the end hides the layout.
        placesFadeListener = new Animator.AnimatorListener() {
            boolean fromInVis;

            @Override
            public void onAnimationStart(Animator animator) {
                if (placesLyt.getVisibility() == View.INVISIBLE) {
                    fromInVis = true;
                    placesLyt.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!fromInVis && placesLyt.getVisibility() == View.VISIBLE) {
                    placesLyt.setVisibility(View.INVISIBLE);
                } else fromInVis = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        };
        // Tapping the location card leaves the simple search screen and fades in the place picker.
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                srcsimple.setVisibility(View.GONE);
                placesLyt.animate().alpha(1.f).setDuration(animDuration).setListener(placesFadeListener);
            }
        });
        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSpeechStuff();
            }
        });
        mic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSpeechStuff();
            }
        });

        // The search button always switches the window to resize mode and fades out the simple
        // search screen, even when the field is empty and handlesearch returns false.
        src.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlesearch(txt);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                animateSrc(true);
            }
        });
        src1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlesearch(txt1);
            }
        });
        txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Search, Next and Done all start the search. The key is reported as handled only
                // when there was text, so an empty field keeps the IME's default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (handlesearch(txt)) {
                        handled = true;
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        animateSrc(true);
                    }
                }
                return handled;
            }
        });
        txt1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (handlesearch(txt1)) {
                        handled = true;
                    }
                }
                return handled;
            }
        });
        // A picked suggestion searches directly through handleitemclick, without the spell-check
        // step.
        txt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                animateSrc(true);
                handleitemclick(sadap, i);
            }
        });
        txt1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                handleitemclick(sadap1, i);
            }
        });
        // Moves the main search box between the middle of the screen and the top. inMiddle stops
        // the animation from restarting on every keystroke. It moves up once the trimmed text is
        // longer than two characters and only returns when the text is empty, so deleting back to
        // one or two characters leaves it at the top.
        txt.addTextChangedListener(new TextWatcher() {
            boolean inMiddle = true;
            float cy = 0, mx = 0;
            final int dur = 350;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int b, int c) {

                if (inMiddle && txt.getText().toString().trim().length() > 2) {
                    cntnr.clearAnimation();
                    src.clearAnimation();
                    mic.clearAnimation();
                    inMiddle = false;
                    // The home positions are taken once, on the first move, and reused for every
                    // return. With MyApp.multiplier 2 the mic moves 80 px left and later 80 px
                    // back.
                    if (cy == 0) {
                        cy = cntnr.getY();
                        mx = mic.getX() - (40 * MyApp.multiplier);
                    }

                    cntnr.animate().y(50).setDuration(dur);
                    mic.animate().x(mx).setDuration(dur);
                    src.animate().alpha(1.f).setDuration(dur);
                } else if (!inMiddle && txt.getText().toString().trim().isEmpty()) {
                    cntnr.clearAnimation();
                    src.clearAnimation();
                    mic.clearAnimation();
                    inMiddle = true;
                    cntnr.animate().y(cy).setDuration(dur);
                    mic.animate().x(mx + (40 * MyApp.multiplier)).setDuration(dur);
                    src.animate().alpha(0.f).setDuration(dur);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (txt.getText().toString().length() > 0) cleartxt.setVisibility(View.VISIBLE);
                else cleartxt.setVisibility(View.INVISIBLE);

            }
        });

        txt1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (txt1.getText().toString().length() > 0) cleartxt1.setVisibility(View.VISIBLE);
                else cleartxt1.setVisibility(View.INVISIBLE);
            }
        });

        toggleLyt = (RelativeLayout) v.findViewById(R.id.toggle_con);
        topRel = (RelativeLayout) v.findViewById(R.id.top_rel);
        blimg = (ImageView) v.findViewById(R.id.blimg);
        blur = (ImageView) v.findViewById(R.id.blur_view);
        colShops = (ImageView) v.findViewById(R.id.collapse);
        // The flag mirrors the panel state this click last set; the scaleY flip turns the arrow
        // icon upside down while the panel is collapsed.
        toggleLyt.setOnClickListener(new View.OnClickListener() {
            boolean isCollapsed = false;

            @Override
            public void onClick(View view) {
                panel.setPanelState(isCollapsed ? SlidingUpPanelLayout.PanelState.EXPANDED : SlidingUpPanelLayout.PanelState.COLLAPSED);
                colShops.setScaleY(isCollapsed ? -1 : 1);
                isCollapsed = !isCollapsed;
            }
        });

        detailslyt = (RelativeLayout) v.findViewById(R.id.detailslyt);
        cncl = (ImageView) v.findViewById(R.id.cncl);
        call = (ImageView) v.findViewById(R.id.call);
        favs = (ImageView) v.findViewById(R.id.fav);
        dir = (ImageView) v.findViewById(R.id.dir);
        remove = (ImageView) v.findViewById(R.id.rem);
        delivery = (ImageView) v.findViewById(R.id.delivery);
        shopRating = (ImageView) v.findViewById(R.id.rating1);
        shareshop = (ImageView) v.findViewById(R.id.shareshop);
        address = (TextView) v.findViewById(R.id.addresstxt);
        // Shares the search term and a Google Maps link for the tapped shop. The shop name is
        // URL-encoded for the q parameter, and ll plus z=17 center the map on the shop. UTF-8 is
        // always supported, so the catch is not expected to run.
        shareshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String prod = "for *** " + MyApp.txt.toUpperCase() + " *** ";
                String toShare = "This is a auto-generated message from *** Ann *** " + "\n" + " Your friend " + user.realmGet$fname() + " would like to share a shop " + prod + "near you" + " \n \n";

                Intent iShare = new Intent(Intent.ACTION_SEND);
                iShare.setType("text/plain");
                Shop s = clickedShop;

                String strMapLink = null;
                try {
                    strMapLink = "http://maps.google.com/?ie=UTF8&q=" + URLEncoder.encode(s.realmGet$shopName(), "UTF-8")
                            + "&ll=" + s.realmGet$latitude() + "," + s.realmGet$longitude() + "&z=17";

                    toShare += s.realmGet$shopName() + "\n" + strMapLink + "\n" + "\n";

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                iShare.putExtra(Intent.EXTRA_TEXT, toShare);
                startActivity(Intent.createChooser(iShare, "Share"));


            }
        });
        // The rating screen is added over the container with a back-stack entry, so Back returns
        // to this map.
        shopRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, new ShopRatingFragment()).addToBackStack(null).commit();
            }
        });

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is kept in a field so that saveRemovedShopToServer's callbacks can
                // close it when the server answers.
                removeDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("Remove Shop?")
                        .setMessage("Are you sure you want to remove shop?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                saveRemovedShopToServer();

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            }
        });

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed; a missing or empty number shows a toast instead.
                if (clickedShop.realmGet$shopPhone() != null && !clickedShop.realmGet$shopPhone().isEmpty()) {
                    Uri number = Uri.parse("tel:" + clickedShop.realmGet$shopPhone());
                    Intent dial = new Intent(Intent.ACTION_DIAL, number);
                    getActivity().startActivity(dial);
                } else {
                    Toast.makeText(getActivity(), "number unavailable", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double lt = clickedShop.realmGet$latitude();
                double ln = clickedShop.realmGet$longitude();
                // The google.navigation URI asks a navigation app to start directions to the
                // shop's coordinates.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + lt + "," + ln);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                getActivity().startActivity(mapIntent);
            }
        });

        favs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteShop();
            }
        });

        delivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a product match the button lists the shop's items. Otherwise the server is
                // first asked whether this user already has a pending order, and only without one
                // does the delivery confirmation open.
                if (isProductSearched) {
                    MyApp.shopid = clickedShop.realmGet$shopId();
                    moveToNextFragment(new ProductItemsFragment());
                } else {
                    //Check if current user has any order already in pending
                    initProgressBar("Loading....Please wait");

                    WebServices service = MyApp.retrofit.create(WebServices.class);

                    HashMap<String, Object> getExistingId = new HashMap<>();
                    getExistingId.put("userId", user.realmGet$id());
                    Call<RetrofitModels.ExistingOrder> call = service.uploadGetExistingId(getExistingId);

                    call.enqueue(new Callback<RetrofitModels.ExistingOrder>() {
                        @Override
                        public void onResponse(Call<RetrofitModels.ExistingOrder> call, Response<RetrofitModels.ExistingOrder> response) {
                            progrsBar.dismiss();
                            if (response.body() == null) {
                                Toast.makeText(getActivity(), "An error occurred", Toast.LENGTH_SHORT).show();
                            } else if (response.body().orderExists) {
                                Toast.makeText(getActivity(), "Your order is pending", Toast.LENGTH_SHORT).show();
                            } else {
                                moveToNextFragment(new ConfirmDeliveryFragment());
                            }
                        }

                        @Override
                        public void onFailure(Call<RetrofitModels.ExistingOrder> call, Throwable t) {
                            progrsBar.dismiss();
                            Toast.makeText(getActivity(), "Check your internet connection.!", Toast.LENGTH_SHORT).show();

                        }
                    });

                }

            }
        });

        // Same two-direction fade pattern as placesFadeListener. The header also switches between
        // the tapped shop's name while details show and the shop count once they hide.
        detailsFadeListener = new Animator.AnimatorListener() {
            boolean fromInVis;

            @Override
            public void onAnimationStart(Animator animator) {
                if (detailslyt.getVisibility() == View.INVISIBLE) {
                    fromInVis = true;
                    detailslyt.setVisibility(View.VISIBLE);
                    shopCount.setText(clickedShop.realmGet$shopName());
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!fromInVis && detailslyt.getVisibility() == View.VISIBLE) {
                    detailslyt.setVisibility(View.INVISIBLE);
                    shopCount.setText(shops.size() + " Shops found");
                } else fromInVis = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        };

        sr = SpeechRecognizer.createSpeechRecognizer(getActivity());

        shopList = (RecyclerView) v.findViewById(R.id.shops_rec);
        shopList.setLayoutManager(new LinearLayoutManager(getActivity()));
        shareImg = (ImageView) v.findViewById(R.id.shareimg);
        filterImage = (ImageView) v.findViewById(R.id.filterimg);
        // Shares at most seven results: with 10 shops num is 7, with 3 it is 3. Each entry is the
        // shop name followed by a map link built like the single-shop share.
        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shops.size() == 0) {
                    Toast.makeText(getActivity(), "No shops to share", Toast.LENGTH_SHORT).show();
                } else {
                    String prod = "for *** " + MyApp.txt.toUpperCase() + " *** ";
                    String toShare = "This is a auto-generated message from *** Ann *** " + "\n" + " Your friend " + user.realmGet$fname() + " would like to share results " + prod + "near you" + " \n \n";

                    Intent iShare = new Intent(Intent.ACTION_SEND);
                    iShare.setType("text/plain");
                    int num = shops.size() < 7 ? shops.size() : 7;
                    for (int i = 0; i < num; i++) {
                        Shop s = shops.get(i);
                        String strMapLink = null;
                        try {
                            strMapLink = "http://maps.google.com/?ie=UTF8&q=" + URLEncoder.encode(s.realmGet$shopName(), "UTF-8")
                                    + "&ll=" + s.realmGet$latitude() + "," + s.realmGet$longitude() + "&z=17";
                            toShare += s.realmGet$shopName() + "\n" + strMapLink + "\n" + "\n";
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                    iShare.putExtra(Intent.EXTRA_TEXT, toShare);
                    startActivity(Intent.createChooser(iShare, "Share"));
                }
            }
        });

        filterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFilterPopup(view);
            }
        });

        menuIcon = (ImageView) v.findViewById(R.id.imgMenu);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog();
            }
        });
        toolbar = (Toolbar) v.findViewById(R.id.mapToolbar);
        mapCnt = (RelativeLayout) v.findViewById(R.id.mapCnt);
        shopCount = (TextView) v.findViewById(R.id.shop_count);
        RealmResults<Search> all = realm.where(Search.class).equalTo("userId",user.realmGet$id()).findAll();
        ArrayList searchList = new ArrayList(all.size());

        //Add all elements into the list
        searchList.addAll(all.subList(0, all.size()));
        searchAdapter = new ItemSearchAdapter(getActivity());
        searchIcon = (ImageView) v.findViewById(R.id.searchiconProduct);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.setVisibility(View.GONE);
                end.setVisibility(View.VISIBLE);
            }
        });
        splitLyt = (LinearLayout) v.findViewById(R.id.split_lyt);
        splitOther = (Button) v.findViewById(R.id.otherbtn);
        // The Other button in the split picker asks the server with action getcats;
        // getShopsForProducts handles whatever that response carries.
        splitOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                splitLyt.setVisibility(View.GONE);
                HashMap<String, Object> params = new HashMap<>();
                params.put("action", "getcats");
                getShopsForProducts(params);
            }
        });
        splitProdRec = (RecyclerView) v.findViewById(R.id.split_rec);
        catRec = (RecyclerView) v.findViewById(R.id.split_cat_rec);
        splitProdRec.setLayoutManager(new LinearLayoutManager(getActivity()));
        catRec.setLayoutManager(new LinearLayoutManager(getActivity()));
        CustomFrameLayout spy = (CustomFrameLayout) v.findViewById(R.id.spylyt);
        spy.setFrag(this);
    }

    /**
     * Builds a new filter dialog on each tap, with the slider reset to its full 3500 metre range.
     * The label only updates when the user lets go of the slider, but distProgressValue follows
     * every change.
     */
    private void getFilterPopup(View view) {
        myDialog = new Dialog(view.getContext());
        myDialog.setContentView(R.layout.filter_popup);
        myDialog.setCancelable(true);
        myDialog.show();
        distSeekBar = (SeekBar) myDialog.findViewById(R.id.distance_seekbar_bar);
        txtDistFilter = (TextView) myDialog.findViewById(R.id.distProgress);
        dialogCancel = (Button) myDialog.findViewById(R.id.btnCancel);
        dialogApply = (Button) myDialog.findViewById(R.id.btnApplyFilter);

        distSeekBar.setMax(3500);
        // The slider starts at the whole range that the label shows.
        distSeekBar.setProgress(distSeekBar.getMax());
        distProgressValue = distSeekBar.getMax();
        txtDistFilter.setText("Distance From 0mtr To " + distSeekBar.getMax() + "mtr");
        distSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                distProgressValue = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                txtDistFilter.setText("Distance From 0mtr To " + distProgressValue + "mtr");

            }
        });

        // Keeps the shops whose distance is at or below the slider value and shows them in the
        // list. With the slider at 1200 and shops at 800 and 1500, one shop remains and the header
        // reads 1 Shops found. shops and the markers are not touched, so the map still shows every
        // result.
        dialogApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                distFilterArray.clear();

                if (shops.size() == 0) {
                    Toast.makeText(getActivity(), "No Shops Found To Filter", Toast.LENGTH_SHORT).show();
                } else {
                    for (int i = 0; i < shops.size(); i++) {
                        if (shops.get(i).realmGet$distance() <= distProgressValue)
                            distFilterArray.add(shops.get(i));
                    }

                }
                shopAdap.shopsGenerated.clear();
                shopAdap.shopsGenerated.addAll(distFilterArray);
                shopAdap.notifyDataSetChanged();
                shopCount.setText(distFilterArray.size() + " Shops " + "found");
                myDialog.dismiss();
            }
        });

        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });

    }

    /**
     * Opens the menu and blurs the map behind it. The map snapshot goes into blur, then Blurry
     * captures topRel with that image and draws a blurred copy into blimg. googleMap is only set
     * in onMapReady.
     */
    private void menuDialog() {
        MenuDialog dialog = new MenuDialog();
        dialog.frag = MapFragment.this;
        dialog.show(getActivity().getSupportFragmentManager(), "Menu");

        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                blur.setVisibility(View.VISIBLE);
                topRel.setVisibility(View.VISIBLE);
                blur.setImageBitmap(bitmap);
                blimg.setVisibility(View.VISIBLE);
                Blurry.with(getActivity())
                        .radius(10)
                        .sampling(3)
                        .capture(topRel)
                        .into(blimg);
            }
        });
    }

    /**
     * Autocomplete rows carry either an item name or just a product name. The search text prefers
     * the item name, and both names are kept in MyApp for the request and later screens.
     */
    void handleitemclick(ItemSearchAdapter s, int i) {
        RetrofitModels.Item item = s.getItem(i);
        if (item.name != null) MyApp.txt = item.name;
        else MyApp.txt = item.productName;
        MyApp.pname = item.productName;
        MyApp.iname = item.name;
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "search");
        getShopsForProducts(params);
    }

    /**
     * Returns true only when the field has text. The search itself starts in
     * onGetSentenceSuggestions after the spell checker answers, or here at once when the device
     * has no spell checker session.
     */
    boolean handlesearch(AutoCompleteTextView t) {
        boolean hasText = false;
        if (Util.nonEmpty(t)) {
            hasText = true;
            // A typed search is not tied to a previously picked item, so the item name is cleared.
            MyApp.iname = null;
            MyApp.txt = t.getText().toString();
            // The 3 matches the three suggestion views in the dialog built by
            // onGetSentenceSuggestions.
            if (mSpellChecker != null)
                mSpellChecker.getSentenceSuggestions(new TextInfo[]{new TextInfo(MyApp.txt)}, 3);
            else {
                insertSearchTermIntoRealm(MyApp.txt);
                HashMap<String, Object> params = new HashMap<>();
                params.put("action", "search");
                getShopsForProducts(params);
            }
        }
        return hasText;
    }

    /**
     * Returning true consumes the tap, so the map skips its default camera move; the info window
     * is shown here instead. The marker's index in markers is also the shop's index in shops,
     * because calcZoom adds them in the same order.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (detailslyt.getVisibility() == View.INVISIBLE) {
            detailslyt.animate().alpha(1.0f).setDuration(400).setListener(detailsFadeListener);
        }
        clickedShop = shops.get(markers.indexOf(marker));
        shopCount.setText(clickedShop.realmGet$shopName());
        address.setText(clickedShop.realmGet$address());
        if (panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED)
            panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        marker.showInfoWindow();
        return true;
    }

    /**
     * A tap on empty map closes the shop details, but only when they are showing.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (detailslyt.getVisibility() == View.VISIBLE) {
            detailslyt.animate().alpha(0.f).setDuration(400).setListener(detailsFadeListener);
        }

    }


    /**
     * Only the first fix is used: updates are removed right away. The fix becomes both the device
     * and the search location and is copied into MyApp. isFirst true makes the address task
     * install the camera listeners once that first address arrives.
     */
    @Override
    public void onLocationChanged(Location location) {
        lat = location.getLatitude();
        lng = location.getLongitude();
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        slat = lat;
        slng = lng;
        MyApp.lat = slat;
        MyApp.lng = slng;
        getAddress(lat, lng, true /* this is used to check this is first time the address is obtained */);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Starts the location chain: settings check, then permission, then a single location
        // update.
        checkLocaOn();
        final int panelPadding = (int) (280 * MyApp.multiplier),
                col_rec_size = (int) (80 * MyApp.multiplier);
        // Top padding of 230 px keeps map content clear of the search bar, and bottom padding
        // keeps it clear of the expanded panel. With multiplier 3 that bottom padding is 840 px.
        googleMap.setPadding(0, 230, 0, panelPadding);
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int x = size.x;
                // The collapsed panel stays 80 * multiplier tall so the toggle row remains
                // reachable.
                panel.setPanelHeight(col_rec_size);
                // After a one-second delay the pin's bottom is placed on the screen point of the
                // camera target. The dashed line then spans from the card's bottom to the pin's
                // top, less a gap of 20 * multiplier. Example: target y 900, pin height 100, card
                // y 50, card height 150, multiplier 2 gives 900 - 100 - 50 - 150 - 40 = 560 px.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Projection projection = googleMap.getProjection();
                        Point screenPosition = projection.toScreenLocation(googleMap.getCameraPosition().target);
                        pushpin.setY(screenPosition.y - pushpin.getHeight());
                        line.height = (int) (screenPosition.y - pushpin.getHeight() - card.getY() - card.getHeight() - (20 * MyApp.multiplier));
                        line.requestLayout();
                    }
                }, 1000);


            }
        });
    }

    /**
     * tomap true fades the simple search screen out and removes it from layout when the fade ends.
     * false makes it visible before fading it back in, so it is never faded while GONE.
     */
    private void animateSrc(boolean tomap) {
        float alpha = tomap ? 0.f : 1.f;
        ViewPropertyAnimator vpa = srcsimple.animate().alpha(alpha).setDuration(animDuration);
        if (tomap) {
            vpa.withEndAction(new Runnable() {
                @Override
                public void run() {
                    srcsimple.setVisibility(View.GONE);
                }
            });
        } else {
            vpa.withStartAction(new Runnable() {
                @Override
                public void run() {
                    srcsimple.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Single entry point for every server search. The caller supplies action, and the common
     * fields are added here from the user, the search location and MyApp. The spinner stays up
     * until a callback dismisses it.
     */
    void getShopsForProducts(HashMap<String, Object> params) {
        if (srcsimple.getVisibility() == View.VISIBLE) {
            animateSrc(true);
        }
        inametxt.setText(MyApp.txt);
        progress.show();

        WebServices service = MyApp.retrofit.create(WebServices.class);
        params.put("userId", user.realmGet$id());
        params.put("limit", 50);
        params.put("lat", slat);
        params.put("lng", slng);
        // \p{C} matches Unicode control, format and unassigned characters, which can come from
        // speech or pasted text. The cleaned text is written back to MyApp.txt, so later screens
        // and shares see the same string.
        MyApp.txt = MyApp.txt.replaceAll("\\p{C}", "");
        params.put("text", MyApp.txt);
        params.put("isItem", false);
        params.put("isProduct", false);
        params.put("productName", MyApp.pname);


        Timber.wtf("shopparams %s", params.toString());
        Call<RetrofitModels.Shops> call = service.getShops(params);
        Timber.wtf("url is %s", call.request().url().toString());
        call.enqueue(new Callback<RetrofitModels.Shops>() {
            @Override
            public void onResponse(Call<RetrofitModels.Shops> call, Response<RetrofitModels.Shops> response) {
                progress.dismiss();
                if (response.body() == null) {
                    Toast.makeText(getActivity(), "An error occurred", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any answered request closes a still-open category dialog; this is how a submit
                // from that dialog ends once the server replies.
                if (productNotFoundFeedbackDialog != null) {
                    productNotFoundFeedbackDialog.dismiss();
                    productNotFoundFeedbackDialog = null;
                }
                // A response with shops takes priority. Otherwise split words show the split
                // picker, and categories open the category feedback dialog; shops then keeps the
                // last results, which the markers on the map still stand for.
                if (response.body().shops != null) {
                    shops = response.body().shops;
                    handleResp(response);
                } else if (response.body().splitwords != null) {
                    splitLyt.setVisibility(View.VISIBLE);
                    SplitAdapter splitAdapter = new SplitAdapter(MapFragment.this, response.body().splitwords);
                    catRec.setAdapter(splitAdapter);
                } else if (response.body().anncats != null) {
                    if (response.body().anncats.size() > 0) {
                        // Product not found: let the user pick the categories where it can be found
                        annCategories = new ArrayList<>();
                        annCategories.addAll(response.body().anncats);

                        showNoResultFeedbackDialog();
                    } else {
                        // progrsBar is only created by the delivery check, so it may still be null
                        // here.
                        if (progrsBar != null) {
                            progrsBar.dismiss();
                        }

                        Toast.makeText(getActivity(), "No other Categories at the moment", Toast.LENGTH_SHORT).show();
                    }


                }
            }

            @Override
            public void onFailure(Call<RetrofitModels.Shops> call, Throwable t) {
                Timber.wtf("this sucks %s %s", t.toString(), call.request().url());
                progress.dismiss();
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(slat, slng), 17));
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches the result. On a grant it calls the matching
        // @AfterPermissionGranted method again, which then takes its granted branch; on a denial
        // it calls onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @AfterPermissionGranted(LOCATION_PERMISSION)
    private void getLocaPerm() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            // The blue-dot layer and the updates need the permission just checked.
            // onLocationChanged removes the updates after the first fix.
            googleMap.setMyLocationEnabled(true);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } else {
            EasyPermissions.requestPermissions(this, "Ann needs to use your location", LOCATION_PERMISSION, perms);
        }
    }

    @AfterPermissionGranted(AUDIO_PERMISSION)
    private void doSpeechStuff() {
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            sr.setRecognitionListener(listener);
            // The recognizer gets the listener first because the previous session's callbacks
            // detached it; the empty Intent leaves recognition at the recognizer's defaults.
            sr.startListening(new Intent());
            Toast.makeText(getActivity(), "Speak Now", Toast.LENGTH_SHORT).show();
        } else {
            EasyPermissions.requestPermissions(this, "Ann needs to record audio", AUDIO_PERMISSION, perms);
        }
    }

    /**
     * Shown when the server knows no shop for the term. A fixed grid of three common categories
     * sits above the server's anncats list, each grid with three columns. Skip searches again with
     * action getshops. Submit sends every checked category from both grids with the term.
     */
    private void showNoResultFeedbackDialog() {
        ArrayList<Category> commonCategoryList = new ArrayList<>();
        commonCategoryList.add(new Category("591c46f731ce1559fee64374", "Bakery", false));
        commonCategoryList.add(new Category("59325f8b0d79cd95afb1454e", "Provision Store", false));
        commonCategoryList.add(new Category("59328187533af5ff46f708c3", "Milk Dairy", false));
        productNotFoundFeedbackDialog = new Dialog(getActivity());
        productNotFoundFeedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close it; it closes through skip or when the next search
        // response arrives.
        productNotFoundFeedbackDialog.setCanceledOnTouchOutside(false);
        productNotFoundFeedbackDialog.setContentView(R.layout.dialog_product_not_found);
        productNotFoundFeedbackDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView txtDialogTitle = (TextView) productNotFoundFeedbackDialog.findViewById(R.id.txt_dialog_title_no_results);
        RecyclerView recycCategorySuggestion = (RecyclerView) productNotFoundFeedbackDialog.findViewById(R.id.recyc_dialog_category_suggestion);
        recycOtherCategory = (RecyclerView) productNotFoundFeedbackDialog.findViewById(R.id.recyc_dialog_category_other);
        Button btnCategorySubmit = (Button) productNotFoundFeedbackDialog.findViewById(R.id.btn_dialog_category_submit);
        TextView txtSuggestionSkip = (TextView) productNotFoundFeedbackDialog.findViewById(R.id.txt_dialog_category_skip);
        final ShowCategoryAdapter commonCategoryAdapter = new ShowCategoryAdapter(getActivity(), commonCategoryList);
        final ShowCategoryAdapter allCategoryAdapter = new ShowCategoryAdapter(getActivity(), annCategories);
        showCategoryList(commonCategoryAdapter, recycCategorySuggestion);
        showCategoryList(allCategoryAdapter, recycOtherCategory);

        txtDialogTitle.setText("Please select the category where you\ncan find : " + MyApp.txt);

        // Skip suggestion
        txtSuggestionSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productNotFoundFeedbackDialog.dismiss();
                HashMap<String, Object> params = new HashMap<>();
                params.put("action", "getshops");
                getShopsForProducts(params);
            }
        });


        //Submit suggestion
        btnCategorySubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Category> finalSelectedCategoryList = new ArrayList<>();
                finalSelectedCategoryList.addAll(commonCategoryAdapter.getCheckedCategories());
                finalSelectedCategoryList.addAll(allCategoryAdapter.getCheckedCategories());
                sendSelectedCategory(MyApp.txt, finalSelectedCategoryList);
            }
        });

        productNotFoundFeedbackDialog.show();
    }

    private void showCategoryList(ShowCategoryAdapter adapter, RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The product details go in a nested map under addprod, and the chosen categories go as a JSON
     * array of id and name objects. action is put on the outer map, and getShopsForProducts then
     * adds its common fields next to it.
     */
    private void sendSelectedCategory(String productName, ArrayList<Category> selectedCategories) {
        HashMap<String, Object> mapNewProductData = new HashMap<>();
        HashMap<String, Object> addprod = new HashMap<>();

        try {
            mapNewProductData.put("userId", user.realmGet$id());
            mapNewProductData.put("lat", slat);
            mapNewProductData.put("lng", slng);
            mapNewProductData.put("productName", productName);

            JSONArray objJsonArray = new JSONArray();
            for (Category model : selectedCategories) {
                JSONObject categoryObj = new JSONObject();
                categoryObj.put("categoryId", model.getCategoryId());
                categoryObj.put("categoryName", model.getCategoryName());
                objJsonArray.put(categoryObj);
            }
            mapNewProductData.put("seletedCategory", objJsonArray);
            addprod.put("addprod", mapNewProductData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Timber.wtf("Rep %s", addprod.toString());
        addprod.put("action", "addprod");
        getShopsForProducts(addprod);
    }


    /**
     * SUCCESS continues to the permission step. RESOLUTION_REQUIRED prompts once, unless the
     * askLoca argument is true. After that the search location falls back to the user's first
     * saved address, or, with none saved, the location picker opens. Any other status does
     * nothing. getArguments must not be null here.
     */
    public void checkLocaOn() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        getLocaPerm();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        //GPS is not on
                        if (!locationPromptShown && !getArguments().getBoolean("askLoca", false)) {
                            try {
                                // The flag is set before the prompt so that a later check, after
                                // the user declines, goes to the fallback branch instead of
                                // prompting again.
                                locationPromptShown = true;
                                status.startResolutionForResult(getActivity(), locaReq);
                            } catch (IntentSender.SendIntentException e) {
                                //ignore
                            }
                        } else {
                            // fall back to the saved home address as the search location
                            if (user.realmGet$addresses().size() != 0) {
                                Toast.makeText(getActivity(), "Unable to get current location. Searching in home location instead", Toast.LENGTH_LONG).show();
                                slat = user.realmGet$addresses().get(0).realmGet$latitude();
                                slng = user.realmGet$addresses().get(0).realmGet$longitude();
                                MyApp.lat = slat;
                                MyApp.lng = slng;
                            } else {
                                // With no saved address the location picker is added on top with a
                                // back-stack entry. The flag is cleared so the next settings check
                                // may prompt again.
                                SettingMapFragment fragment = new SettingMapFragment();
                                Bundle b = new Bundle();
                                b.putBoolean("btnSkip", true);
                                b.putBoolean("isClicked", false);
                                b.putString("LocationTag", "");
                                b.putString("Addr", "");
                                b.putDouble("Lat", 0.d);
                                b.putDouble("Lng", 0.d);
                                b.putBoolean("dontrequest", true);
                                b.putString("LocationType", "");
                                fragment.setArguments(b);
                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .add(R.id.container, fragment);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                                locationPromptShown = false;
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Ten seconds between updates, five at the fastest, high accuracy. The request also defines
     * what checkLocaOn asks the settings to allow, even though only the first fix is used.
     */
    void initLocReq() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

    /**
     * Applies a response that carries shops. It hides the pin, records whether the match was an
     * item or a product, hides the keyboard, refreshes the list, closes any shop details, redraws
     * the markers and then opens or collapses the panel.
     */
    void handleResp(Response<RetrofitModels.Shops> response) {
        showPin = false;
        pushpin.setVisibility(View.INVISIBLE);
        line.setVisibility(View.INVISIBLE);
        progress.dismiss();

        MyApp.isItem = response.body().isItem;

        // An item match keeps the typed text as the item name together with the product name from
        // the server. A product match clears the item name. If neither flag is set, the previous
        // names stay.
        if (response.body().isItem) {
            MyApp.pname = response.body().productName;
            MyApp.iname = MyApp.txt;
            isProductSearched = false;
        } else if (response.body().isProduct) {
            isProductSearched = true;
            MyApp.iname = null;
            MyApp.pname = response.body().productName;
        }
        toolbar.setVisibility(View.VISIBLE);
        end.setVisibility(View.GONE);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }


        // The first response creates the adapter with a copy of the list and shakes the search
        // icon. Later responses clear the old markers and refill the same adapter. The map is not
        // cleared on the first response because markers starts out empty.
        if (shopAdap == null) {
            shopAdap = new ShopsAdapter(getActivity(), R.layout.recyc_temp, new ArrayList<>(shops));
            shopAdap.mapFrag = this;
            shopList.setAdapter(shopAdap);
            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            searchIcon.startAnimation(shake);
        } else {


            googleMap.clear();
            markers.clear();

            shopAdap.shopsGenerated.clear();
            shopAdap.shopsGenerated.addAll(response.body().shops);
            shopAdap.notifyDataSetChanged();

        }
        if (detailslyt.getVisibility() == View.VISIBLE)
            detailslyt.animate().alpha(0.f).setDuration(400).setListener(detailsFadeListener);

        Timber.wtf("shop size is %s", response.body().shops.size());
        calcZoom();
        // Half a second later the panel opens for a non-empty result and collapses for an empty
        // one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shops.size() != 0)
                    panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                else panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }, 500);

    }

    /**
     * The bounds cover the search location plus the first six shops, while every shop gets a
     * marker tagged with its Shop. With 10 shops the camera fits 7 points and 10 markers are
     * drawn. An empty list zooms to level 17 on the search location. The 50 is the edge padding in
     * pixels.
     */
    private void calcZoom() {
        LatLngBounds.Builder llb = LatLngBounds.builder();
        llb.include(new LatLng(slat, slng));
        int i = 0;
        for (Shop s : shops) {
            i++;
            if (i < 7)  //include only the first six shops in the bounds
                llb.include(new LatLng(s.realmGet$latitude(), s.realmGet$longitude()));
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .title(s.realmGet$shopName())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.mapmarkericon25))
                    .position(new LatLng(s.realmGet$latitude(), s.realmGet$longitude())));
            markers.add(marker);
            marker.setTag(s);
        }
        if (shops.size() != 0)
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(llb.build(), 50));
        else
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(slat, slng), 17));
        shopCount.setText(shops.size() + " Shops found");
    }

    /**
     * pos is a shop index; markers share that index with shops.
     */
    public void showMarkerAt(int pos) {
        Marker m = markers.get(pos);
        m.showInfoWindow();
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(m.getPosition(), 17));
    }

    /**
     * Linear scan comparing without regard to case; an empty list gives false.
     */
    public boolean containsCaseInsensitive(String word, List<String> l) {
        for (String s : l) {
            if (s.equalsIgnoreCase(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the spoken text on single spaces, drops filler words case-insensitively and joins the
     * rest. Example: milk for me gives parts milk, for, me; for and me are dropped, leaving milk.
     * If every word is filler, no search runs.
     */
    void filterResults(String s) {
        String parts[] = s.split(" ");
        String ignoreList[] = {"I", "need", "the", "get", "one", "two", "three", "shop", "shops", "want", "to", "some", "how", "where", "can", "cant", "why", "am", "dear", "looking", "for", "a", "of", "yeah", "tell", "find", "finding", "search", "searching", "me", "help", "jordan", "dude", "pal", "ann", "would", "like"};
        String str = "";
        for (int i = 0; i < parts.length; ++i) {

            //check if this keyword is present in the ignored list?
            if (containsCaseInsensitive(parts[i], Arrays.asList(ignoreList)))
                continue;

            if (i != 0)
                str += " ";

            str += parts[i];
        }
        if (!str.isEmpty()) {
            MyApp.iname = null;
            MyApp.txt = str;
            // The text goes into whichever search field is on screen. Filling the main field also
            // triggers its text watcher, which moves the box up.
            if (cntnr.getVisibility() != View.VISIBLE) {
                //show the search query in the bar
                txt1.setText(str);
            } else {
                txt.setText(str);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("action", "search");
            getShopsForProducts(params);
        }
    }

    /**
     * Adds the term to this user's history only when no entry with the same text, ignoring case,
     * already exists, so Milk and milk are stored once. The write runs in its own transaction on
     * the fragment's Realm.
     */
    private void insertSearchTermIntoRealm(String searchQuery) {
        RealmResults<Search> searches = this.realm
                .where(Search.class)
                .equalTo("userId", user.realmGet$id())
                .equalTo("txt", searchQuery, Case.INSENSITIVE)
                .findAll();

        if (searches.size() == 0) {
            this.realm.beginTransaction();
            Search s = new Search();
            s.realmSet$txt(searchQuery);
            s.realmSet$userId(user.realmGet$id());
            this.realm.copyToRealmOrUpdate(s);
            this.realm.commitTransaction();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // One spell checker session is created lazily and reused across resumes; with the system
        // spell checker off there is none, and searches skip the suggestions.
        if (mSpellChecker == null) {
            final TextServicesManager tsm = (TextServicesManager) getActivity().getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
            mSpellChecker = tsm.newSpellCheckerSession(null, Locale.ENGLISH, this, false);
        }
    }

    /**
     * A chosen place becomes the search location. The picker fades out and the current MyApp.txt
     * is searched again around the new point. The buffer is released on both paths, as Places
     * buffers require.
     */
    public void getPlaceById(String placeId) {
        Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId).
                setResultCallback(new ResultCallback<PlaceBuffer>() {
                    @Override
                    public void onResult(PlaceBuffer places) {
                        if (places.getStatus().isSuccess() && places.getCount() > 0) {
                            final Place myPlace = places.get(0);
                            slat = myPlace.getLatLng().latitude;
                            slng = myPlace.getLatLng().longitude;
                            placesLyt.animate().alpha(0.f).setDuration(animDuration).setListener(placesFadeListener); //hide the places layout
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("action", "search");
                            getShopsForProducts(params);
                        }
                        places.release();
                    }
                });
    }

    /**
     * On the server's success status the tapped shop is flagged removed and its row redrawn. The
     * Shop objects are shared between shops and the adapter's list, so the same index finds the
     * same shop. Any failed or unmatched answer only shows a toast.
     */
    private void saveRemovedShopToServer() {
        String shopName = clickedShop.realmGet$shopName();
        progress.show();
        WebServices service = MyApp.retrofit.create(WebServices.class);

        HashMap<String, Object> saveRemovedShop = new HashMap<>();
        saveRemovedShop.put("userid", user.realmGet$id());
        saveRemovedShop.put("shopid", clickedShop.realmGet$shopId());
        saveRemovedShop.put("shoplat", clickedShop.realmGet$latitude());
        saveRemovedShop.put("shoplng", clickedShop.realmGet$longitude());
        saveRemovedShop.put("shopname", shopName);
        Call<RetrofitModels.Status> call = service.insertrem(saveRemovedShop);
        Timber.wtf("URl %s", call.request().url());
        call.enqueue(new Callback<RetrofitModels.Status>() {
            @Override
            public void onResponse(Call<RetrofitModels.Status> call, Response<RetrofitModels.Status> response) {
                progress.dismiss();
                if (removeDialog != null) removeDialog.dismiss();
                if (response.body() == null) {
                    Toast.makeText(getActivity(), "An error occurred", Toast.LENGTH_SHORT).show();
                } else if (response.body().status.equals("succcess")) {
                    Toast.makeText(getActivity(), "Removed Shop Successfully", Toast.LENGTH_SHORT).show();
                    int pos = shops.indexOf(clickedShop);
                    shops.get(pos).realmSet$isRemoved(true);
                    shopAdap.notifyItemChanged(pos);
                } else if (response.body().status.equals("failed")) {
                    Toast.makeText(getActivity(), "Unable to remove Shop. Try later", Toast.LENGTH_SHORT).show();
                } else if (response.body().status.equals("alreadyExists")) {
                    Toast.makeText(getActivity(), "Shop already removed", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<RetrofitModels.Status> call, Throwable t) {
                progress.dismiss();
                if (removeDialog != null) removeDialog.dismiss();
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the tapped shop's id, position and name as a favourite for this user.
     */
    void favoriteShop() {
        final Shop s = clickedShop;
        Timber.wtf("fav shop %s %s", user.realmGet$id(), s.realmGet$shopName());
        progress.show();
        WebServices service = MyApp.retrofit.create(WebServices.class);

        HashMap<String, Object> favoriteShop = new HashMap<>();
        favoriteShop.put("userid", user.realmGet$id());
        favoriteShop.put("shopid", s.realmGet$shopId());
        favoriteShop.put("shoplat", s.realmGet$latitude());
        favoriteShop.put("shoplng", s.realmGet$longitude());
        favoriteShop.put("shopname", s.realmGet$shopName());
        Call<RetrofitModels.Status> call = service.insertfav(favoriteShop);
        call.enqueue(new Callback<RetrofitModels.Status>() {
            @Override
            public void onResponse(Call<RetrofitModels.Status> call, Response<RetrofitModels.Status> response) {
                progress.dismiss();
                // "alreadyExists" also leaves the shop a favourite; a null body or "failed" does not.
                if (response.body() == null || "failed".equals(response.body().status))
                    Toast.makeText(getActivity(), "An error occurred", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), "shop has been favorited", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<RetrofitModels.Status> call, Throwable t) {
                progress.dismiss();
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reverse geocoding runs off the main thread; any earlier task is cancelled so an older,
     * slower lookup cannot overwrite a newer one.
     */
    void getAddress(double lat, double lng, boolean isFirst) {
        if (async != null)
            async.cancel(true);
        async = new placeAsync(lat, lng, isFirst);
        async.execute();
    }

    /**
     * Installed once, after the first address. Camera moves turn the address label into a Getting
     * address placeholder centered in the card. When the camera stops, the layout goes back and
     * the address under the camera target is looked up.
     */
    void setCameraListener() {
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {

            @Override
            public void onCameraMoveStarted(int i) {
                if (MapFragment.this.showPin) {
                    pushpin.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                }
                // Positions are taken on the first move only. The placeholder layout centers each
                // view in the card with integer division: card height 200 and view height 60 give
                // y = 100 - 30 = 70.
                if (cardHeight == 0) {
                    cardHeight = card.getHeight();
                    forcenterY = forcentering.getY();
                    forcenterHeight = forcentering.getHeight();
                    addrHeight = addr.getHeight();
                    addrY = addr.getY();
                    addrX = addr.getX();
                }
                clearAndCancelAnim(forcentering, addr);
                forcentering.animate().y(cardHeight / 2 - forcenterHeight / 2).setDuration(animDuration);
                addr.animate().y(cardHeight / 2 - addrHeight / 2).x(addrX + (12 * MyApp.multiplier)).setDuration(animDuration);
                nearDot.setVisibility(View.INVISIBLE);
                addr.setText("Getting address");
                addr.setTextColor(Color.parseColor("#aaaaaa"));
            }
        });
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Nothing is restored before the first move has measured the layout; isFirst false
                // keeps the listeners from being installed again.
                if (cardHeight != 0) {
                    clearAndCancelAnim(forcentering, addr);
                    forcentering.animate().y(forcenterY).setDuration(animDuration);
                    addr.animate().y(addrY).x(addrX).setDuration(animDuration);
                    nearDot.setVisibility(View.VISIBLE);
                    addr.setText("Pin location");
                    addr.setTextColor(Color.parseColor("#000000"));
                    double camLat = googleMap.getCameraPosition().target.latitude;
                    double camLng = googleMap.getCameraPosition().target.longitude;
                    getAddress(camLat, camLng, false);
                    Timber.wtf("camera idle");
                }
            }
        });

    }

    /**
     * Stops and clears any view Animation before a new property animation starts, so the old move
     * does not fight the new one.
     */
    void clearAndCancelAnim(View... views) {
        for (View view : views) {
            if (view.getAnimation() != null)
                view.getAnimation().cancel();
            view.clearAnimation();
        }
    }

    /**
     * Hides the split picker and searches with the chosen word or category text.
     */
    public void splitHandler(String prodorcat, String gcat) {
        splitLyt.setVisibility(View.GONE);
        HashMap<String, Object> params = new HashMap<>();
        MyApp.txt = prodorcat;
        params.put("action", "search");
        getShopsForProducts(params);
    }

    /**
     * Back closes the topmost state first: the split picker, then the simple search screen (with a
     * confirm-exit dialog), then shop details, then the place picker. Only when none is showing
     * does it bring back the simple search screen, with the window switched to pan mode.
     */
    public void backHandler() {
        if (splitLyt.getVisibility() == View.VISIBLE) {
            splitLyt.setVisibility(View.GONE);
        } else if (srcsimple.getVisibility() != View.GONE) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.finalmessage);
            dialog.show();


            ImageView btnOk = (ImageView) dialog.findViewById(R.id.dialogButtonOK);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MapActivity) getActivity()).callSuperBack();

                }
            });

            ImageView btnCancel = (ImageView) dialog.findViewById(R.id.dialogCancelButton);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else if (detailslyt.getVisibility() == View.VISIBLE) {
            detailslyt.animate().alpha(0.f).setDuration(400).setListener(detailsFadeListener);
            // The info window is hidden through the shared index between shops and markers; a shop
            // not in the list is skipped.
            if (shops != null && shops.indexOf(clickedShop) != -1)
                markers.get(shops.indexOf(clickedShop)).hideInfoWindow();
            shopCount.setText(shops.size() + " Shops found");
        } else if (placesLyt.getVisibility() == View.VISIBLE) {
            srcsimple.setVisibility(View.GONE);
            placesLyt.setVisibility(View.INVISIBLE);
        } else {
            animateSrc(false);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Passes the tapped shop's id, name, price, address, position and price flag to the next
     * screen, which is added over the container with a back-stack entry. The arguments are set
     * before commit, while the fragment is not yet added.
     */
    private void moveToNextFragment(Fragment fragment) {
        Bundle shopDetails = new Bundle();
        shopDetails.putString("shopId", clickedShop.realmGet$shopId());
        shopDetails.putString("shopName", clickedShop.realmGet$shopName());
        shopDetails.putDouble("price", clickedShop.realmGet$price());
        shopDetails.putString("shopAddress", clickedShop.realmGet$address());
        shopDetails.putDouble("shopLat", clickedShop.realmGet$latitude());
        shopDetails.putDouble("shopLng", clickedShop.realmGet$longitude());
        shopDetails.putBoolean("isIndicative", clickedShop.realmGet$isIndicativePrice());
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction().add(R.id.container, fragment);
        fragment.setArguments(shopDetails);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Created once and reused; later calls only change the message and show it again.
     */
    private void initProgressBar(String loaderMessage) {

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

    /**
     * Reverse geocodes one position and shows the address in both the current-address banner and
     * the pin label, then fades the banner out. The first successful run installs the camera
     * listeners.
     */
    class placeAsync extends AsyncTask<Void, Void, String> {
        double lat, lng;
        boolean isFirst;
        // Taken on the main thread, as the fragment may be detached by the time doInBackground
        // runs.
        final Context context = getActivity();

        public placeAsync(double lat, double lng, boolean isFirst) {
            this.lat = lat;
            this.lng = lng;
            this.isFirst = isFirst;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (lytCurrentAddress.getAnimation() != null)
                lytCurrentAddress.getAnimation().cancel();
            lytCurrentAddress.clearAnimation();

        }

        @Override
        protected String doInBackground(Void... voids) {
            String str;
            // A task cancelled before it starts returns null, which onPostExecute ignores.
            if (isCancelled())
                str = null;
            else {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                List<android.location.Address> addresses = null;

                try {
                    addresses = geocoder.getFromLocation(
                            this.lat,
                            this.lng,
                            1);
                    // No match gives an empty string, which still shows the banner, just without
                    // text.
                    if (addresses == null || addresses.size() == 0) {
                        return "";
                    } else {
                        Timber.wtf("address is %s", addresses.get(0).toString());
                    }
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
                // Joins every address line with a space after each. Lines A and B give A B with a
                // trailing space. An IOException leaves addresses null and the result empty.
                String addressFragments = "";
                if (addresses != null && addresses.size() != 0)
                    for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                        addressFragments += addresses.get(0).getAddressLine(i) + " ";
                    }
                else
                    addressFragments = "";
                str = addressFragments;
            }
            return str;
        }


        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            if (lytCurrentAddress.getAnimation() != null)
                lytCurrentAddress.getAnimation().cancel();
            lytCurrentAddress.clearAnimation();
            if (!isCancelled() && str != null) {
                currentAddress.setText(str);
                // While the camera is moving, the label keeps its Getting address placeholder;
                // only an idle camera lets the address replace it.
                if (!MapFragment.this.addr.getText().toString().equals("Getting address"))
                    addr.setText(str);
                // An invisible banner fades in, and its listener then chains a fade-out after two
                // seconds. A banner already showing is reset to full opacity and fades out after
                // the same two-second delay.
                if (lytCurrentAddress.getVisibility() == View.INVISIBLE) {
                    lytCurrentAddress.setVisibility(View.VISIBLE);
                    lytCurrentAddress.setAlpha(0.f);
                    MapFragment.this.lytCurrentAddress.animate().setDuration(400).alpha(1.f).setListener(new addressFade(true));
                } else {
                    lytCurrentAddress.setAlpha(1.f);
                    MapFragment.this.lytCurrentAddress.animate().alpha(0.f).setStartDelay(2000).setDuration(400).setListener(new addressFade(false));
                }
                if (isFirst) {
                    setCameraListener();
                }
            }
        }
    }

    /**
     * Fade listener for the address banner. fromInvis marks a fade-in, whose end schedules the
     * delayed fade-out. A cancel sets isCancelled and leaves the banner fully visible; the end
     * callback that follows the cancel then does nothing.
     */
    class addressFade implements Animator.AnimatorListener {
        public boolean isCancelled = false, fromInvis;

        public addressFade(boolean fromInvis) {
            super();
            this.fromInvis = fromInvis;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            if (!isCancelled && fromInvis) {
                MapFragment.this.lytCurrentAddress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (!isCancelled) {


                if (!fromInvis)
                    MapFragment.this.lytCurrentAddress.setVisibility(View.INVISIBLE);
                else
                    MapFragment.this.lytCurrentAddress.animate().alpha(0.f).setStartDelay(2000).setDuration(400).setListener(new addressFade(false));
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            MapFragment.this.lytCurrentAddress.setAlpha(1.f);
            MapFragment.this.lytCurrentAddress.setVisibility(View.VISIBLE);
            Timber.wtf("cancelled %s", "cancelled");
            isCancelled = true;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    enum MapOrList {MAP, LIST, SPLIT}
}
