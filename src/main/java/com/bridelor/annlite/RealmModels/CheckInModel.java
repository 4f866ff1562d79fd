/*
 * Top-level response of checkinautocomplete, holding a list of product groups and a list of
 * categories. Both lists stay null when the response omits them, so callers must check before
 * iterating.
 */
package com.bridelor.annlite.RealmModels;

import java.util.ArrayList;

public class CheckInModel {

    private ArrayList<CheckInProductArrayModel> products = null;
    private ArrayList<CheckInCategory> categories = null;

    public ArrayList<CheckInProductArrayModel> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<CheckInProductArrayModel> products) {
        this.products = products;
    }

    public ArrayList<CheckInCategory> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<CheckInCategory> categories) {
        this.categories = categories;
    }

}
