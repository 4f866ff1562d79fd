/*
 * Realm model of the signed-in user, with public fields and realmGet$/realmSet$ pairs that read
 * and write those fields directly. CustomLoginActivity fills an unmanaged instance through the
 * setters and copies it into Realm. addresses starts as an empty RealmList, so its size can be
 * read before any address is set.
 */
package com.bridelor.annlite.RealmModels;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The signed-in user; only one row is kept and every screen reads it with findFirst().
 */
public class User extends RealmObject {
    public String id;
    public String fname, lname, email, imageUrl;
    public String gender, maritalStatus, dob, phone, city;
    public RealmList<Address> addresses = new RealmList<>();

    /**
     * getId and realmGet$id return the same field.
     */
    public String getId() {
        return id;
    }

    public String realmGet$id() {
        return id;
    }

    public void realmSet$id(String value) {
        id = value;
    }

    public String realmGet$fname() {
        return fname;
    }

    public void realmSet$fname(String value) {
        fname = value;
    }

    public String realmGet$lname() {
        return lname;
    }

    public void realmSet$lname(String value) {
        lname = value;
    }

    public String realmGet$email() {
        return email;
    }

    public void realmSet$email(String value) {
        email = value;
    }

    public String realmGet$imageUrl() {
        return imageUrl;
    }

    public void realmSet$imageUrl(String value) {
        imageUrl = value;
    }

    public String realmGet$gender() {
        return gender;
    }

    public void realmSet$gender(String value) {
        gender = value;
    }

    public String realmGet$maritalStatus() {
        return maritalStatus;
    }

    public void realmSet$maritalStatus(String value) {
        maritalStatus = value;
    }

    public String realmGet$dob() {
        return dob;
    }

    public void realmSet$dob(String value) {
        dob = value;
    }

    public String realmGet$phone() {
        return phone;
    }

    public void realmSet$phone(String value) {
        phone = value;
    }

    /**
     * city has a setter here but no matching realmGet$city.
     */
    public void realmSet$city(String value) {
        city = value;
    }

    public RealmList<Address> realmGet$addresses() {
        return addresses;
    }

    /**
     * Replaces the whole list rather than adding to it. Passing null would make later size() calls
     * throw.
     */
    public void realmSet$addresses(RealmList<Address> value) {
        addresses = value;
    }
}
