package io.realm;

import com.bridelor.annlite.RealmModels.Address;

public interface UserRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$fname();
    public void realmSet$fname(String value);
    public String realmGet$lname();
    public void realmSet$lname(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
    public String realmGet$gender();
    public void realmSet$gender(String value);
    public String realmGet$maritalStatus();
    public void realmSet$maritalStatus(String value);
    public String realmGet$dob();
    public void realmSet$dob(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public String realmGet$city();
    public void realmSet$city(String value);
    public RealmList<Address> realmGet$addresses();
    public void realmSet$addresses(RealmList<Address> value);
}
