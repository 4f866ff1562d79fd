/*
 * Realm entity for a shop, used both as the element of the Shops response that Gson fills and as
 * the linked object in Removed. Every field has a realmGet$/realmSet$ pair, while only Rating and
 * Review also have bean accessors. There is no primary key, so rows with the same shopId can
 * coexist.
 */
package com.bridelor.annlite.RealmModels;

import io.realm.RealmObject;
import io.realm.ShopRealmProxyInterface;

public class Shop extends RealmObject implements ShopRealmProxyInterface {
    public String shopId;
    public String shopName;
    public int distance;
    public double price;
    public boolean isIndicativePrice;
    /**
     * The capitalised Rating and Review match their JSON keys and the
     * realmGet$Rating/realmGet$Review names, so renaming them changes both mappings.
     */
    public int Rating;
    public String Review;
    /**
     * latitude and longitude are primitives and read 0.0 when the response omits them.
     */
    public double latitude,longitude;
    public String address;
    public String shopPhone;
    public String source;
    /**
     * Starts false on new and Gson-built objects unless the response carries the key.
     */
    public boolean isRemoved=false;

    /**
     * These bean accessors touch the fields directly, the same as the interface accessors.
     */
    public int getRating() {
        return Rating;
    }

    public void setRating(int rating) {
        Rating = rating;
    }

    public String getReview() {
        return Review;
    }

    public void setReview(String review) {
        Review = review;
    }

    public String realmGet$shopId() {
        return shopId;
    }

    public void realmSet$shopId(String value) {
        shopId = value;
    }

    public String realmGet$shopName() {
        return shopName;
    }

    public void realmSet$shopName(String value) {
        shopName = value;
    }

    public String realmGet$shopPhone() {
        return shopPhone;
    }

    public void realmSet$shopPhone(String value) {
        shopPhone = value;
    }

    public String realmGet$address() {
        return address;
    }

    public void realmSet$address(String value) {
        address = value;
    }

    public int realmGet$Rating() {
        return Rating;
    }

    public void realmSet$Rating(int value) {
        Rating = value;
    }

    public String realmGet$Review() {
        return Review;
    }

    public void realmSet$Review(String value) {
        Review = value;
    }

    public int realmGet$distance() {
        return distance;
    }

    public void realmSet$distance(int value) {
        distance = value;
    }

    public double realmGet$latitude() {
        return latitude;
    }

    public void realmSet$latitude(double value) {
        latitude = value;
    }

    public double realmGet$longitude() {
        return longitude;
    }

    public void realmSet$longitude(double value) {
        longitude = value;
    }

    public String realmGet$source() {
        return source;
    }

    public void realmSet$source(String value) {
        source = value;
    }

    public boolean realmGet$isIndicativePrice() {
        return isIndicativePrice;
    }

    public void realmSet$isIndicativePrice(boolean value) {
        isIndicativePrice = value;
    }

    public double realmGet$price() {
        return price;
    }

    public void realmSet$price(double value) {
        price = value;
    }

    public boolean realmGet$isRemoved() {
        return isRemoved;
    }

    public void realmSet$isRemoved(boolean value) {
        isRemoved = value;
    }
}
