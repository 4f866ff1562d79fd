package com.bridelor.annlite.RealmModels;

import io.realm.RealmObject;

/**
 * The field names follow the server's JSON keys, because LoginModel parses them straight into this
 * class.
 */
public class Address extends RealmObject {
    public String locationTag, apartment_name,house_number,address;
    public double  latitude,longitude;
    public String delivery_block_id;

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
        return apartment_name;
    }
    /**
     * Needed by Realm and Gson. Fields left unset stay null or 0.0.
     */
    public Address() {

    }
}
