/*
 * Shows one order's status and reacts to local broadcasts about it. onCreateView fills the item
 * name, order number, quantity and total from the fragment arguments, reads the stored user's id
 * from Realm, and registers a receiver for the "orderstatus" action that onDestroyView removes. A
 * push either updates the status text or opens a dialog of alternative items, loaded over HTTP,
 * where the user accepts or rejects one. A delivered or cancelled status, or a rejection, enables
 * the feedback button, and feedback saved on the server replaces this screen with MapFragment. All
 * three requests share the progress dialog field, and the alternatives and feedback dialogs share
 * the dialog field.
 */
package com.bridelor.annlite.Views.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bridelor.annlite.Adapters.AlternativeItemAdapter;
import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.User;

import io.realm.Realm;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

import timber.log.Timber;

public class OrderStatusFragment extends Fragment {

    TextView txt,itemname,totalPrice;
    RecyclerView recyAltItem;
    String strItemName;
    /**
     * Holds whichever dialog was opened last, the alternatives one or the feedback one. The accept
     * callback and the feedback callback dismiss through this field, so they close the current
     * dialog rather than the one that started the request.
     */
    Dialog dialog;

    private ImageView imgMenu,imgSearch,imgCancel;
    private TextView txtLabel,txtTitle;

    private View toolbar;
    private Realm realm;
    private ProgressDialog progrsBar;
    AlternativeItemAdapter adapter;
    private String userId;
    Button btnFeedback;
    /**
     * Code sent with the feedback: 0 for rBtnDeliveryDelay, 1 for rBtnPoorItemQuality, 2 for
     * rBtnPriceMore, 3 for rBtnAllGood. Only the radio listener sets it, so until an option is
     * checked it keeps the int default of 0.
     */
    int suggestionStatus;
    private TextView txtOrderID;
    int orderId;
    /**
     * Parsed once from the arguments and reused by sendAccepted to price an accepted alternative.
     */
    public int quantity;
    private TextView txtItemQuantity;
    private TextView txtFragmentTitle;
    private ImageView txtBackArrow;
    String strShopName;
    /**
     * Registered at the end of onCreateView and unregistered in onDestroyView, so pushes reach the
     * fragment only while its view exists.
     */
    BroadcastReceiver rec;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.order_status,container,false);
        txt=(TextView) view.findViewById(R.id.txt);
        itemname=(TextView)view.findViewById(R.id.itemnametxt);
        totalPrice=(TextView)view.findViewById(R.id.itemcounttxt);
        txtOrderID = view.findViewById(R.id.txt_order_id);
        txtItemQuantity = view.findViewById(R.id.itemQuanity);
        btnFeedback = view.findViewById(R.id.btn_feed_back);
        toolbar= view.findViewById(R.id.app_bar_order);
        // setToolBar reads the toolbar field rather than its parameter, so the field has to be
        // assigned on the line before.
        setToolBar(toolbar);
        btnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFeedBackDialog();
            }
        });
        // The instance stays open for the life of the view and is closed in onDestroyView. A
        // stored User is required: with none, findFirst returns null and reading its id throws.
        realm = Realm.getDefaultInstance();
        User savedUser = realm.where(User.class).findFirst();
        userId = savedUser.realmGet$id();

        // The arguments must carry "itemname", "shopName", "orderId", "quantity" and "unitprice";
        // the shop name is used only by the feedback dialog.
        Bundle b=getArguments();
        strItemName=b.getString("itemname");
        strShopName=b.getString("shopName");
        orderId= b.getInt("orderId");
        itemname.setText(strItemName);
        // For example, order 42 is shown as "#42".
        txtOrderID.setText("#"+String.valueOf(orderId));
        // Quantity arrives as a String, not an int; a missing or non-numeric value makes parseInt
        // throw.
        quantity = Integer.parseInt(b.getString("quantity"));
        txtItemQuantity.setText(String.valueOf(quantity));
        double unitprice = b.getDouble("unitprice");
        // The int quantity is widened to double before multiplying, so quantity "3" at unit price
        // 2.5 shows "7.5", with no currency sign, unlike the total written in sendAccepted.
        totalPrice.setText(""+(quantity*unitprice));
        rec = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every broadcast must carry a "type" extra, since equals is called on it
                // directly.
                String type =intent.getStringExtra("type");
                Timber.wtf("push rec %s",type);
                if(type.equals("order status")){
                    txt.setText(intent.getStringExtra("status"));
                }else if(type.equals("alternates suggested")){
                    showAltItemDialog();

                }
                // Checked regardless of the type above, so an "order status" push with "Order
                // Delivered" both sets the text and enables feedback.
                if(intent.getStringExtra("status")!=null&&(intent.getStringExtra("status").equals("Order Delivered")||intent.getStringExtra("status").equals("Order Cancelled"))){
                    btnFeedback.setBackgroundResource(R.drawable.buttonshape);
                    btnFeedback.setEnabled(true);

                }
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent inside this app process.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(rec, new IntentFilter("orderstatus"));
        return view;
    }

    /**
     * Hides the search icon and label, titles the bar "Order Status" and opens the menu dialog
     * from the menu icon.
     */
    private void setToolBar(View view)
    {
        imgMenu= toolbar.findViewById(R.id.imgMenu);
        txtLabel= toolbar.findViewById(R.id.restxt);
        txtTitle= toolbar.findViewById(R.id.inametxt);
        imgSearch= toolbar.findViewById(R.id.searchiconProduct);
        imgSearch.setVisibility(View.GONE);
        txtTitle.setText("Order Status");
        txtLabel.setVisibility(View.INVISIBLE);
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuDialog();
            }
        });
    }

    /**
     * Each call replaces the field with a new ProgressDialog, dismissing the one it held, so a
     * second alternates push leaves none behind. It cannot be cancelled by the user, so otherwise
     * only the request callbacks dismiss it.
     */
    private void initProgressBar(String loaderMessage){
        if (progrsBar != null)
            progrsBar.dismiss();
        progrsBar = new ProgressDialog(getActivity());
        progrsBar.setMessage(loaderMessage);
        progrsBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progrsBar.setCancelable(false);
        progrsBar.setCanceledOnTouchOutside(false);
        progrsBar.setIndeterminate(true);
        progrsBar.show();
    }

    /**
     * Builds and shows the dialog while the list is still loading; the list appears only when
     * getAltItems's callback creates the adapter, so an accept pressed earlier finds no adapter.
     */
    private void  showAltItemDialog(){
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_alternative_items);
        Button btnDialogAccpet = (Button) dialog.findViewById(R.id.btn_accept);
        Button btnDialogReject = (Button) dialog.findViewById(R.id.btn_reject);
        dialog.setTitle("Alternative Items");
        recyAltItem = dialog.findViewById(R.id.recy_alt_items);
        getAltItems();

        btnDialogAccpet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selected is -1 while no item is chosen, and there is no adapter until a list
                // has loaded. Then only a hint is shown, and the dialog still closes below.
                if(adapter!=null && adapter.selected!=-1){
                    // The selected index points into the adapter's own copy of the loaded list.
                    AltItemResponse resp = adapter.altItemData.get(adapter.selected);
                    sendAccepted(true,resp.itemId,resp.itemName,resp.price);


                }
                else
                    Toast.makeText(getActivity(),"Select an item",Toast.LENGTH_SHORT).show();
                // Runs on every accept press, with or without a selection, so the dialog closes
                // even when only the hint was shown.
                dialog.dismiss();
            }
        });

        btnDialogReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A rejection sends item id 0 with no name or price; only the accepted branch of
                // the callback reads those.
                sendAccepted(false,0,null,0);
                // Feedback is enabled as soon as the reject request is started, before the server
                // answers.
                btnFeedback.setBackgroundResource(R.drawable.buttonshape);
                btnFeedback.setEnabled(true);

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Body type of the alternatives request; getItem returns the held list itself, which is then
     * handed to the adapter.
     */
    public class AltItemResponseList {
        ArrayList<AltItemResponse> itemList=new ArrayList<>();

        public ArrayList<AltItemResponse> getItem() {
            return itemList;
        }

        public void setItem(ArrayList<AltItemResponse> item) {
            this.itemList = item;
        }
    }
    /**
     * One suggested alternative; itemId, itemName and price are what an accept sends and displays.
     */
    public static class  AltItemResponse{
        public int itemId;
        public String itemName;
        public float price;
        public boolean isIndicativePrice;
    }
    /**
     * Note the query key here is "orderid" in lower case, while the other two services use
     * "orderId".
     */
    public interface AltItemApi {
        @GET("sendAlternates.php")
        Call<AltItemResponseList> sendAltItem(@Query("orderid") int orderid);
    }

    /**
     * The progress dialog is set before the call is queued, so the callbacks find progrsBar
     * non-null and dismiss it.
     */
    private void getAltItems() {
        initProgressBar("Getting Alternative item....Please wait");
        AltItemApi ser = MyApp.retrofit.create(AltItemApi.class);
        Call<AltItemResponseList> call = ser.sendAltItem(orderId);
        // call.request() builds the request without sending it; only enqueue sends it.
        Timber.wtf("URL is: %s",call.request().toString());
        call.enqueue(new Callback<AltItemResponseList>() {
            @Override
            public void onResponse(Call<AltItemResponseList> call, Response<AltItemResponseList> response) {
                // The response is handled only if a progress dialog exists. A non-2xx response
                // has no body and shows an error instead of the list.
                if (progrsBar != null) {
                    progrsBar.dismiss();
                    if (response.body() == null) {
                        Toast.makeText(getActivity(), "An error occurred", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Timber.wtf("subcat  %s", String.valueOf(response.body().getItem()));
                    ArrayList<AltItemResponse> alternateItems = response.body().getItem();
                    // Replaces any earlier adapter, so a selection made in a previous alternatives
                    // dialog does not carry over.
                    generateAlternateList(alternateItems);
                }
            }

            @Override
            public void onFailure(Call<AltItemResponseList> call, Throwable t) {
                if (progrsBar != null) {
                    progrsBar.dismiss();
                    Toast.makeText(getActivity(), "Please check your internet connection.!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the order, the stored user's id and the chosen code from 0 to 3.
     */
    public interface SendFeedBackApi {
        @GET("SaveUserFeedback.php")
        Call<FeedBackResponse> sendUserFeedback(@Query("orderId") int orderId, @Query("userId") String userId, @Query("suggestionStatus") int suggestionStatus);
    }

    /**
     * The four options are kept to one checked at a time by the listener below rather than by a
     * group.
     */
    private void showFeedBackDialog(){
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_feedback);
        dialog.setTitle("Feedback");

        final RadioButton rBtnDeliveryDelay,rBtnPoorItemQuality,rBtnPriceMore,rBtnAllGood;
        rBtnDeliveryDelay = (RadioButton)dialog.findViewById(R.id.rbtn_delivery_delayed);
        rBtnPoorItemQuality = (RadioButton)dialog.findViewById(R.id.rbtn_poor_item_quality);
        rBtnPriceMore = (RadioButton)dialog.findViewById(R.id.rbtn_price_more);
        rBtnAllGood = (RadioButton)dialog.findViewById(R.id.rbtn_all_good);

        TextView txtShopName= (TextView) dialog.findViewById(R.id.txt_feedback_shop_name);
        TextView txtItemName= (TextView) dialog.findViewById(R.id.txt_feedback_item_name);

        txtShopName.setText(strShopName);
        txtItemName.setText(strItemName);

        Button submitButton = (Button) dialog.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedbackToServer();

            }
        });

        dialog.show();

        // Records the code of the option just checked and unchecks the rest.
        CompoundButton.OnCheckedChangeListener listener =new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    if(buttonView==rBtnDeliveryDelay)
                        suggestionStatus=0;
                    else if(buttonView==rBtnPoorItemQuality)
                        suggestionStatus=1;
                    else if(buttonView==rBtnPriceMore)
                        suggestionStatus=2;
                    else if(buttonView==rBtnAllGood)
                        suggestionStatus=3;

                    // Unchecking the others calls this listener again with isChecked false, which
                    // the if skips, and re-checking the chosen button changes nothing, so the
                    // listener does not repeat.
                    rBtnDeliveryDelay.setChecked(rBtnDeliveryDelay==buttonView);
                    rBtnPoorItemQuality.setChecked(rBtnPoorItemQuality==buttonView);
                    rBtnPriceMore.setChecked(rBtnPriceMore==buttonView);
                    rBtnAllGood.setChecked(rBtnAllGood==buttonView);
                }
            }
        };
        rBtnDeliveryDelay.setOnCheckedChangeListener(listener);
        rBtnPoorItemQuality.setOnCheckedChangeListener(listener);
        rBtnPriceMore.setOnCheckedChangeListener(listener);
        rBtnAllGood.setOnCheckedChangeListener(listener);
    }

    /**
     * Sends whatever suggestionStatus holds at the moment of submitting, so a submit with nothing
     * checked sends 0.
     */
    private void sendFeedbackToServer() {
        initProgressBar("Saving your feedback...Please wait");
        SendFeedBackApi service = MyApp.retrofit.create(SendFeedBackApi.class);
        Call<FeedBackResponse> call =service.sendUserFeedback(orderId,userId,suggestionStatus);
        Timber.wtf("Url %s", "" + call.request().url());
        call.enqueue(new Callback<FeedBackResponse>() {
            @Override
            public void onResponse(Call<FeedBackResponse> call, Response<FeedBackResponse> response) {
                progrsBar.dismiss();
                // Comparing from the literal side lets a null status count as failure instead of
                // throwing.
                if (response.body() != null && "success".equals(response.body().getStatus())){
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Thank you for your feedback", Toast.LENGTH_SHORT).show();

                    //Navigate user to Map Fragment
                    MapFragment mapFrag = new MapFragment();
                    Bundle b = new Bundle();
                    b.putBoolean("askLoca", false);
                    mapFrag.setArguments(b);
                    // Replaces this fragment in R.id.container, which ends this view and so
                    // unregisters the receiver in onDestroyView.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container,mapFrag).commit();
                }
                else{
                    Toast.makeText(getActivity(), "Unable to save your feedback. Please try again later", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<FeedBackResponse> call, Throwable t) {
                progrsBar.dismiss();
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Body of the feedback request; only the value "success" counts as saved.
     */
    public  class FeedBackResponse{
        private String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

    }

    /**
     * Gives the adapter this fragment as well as the list and activity, and lays the items out as
     * a vertical list.
     */
    private void generateAlternateList(ArrayList<AltItemResponse> alternateItems) {
        adapter = new AlternativeItemAdapter(alternateItems,getActivity(),this);
        RecyclerView.LayoutManager layoutManager = new
                LinearLayoutManager(getActivity());
        recyAltItem.setLayoutManager(layoutManager);
        recyAltItem.setAdapter(adapter);
    }

    /**
     * Reports the choice for this order, and on success writes it into the status text. An accept
     * also replaces the shown item name and total with the alternative's.
     */
    void sendAccepted(boolean accepted,int itemId,String iname,float price){
        initProgressBar("Please wait");
        AcceptApi service = MyApp.retrofit.create(AcceptApi.class);
        Call<AcceptedStatus> call = service.sendItem(orderId,accepted,itemId);
        Timber.wtf("Url %s", "" + call.request().url());
        call.enqueue(new Callback<AcceptedStatus>() {
            @Override
            public void onResponse(Call<AcceptedStatus> call, Response<AcceptedStatus> response) {
                if (progrsBar != null) {
                    progrsBar.dismiss();
                    if (response.body() != null && "success".equals(response.body().status)){

                        if(accepted)  {
                            itemname.setText(iname);
                            // The float price times the int quantity gives a float, so price 40
                            // and quantity 3 show "₹ 120.0".
                            totalPrice.setText("₹ "+(price*quantity));
                        }
                        // Reached only when the server answered "success"; otherwise the status
                        // text keeps its previous value.
                        txt.setText(accepted?"Alternate accepted":"Alternate rejected");
                        dialog.dismiss();

                    }
                    else{
                        Toast.makeText(getActivity(), "Unable to save your feedback. Please try again later", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(Call<AcceptedStatus> call, Throwable t) {
                progrsBar.dismiss();
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * The private status field is read directly by sendAccepted, which nested-class access within
     * the outer class allows.
     */
    public static class AcceptedStatus {
        private String status;
    }

    /**
     * The accept flag and item id travel as query parameters; a rejection sends false and 0.
     */
    public interface AcceptApi {
        @GET("acceptAlternate.php")
        Call<AcceptedStatus> sendItem(@Query("orderId") int orderId, @Query("accept") boolean accept, @Query("itemId") int itemId);
    }

    private  void menuDialog() {


        // Shown through the activity's fragment manager under the tag "Menu", so it is not tied to
        // this fragment's own manager.
        MenuDialog dialog=new MenuDialog();

        dialog.show(getActivity().getSupportFragmentManager(),"Menu");


    }

    @Override
    public void onDestroyView() {
        // The receiver is removed before the Realm closes, so a late push cannot reach a fragment
        // whose view is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(rec);
        realm.close();
        super.onDestroyView();
    }
}
