/*
 * Declares paired accessors for a shop's id, name, phone, address, rating, review, distance,
 * coordinates, source, price and two flags; each getter returns the same type its setter takes.
 */
package io.realm;

public interface ShopRealmProxyInterface {
    public String realmGet$shopId();
    public void realmSet$shopId(String value);
    public String realmGet$shopName();
    public void realmSet$shopName(String value);
    public String realmGet$shopPhone();
    public void realmSet$shopPhone(String value);
    public String realmGet$address();
    public void realmSet$address(String value);
    /**
     * Rating and distance are primitive int, so neither accessor can carry null.
     */
    public int realmGet$Rating();
    public void realmSet$Rating(int value);
    public String realmGet$Review();
    public void realmSet$Review(String value);
    public int realmGet$distance();
    public void realmSet$distance(int value);
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
    public String realmGet$source();
    public void realmSet$source(String value);
    /**
     * Flags use primitive boolean, giving only true or false with no unset state.
     */
    public boolean realmGet$isIndicativePrice();
    public void realmSet$isIndicativePrice(boolean value);
    public double realmGet$price();
    public void realmSet$price(double value);
    public boolean realmGet$isRemoved();
    public void realmSet$isRemoved(boolean value);
}
