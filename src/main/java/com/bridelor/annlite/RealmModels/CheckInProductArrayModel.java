/*
 * One category group within CheckInModel.products: the same ann_category, _id and google_category
 * keys as CheckInCategory, plus a nested products list of CheckInProductModel. Fields follow the
 * JSON key names for Gson, and the nested list is null when its key is absent.
 */
package com.bridelor.annlite.RealmModels;

import java.util.ArrayList;

public class CheckInProductArrayModel {

    private String ann_category;
    private String _id;
    private ArrayList<CheckInProductModel> products = null;
    private String google_category;

    public String getAnnCategory() {
        return ann_category;
    }

    public void setAnnCategory(String annCategory) {
        this.ann_category = annCategory;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public ArrayList<CheckInProductModel> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<CheckInProductModel> products) {
        this.products = products;
    }

    public String getGoogleCategory() {
        return google_category;
    }

    public void setGoogleCategory(String googleCategory) {
        this.google_category = googleCategory;
    }

}
