/*
 * Plain object, not a Realm entity, filled by Gson from each category of the check-in autocomplete
 * response. Its private snake_case fields match the JSON keys while the accessors use camelCase,
 * so renaming a field breaks the mapping.
 */
package com.bridelor.annlite.RealmModels;

public class CheckInCategory {

    private String ann_category;
    private String _id;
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

    public String getGoogleCategory() {
        return google_category;
    }

    public void setGoogleCategory(String googleCategory) {
        this.google_category = googleCategory;
    }

}
