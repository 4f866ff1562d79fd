package com.bridelor.annlite.RealmModels;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The key is the search text itself, so one text maps to one row no matter the userId.
 */
public class Search extends RealmObject {
    public String userId;
    @PrimaryKey
    public String txt;
}
