/*
 * Realm entity holding one business listing's details and coordinates. Each field is reached three
 * ways: directly as a public field, through bean getters and setters, and through the
 * realmGet$/realmSet$ methods of AddListingModelRealmProxyInterface, all of which read and write
 * the same fields.
 */
package com.bridelor.annlite.RealmModels;

import io.realm.AddListingModelRealmProxyInterface;
import io.realm.RealmObject;

/**
 * The contact person and the phone number are stored in different fields.
 */
public class AddListingModel extends RealmObject implements AddListingModelRealmProxyInterface {
    public String businessName;
    public String mobileNumber;
    public String emailId;
    public String contactPerson;
    public String companyAddress;
    /**
     * lat and lng are boxed Double, so they can be null until set, unlike the primitive
     * coordinates of Address that default to 0.0; unboxing a null into a double throws
     * NullPointerException.
     */
    public Double lat;
    public Double lng;

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    /**
     * Realm needs a public no-argument constructor to create instances when reading objects back.
     */
    public AddListingModel() {
    }

    /**
     * The interface accessors bypass the bean methods, so logic added to a bean setter would not
     * run through them.
     */
    public String realmGet$businessName() {
        return businessName;
    }

    public void realmSet$businessName(String value) {
        businessName = value;
    }

    public String realmGet$emailId() {
        return emailId;
    }

    public void realmSet$emailId(String value) {
        emailId = value;
    }

    public String realmGet$mobileNumber() {
        return mobileNumber;
    }

    public void realmSet$mobileNumber(String value) {
        mobileNumber = value;
    }

    public String realmGet$companyAddress() {
        return companyAddress;
    }

    public void realmSet$companyAddress(String value) {
        companyAddress = value;
    }

    public String realmGet$contactPerson() {
        return contactPerson;
    }

    public void realmSet$contactPerson(String value) {
        contactPerson = value;
    }

    public Double realmGet$lat() {
        return lat;
    }

    public void realmSet$lat(Double value) {
        lat = value;
    }

    public Double realmGet$lng() {
        return lng;
    }

    public void realmSet$lng(Double value) {
        lng = value;
    }
}
