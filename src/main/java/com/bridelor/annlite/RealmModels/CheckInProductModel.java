package com.bridelor.annlite.RealmModels;

/**
 * One product inside a category of the checkinautocomplete reply; Gson fills name from the JSON key
 * "name".
 */
public class CheckInProductModel {

    /**
     * No setter or constructor, so it stays null when the reply has no "name".
     */
    private String name;

    public String getName() {
        return name;
    }
}
