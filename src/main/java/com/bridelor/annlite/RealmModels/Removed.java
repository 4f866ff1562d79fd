/*
 * Realm entity recording a removed shop for a user, with a link to the Shop row. shopId is the
 * primary key, so only one row per shop can exist whatever userId holds: copyToRealm with a
 * duplicate key throws, while copyToRealmOrUpdate replaces the row.
 */
package com.bridelor.annlite.RealmModels;

import io.realm.RealmObject;
import io.realm.RemovedRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class Removed extends RealmObject implements RemovedRealmProxyInterface {
    @PrimaryKey
    public String shopId;
    public int userId;
    public Shop shop;

    public String realmGet$shopId() {
        return shopId;
    }

    public void realmSet$shopId(String value) {
        shopId = value;
    }

    public int realmGet$userId() {
        return userId;
    }

    public void realmSet$userId(int value) {
        userId = value;
    }

    public Shop realmGet$shop() {
        return shop;
    }

    public void realmSet$shop(Shop value) {
        shop = value;
    }
}
