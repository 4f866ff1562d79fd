/*
 * Lets the user pick a quantity of one item from a shop, choose a payment method and place the
 * order. onCreateView runs three steps in order: it reads the shop and price from the fragment
 * arguments, binds the views, and loads the first stored User from Realm. The views need the
 * price, and the order needs the user. The plus and minus buttons keep the quantity between 1 and
 * 5 and recompute finaltotalPrice. The deliver button either sends the order at once or opens a
 * Razorpay checkout whose result the host MapActivity hands back through payRoute; OrderCallback
 * then reads this fragment's package-private fields to show the result.
 */
package com.bridelor.annlite.Views.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.Miscellaneous.RetrofitModels;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.User;
import com.bridelor.annlite.Views.Activities.MapActivity;
import com.razorpay.Checkout;

import io.realm.Realm;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class ConfirmDeliveryFragment extends Fragment implements View.OnClickListener {
    private TextView txtFragmentTitle;
    private ImageView imgBack;
    private View toolbar;
    private ImageView minus, plus;
    /**
     * Package-private, like price, shopName and progrsBar, because OrderCallback reads them; its
     * text is the only record of the chosen quantity and is parsed again wherever the quantity is
     * needed.
     */
    TextView itemCount;
    private TextView unitPrice;
    private TextView totalPrice;
    private TextView itemName;
    private Button deliver;
    RadioGroup payChoice;
    private String shopId;
    private String shopAddress;
    private double shopLat;
    private double shopLng;
    private boolean isIndicative;
    /**
     * price is the unit price from the arguments; finaltotalPrice is price times the quantity and
     * is both what checkout charges and what the order sends as totalprice.
     */
    double price,finaltotalPrice;
    String shopName;
    private int count;
    private Bundle bundle;
    /**
     * Opened in setUserId and closed in onDestroyView; u is read from it, so u's getters only work
     * while it stays open.
     */
    private Realm realm;
    User u;
    /**
     * Stays null for a cash order; payRoute sets it before a Razorpay order is sent.
     */
    String paymentId=null;


    public ConfirmDeliveryFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_delivery, container, false);
        // Reads the arguments before the views are bound, since viewInitialisations shows price;
        // getArguments must not return null or the first getString throws.
        getBundleData();
        viewInitialisations(view);
        setUserId();
        return view;
    }

    private void setUserId() {
        realm=Realm.getDefaultInstance();
        // findFirst gives null when no User is stored, and then sendOrderDetails and initPayment
        // throw when they read u.
        u=realm.where(User.class).findFirst();
    }

    private void getBundleData() {
        bundle=getArguments();
        shopId=bundle.getString("shopId");
        shopName=bundle.getString("shopName");
        price=bundle.getDouble("price");
        shopAddress=bundle.getString("shopAddress");
        shopLat=bundle.getDouble("shopLat");
        shopLng=bundle.getDouble("shopLng");
        isIndicative=bundle.getBoolean("isIndicative");
        // Starts the total at one unit so it is right before plus or minus is pressed; e.g. a
        // price of 40.0 shows 40.0 in both price fields.
        finaltotalPrice=price;
    }

    private void viewInitialisations(View view) {

        itemName = (TextView) view.findViewById(R.id.itemname);
        itemCount = (TextView) view.findViewById(R.id.itemcount);
        plus = (ImageView) view.findViewById(R.id.plus);
        minus = (ImageView) view.findViewById(R.id.minus);
        unitPrice = (TextView) view.findViewById(R.id.unitprice);
        totalPrice = (TextView) view.findViewById(R.id.totalprice);
        deliver = (Button) view.findViewById(R.id.deliver);
        payChoice = (RadioGroup) view.findViewById(R.id.paygroup);

        toolbar = view.findViewById(R.id.app_bar);
        setToolBar(toolbar);

        deliver.setOnClickListener(this);
        plus.setOnClickListener(this);
        minus.setOnClickListener(this);
        unitPrice.setText("\u20B9 " + price);
        // The item name comes from the shared MyApp.txt value, not from the arguments;
        // sendOrderDetails and OrderCallback read the same value.
        itemName.setText(MyApp.txt);
        totalPrice.setText("\u20B9 " + price);
    }

    private void setToolBar(View toolbar) {
        txtFragmentTitle = (TextView) toolbar.findViewById(R.id.txt_fragment_name);
        imgBack = (ImageView) toolbar.findViewById(R.id.img_back_arrow);
        txtFragmentTitle.setText("Confirm Delivery");
        imgBack.setOnClickListener(this);
    }

    ProgressDialog progrsBar;

    /**
     * Stores the dialog in progrsBar so OrderCallback can dismiss it; the user can't cancel it, so
     * only the callback closes it.
     */
    private void initProgressBar(String messageString) {
        progrsBar = new ProgressDialog(getActivity());
        progrsBar.setMessage(messageString);
        progrsBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progrsBar.setCancelable(false);
        progrsBar.setCanceledOnTouchOutside(false);
        progrsBar.setIndeterminate(true);
        progrsBar.show();
    }

    /**
     * Recomputes the total from the displayed count rather than the count field; e.g. price 45.5
     * and count 3 gives 136.5.
     */
    void setTotal() {
        int count = Integer.parseInt(itemCount.getText().toString().trim());
        finaltotalPrice = price * count;
        totalPrice.setText("\u20B9 " + finaltotalPrice);
    }

    public class InsertOrderItem {
        private int orderId;

        public int getOrderId() {
            return orderId;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

    }

    interface PlaceOrderApi {
        @GET("insertOrder.php")
        Call<InsertOrderItem> placeOrderService(
                @Query("userid") int userId,
                @Query("shopid") String shopId,
                @Query("itemid") int prodid,
                @Query("addressid") int addid,
                @Query("quantity") int quant,
                @Query("price") double price,
                @Query("username") String userName,
                @Query("lastname") String lastName,
                @Query("itemname") String itemName,
                @Query("shopname") String shopName,
                @Query("shopaddress") String shopAddress,
                @Query("shoplat") double shopLat,
                @Query("shoplng") double shopLng,
                @Query("isindicative") boolean isIndicative,
                @Query("unitprice") double unitPrice,
                @Query("paymentId") String payId
        );
    }
    /**
     * Every order path ends here: the order goes to insertorder and OrderCallback shows its status.
     * paymentId stays null for cash.
     */
    private void sendOrderDetails() {
        initProgressBar("Placing your order...Please wait");
        RetrofitModels.WebServices service = MyApp.retrofit.create(RetrofitModels.WebServices.class);
        HashMap<String, Object> order = new HashMap<>();
        order.put("userid", u.realmGet$id());
        order.put("shopid", shopId);
        order.put("shopname", shopName);
        order.put("shopaddress", shopAddress);
        order.put("shoplat", shopLat);
        order.put("shoplng", shopLng);
        order.put("itemname", MyApp.txt);
        // The quantity is parsed from the label again so the order matches what the user sees.
        order.put("quantity", Integer.parseInt(itemCount.getText().toString().trim()));
        order.put("unitprice", price);
        order.put("totalprice", finaltotalPrice);
        order.put("isindicative", isIndicative);
        order.put("paymentId", paymentId);
        // OrderCallback handles the reply and dismisses the dialog opened above.
        service.insertorder(order).enqueue(new OrderCallback(this));
    }

    //called from activity as response of razorpay activity
    public void payRoute(String paymentID){
        // Stores the payment id before the order step, so the order request includes it.
        paymentId=paymentID;
        sendOrderDetails();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_arrow:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.plus:
                count = Integer.parseInt(itemCount.getText().toString().trim());
                // Plus stops at 5 and minus at 1, so the count stays within 1 to 5; pressing plus
                // at 5 leaves the text and total unchanged.
                if (count != 5) {
                    count++;
                    itemCount.setText("" + count);
                    setTotal();
                }
                break;
            case R.id.minus:
                count = Integer.parseInt(itemCount.getText().toString().trim());
                if (count != 1) {
                    count--;
                    itemCount.setText("" + count);
                    setTotal();
                }
                break;

            case R.id.deliver:
                // -1 means no radio button is checked; the razor button goes through Razorpay, and
                // any other choice places the order at once with paymentId still null.
                if (payChoice.getCheckedRadioButtonId()==-1)
                    Toast.makeText(getActivity(), "Select payment method", Toast.LENGTH_LONG).show();
                else if(payChoice.getCheckedRadioButtonId()==R.id.razor){
                    initPayment();
                }
                else
                    sendOrderDetails();
                break;
        }
    }


    private void initPayment(){
        // The host must be a MapActivity or this cast throws; con is set to this fragment so the
        // activity can hand the payment id back through payRoute.
        MapActivity ma = (MapActivity) getActivity();
        ma.con=this;
        final Activity activity = ma;
        final Checkout co = new Checkout();
        try {
            JSONObject options = new JSONObject();
            options.put("name", u.realmGet$fname());
            options.put("description", "Order Charges");
            options.put("image", "https://rzp-mobile.s3.amazonaws.com/images/rzp.png");
            options.put("currency", "INR");
            // Razorpay takes the amount in paise, so the rupee total is multiplied by 100; e.g.
            // 136.5 becomes 13650.0.
            options.put("amount", finaltotalPrice*100);

            JSONObject preFill = new JSONObject();
            preFill.put("email", u.realmGet$email());
            preFill.put("contact", "1234567890");

            options.put("prefill", preFill);

            // Opening checkout doesn't send the order; that happens only when the activity later
            // calls payRoute.
            co.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the getDefaultInstance in setUserId; u can't be read after this.
        realm.close();
    }
}
