package com.bridelor.annlite.RealmModels;

import io.realm.RealmObject;

/**
 * There is no primary key, so storing the same shop twice gives two rows.
 */
public class Shop extends RealmObject {
    public String shopId;
    public String shopName;
    public int distance;
    public double price;
    public boolean isIndicativePrice;
    public int Rating;
    public String Review;
    public double latitude,longitude;
    public String address;
    public String shopPhone;
    public String source;
    /**
     * Gson may skip this default when it builds the object without a constructor; missing booleans
     * still read as false.
     */
    public boolean isRemoved=false;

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
}
