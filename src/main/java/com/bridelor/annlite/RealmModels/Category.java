package com.bridelor.annlite.RealmModels;

/**
 * A shop category from the getshops reply (anncats); Gson fills categoryId and categoryName from
 * the JSON keys of the same names, and isChecked holds the box state in the feedback dialog.
 */
public class Category {

    /**
     * No setter: it is set only by the constructor or by Gson.
     */
    private String categoryId;
    public String categoryName;
    public boolean isChecked;

    public Category(String categoryId, String categoryName, boolean isChecked) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.isChecked = isChecked;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Updated as the box is ticked or cleared; the id stays fixed.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
