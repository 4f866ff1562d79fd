/*
 * Declares paired realmGet$/realmSet$ accessors for a listing's business name, email, mobile
 * number, address, contact person and coordinates; each getter returns the type its setter takes.
 */
package io.realm;

public interface AddListingModelRealmProxyInterface {
    public String realmGet$businessName();
    public void realmSet$businessName(String value);
    public String realmGet$emailId();
    public void realmSet$emailId(String value);
    public String realmGet$mobileNumber();
    public void realmSet$mobileNumber(String value);
    public String realmGet$companyAddress();
    public void realmSet$companyAddress(String value);
    public String realmGet$contactPerson();
    public void realmSet$contactPerson(String value);
    /**
     * Coordinates use boxed Double, so lat and lng can be passed or returned as null.
     */
    public Double realmGet$lat();
    public void realmSet$lat(Double value);
    public Double realmGet$lng();
    public void realmSet$lng(Double value);
}
