/*
 * Holds one suggestion as a display name plus a category id and two category names. All four
 * values arrive through the constructor in the order suggestion name, ann category, id, google
 * category. Each value also has a plain getter and setter.
 */
package com.bridelor.annlite.RealmModels;

public class CheckInSuggestionModel {

    private String suggestionName;
    private String annCategory;
    private String id;
    private String googleCategory;

    public CheckInSuggestionModel(String suggestionName, String annCategory, String id, String googleCategory){
        this.suggestionName = suggestionName;
        this.annCategory = annCategory;
        this.id = id;
        this.googleCategory = googleCategory;
    }

    public String getSuggestionName() {
        return suggestionName;
    }

    public void setSuggestionName(String suggestionName) {
        this.suggestionName = suggestionName;
    }

    public String getAnnCategory() {
        return annCategory;
    }

    public void setAnnCategory(String annCategory) {
        this.annCategory = annCategory;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoogleCategory() {
        return googleCategory;
    }

    public void setGoogleCategory(String googleCategory) {
        this.googleCategory = googleCategory;
    }
}
