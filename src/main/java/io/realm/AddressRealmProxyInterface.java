/*
 * Declares matching get and set accessors for an address: house number, apartment name, delivery
 * block id (kept as a String), coordinates and a location tag.
 */
package io.realm;

public interface AddressRealmProxyInterface {
    public String realmGet$address();
    public void realmSet$address(String value);
    public String realmGet$apartment_name();
    public void realmSet$apartment_name(String value);
    public String realmGet$delivery_block_id();
    public void realmSet$delivery_block_id(String value);
    public String realmGet$house_number();
    public void realmSet$house_number(String value);
    /**
     * Coordinates here are primitive double, so neither can be null.
     */
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
    public String realmGet$locationTag();
    public void realmSet$locationTag(String value);
}
