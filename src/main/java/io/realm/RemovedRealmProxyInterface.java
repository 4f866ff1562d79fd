/*
 * Declares accessors tying a shop id and an integer user id to a Shop object.
 */
package io.realm;

import com.bridelor.annlite.RealmModels.Shop;

public interface RemovedRealmProxyInterface {
    public String realmGet$shopId();
    public void realmSet$shopId(String value);
    public int realmGet$userId();
    public void realmSet$userId(int value);
    public Shop realmGet$shop();
    public void realmSet$shop(Shop value);
}
