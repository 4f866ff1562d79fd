package com.bridelor.annlite.Views.Activities;

/**
 * The product screens create this with new and hand it to CheckInAutoCompleteAdapter only to be
 * told when a lookup ends; it has no screen of its own, so there is no wheel to hide.
 */
public class SaveCheckinActivity extends BridelorActivity {

    /**
     * Does nothing, so the adapter may call it at any time.
     */
    public void setWheelProgressVisibility(boolean isVisible) {
    }
}
