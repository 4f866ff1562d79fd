/*
 * Groups the Retrofit service interface and the plain classes that Gson fills from its JSON
 * responses. Every WebServices method POSTs a HashMap, which Gson serialises as the JSON body, and
 * returns a Call whose response body is mapped onto one of these classes by matching field names
 * to JSON keys. Fields such as GetOrderHistory, block_id and _id must therefore keep their exact
 * spelling. Paths are relative and resolve against the base URL of whichever Retrofit instance
 * creates the interface.
 */
package com.bridelor.annlite.Miscellaneous;

import com.bridelor.annlite.RealmModels.Address;
import com.bridelor.annlite.RealmModels.Category;
import com.bridelor.annlite.RealmModels.CheckInModel;
import com.bridelor.annlite.RealmModels.Shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class RetrofitModels {

    /**
     * Response of userlogin; addresses holds Address objects built by Gson, which are not stored
     * in Realm until copied there.
     */
    public static class LoginModel {
        public String status;
        public ArrayList<Address> addresses;
        public String temppass;
        public String uid;
    }

    /**
     * Map keys become the JSON keys of the request body; a call runs only when the caller executes
     * or enqueues it.
     */
    public interface WebServices {

        @POST("userlogin")
        Call<LoginModel> uploadCreateUser(@Body HashMap<String, Object> userRegistrationParams);

        @POST("getapartments")
        Call<ApmntList> uploadGetApartments(@Body HashMap<String, Object> getApartment);

        @POST("insertaddress")
        Call<Status> uploadApartmentDetails(@Body HashMap<String, Object> insertAddress);

        @POST("getorderhistory")
        Call<Orders> uploadGetOrderHistory(@Body HashMap<String, Object> getOrderHistory);

        @POST("itemautocomplete")
        Call<Items> uploadGetItemsfromText(@Body HashMap<String, Object> getItemsfromText);

        @POST("getshops")
        Call<Shops> getShops(@Body HashMap<String, Object> shops);

        @POST("insertfavoriteshop")
        Call<Status> insertfav(@Body HashMap<String, Object> favShop);

        @POST("getfavoriteshops")
        Call<Shops> getfavshops(@Body HashMap<String, Object> favShop);

        @POST("removeshopuser")
        Call<Status> insertrem(@Body HashMap<String, Object> removeShop);

        @POST("getremovedshops")
        Call<Shops> getremovedshops(@Body HashMap<String, Object> removeShop);

        @POST("getsearchhistory")
        Call<Searches> getSearchHistory(@Body HashMap<String, Object> shop);

        @POST("itemsforproduct")
        Call<Items> getItems(@Body HashMap<String, Object> status);

        @POST("editsaveuser")
        Call<Status> edituser(@Body HashMap<String, Object> status);

        @POST("insertorder")
        Call<OrderId> insertorder(@Body HashMap<String, Object> status);

        @POST("checkexistingorder")
        Call<ExistingOrder> uploadGetExistingId(@Body HashMap<String, Object> checkExistingOrder);

        /**
         * This endpoint answers with a bare JSON array, hence the List return type instead of a
         * wrapper class.
         */
        @POST("getprodsfromcat")
        Call<List<Product>> searchproduct(@Body HashMap<String, Object> getProducts);

        @POST("saveshopcheckin")
        Call<Status> saveShopCheckIn(@Body HashMap<String, Object> status);

        @POST("checkinautocomplete")
        Call<CheckInModel> getCheckInSuggestion(@Body HashMap<String, Object> status);

    }

    public static class ApmntList {
        public ArrayList<Apartment> apartments;

    }

    public static class Apartment {
        public double lat;
        public double lng;
        public String address;
        public String name;
        public String block_id;

        /**
         * Anything that shows the object as text, such as an ArrayAdapter, displays the apartment
         * name, or null when the name is missing.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    public static class Status {
        public String status;
    }

    /**
     * The list starts empty, so it stays non-null when the response lacks the key.
     */
    public static class Orders {
        public ArrayList<Order> getGetOrderHistory() {
            return GetOrderHistory;
        }

        public ArrayList<Order> GetOrderHistory = new ArrayList<>();
    }

    public static class Order {
        public int Quantity;
        public String itemName;
        public int orderId;
        public float price;
    }

    public static class Items {
        public ArrayList<Item> items = new ArrayList<>();
    }

    public static class Item {
        public String name;
        public String productName;
        public float price;
    }

    /**
     * isProduct, isCategory and isItem are false when the response omits them, while the lists are
     * null then.
     */
    public static class Shops {
        public List<Shop> shops;
        public boolean isProduct;
        public ArrayList<String> splitwords;
        public boolean isCategory, isItem;
        public String productName;

        public ArrayList<Category> anncats;
    }

    /**
     * Search history arrives under the key orders, and each entry carries a list of All entries
     * holding time strings.
     */
    public static class Searches {
        public ArrayList<Search> orders = new ArrayList<>();
    }

    /**
     * Distinct from the Realm Search entity with the same simple name; imports decide which one a
     * file uses.
     */
    public static class Search {
        public String _id;
        public ArrayList<All> all = new ArrayList<>();
    }

    public static class All {
        public String time;
    }

    public class Product {
        public String name;
    }

    public static class OrderId {
        public String order_id;
    }

    public class ExistingOrder {
        public boolean orderExists;
    }

    /**
     * Pairs of category names consumed by SplitModel.
     */
    public static class SplitCats{
        public String ann_category,google_category;
    }
}
