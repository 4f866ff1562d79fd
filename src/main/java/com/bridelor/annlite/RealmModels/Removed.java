package com.bridelor.annlite.RealmModels;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * shopId is the key, so saving the same shop again replaces the row rather than adding a
 * duplicate.
 */
public class Removed extends RealmObject {
    @PrimaryKey
    public String shopId;
    public int userId;
    public Shop shop;
}
