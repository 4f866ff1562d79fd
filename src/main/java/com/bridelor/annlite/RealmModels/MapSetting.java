/*
 * Holds a primary and a secondary address line, both set by the constructor and left publicly
 * mutable.
 */
package com.bridelor.annlite.RealmModels;

public class MapSetting {

    public String txtPrimaryAddress;
    public String txtSecondaryAddress;

    public MapSetting(String txtPrimaryAddress, String txtSecondaryAddress) {
        this.txtPrimaryAddress = txtPrimaryAddress;
        this.txtSecondaryAddress = txtSecondaryAddress;
    }
}
