/*
 * Declares get/set pairs for search text and a String user id.
 */
package io.realm;

public interface SearchRealmProxyInterface {
    public String realmGet$txt();
    public void realmSet$txt(String value);
    public String realmGet$userId();
    public void realmSet$userId(String value);
}
