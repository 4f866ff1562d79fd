/*
 * Realm entity for a search text and its user. txt is the primary key, so each distinct text is
 * stored once, whichever user it belongs to.
 */
package com.bridelor.annlite.RealmModels;

import io.realm.RealmObject;
import io.realm.SearchRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class Search extends RealmObject implements SearchRealmProxyInterface {
    public String userId;
    @PrimaryKey
    public String txt;

    public String realmGet$txt() {
        return txt;
    }

    public void realmSet$txt(String value) {
        txt = value;
    }

    public String realmGet$userId() {
        return userId;
    }

    public void realmSet$userId(String value) {
        userId = value;
    }
}
