/*
 * Realm entity for a saved delivery address, and also the element type of LoginModel.addresses
 * that Gson fills from the login response. Fields are public and mirrored by realmGet$/realmSet$
 * interface methods. latitude and longitude are primitives that default to 0.0 when never set.
 */
package com.bridelor.annlite.RealmModels;

import io.realm.AddressRealmProxyInterface;
import io.realm.RealmObject;

public class Address extends RealmObject implements AddressRealmProxyInterface {
    public String locationTag, apartment_name,house_number,address;
    public double  latitude,longitude;
    public String delivery_block_id;

    /**
     * Parameter order differs from the field declarations: delivery_block_id comes before address,
     * so two adjacent String arguments can be swapped without a compile error.
     */
    public Address(String locationTag,String apartment_name, String house_number,String delivery_block_id, String address, double latitude, double longitude) {
        this.locationTag = locationTag;
        this.apartment_name = apartment_name;
        this.house_number = house_number;
        this.delivery_block_id = delivery_block_id;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // Shows apartment_name wherever the object is rendered as text; null if unset.
        return apartment_name;
    }
    /**
     * No-argument constructor used by Realm when it creates instances.
     */
    public Address() {

    }

    public String realmGet$address() {
        return address;
    }

    public void realmSet$address(String value) {
        address = value;
    }

    public String realmGet$apartment_name() {
        return apartment_name;
    }

    public void realmSet$apartment_name(String value) {
        apartment_name = value;
    }

    public String realmGet$delivery_block_id() {
        return delivery_block_id;
    }

    public void realmSet$delivery_block_id(String value) {
        delivery_block_id = value;
    }

    public String realmGet$house_number() {
        return house_number;
    }

    public void realmSet$house_number(String value) {
        house_number = value;
    }

    public double realmGet$latitude() {
        return latitude;
    }

    public void realmSet$latitude(double value) {
        latitude = value;
    }

    public double realmGet$longitude() {
        return longitude;
    }

    public void realmSet$longitude(double value) {
        longitude = value;
    }

    public String realmGet$locationTag() {
        return locationTag;
    }

    public void realmSet$locationTag(String value) {
        locationTag = value;
    }
}
