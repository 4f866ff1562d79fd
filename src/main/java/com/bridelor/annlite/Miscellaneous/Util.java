/*
 * Form-validation helpers that trim the field's text and test it. On failure each one puts an
 * error message on the field with setError and returns false, so a caller can chain checks and
 * stop at the first failure.
 */
package com.bridelor.annlite.Miscellaneous;

import android.text.Html;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

public class Util {

    public static boolean validPhone(EditText editText) {
        boolean valid = false;
        // matches tests the whole string, so exactly ten ASCII digits pass. " 9876543210 " passes
        // after trimming, while a leading plus sign or 11 digits fail.
        if (editText.getText().toString().trim().matches("^[0-9]{10}")) {
            valid = true;
        } else {
            valid = false;
            editText.setError("Please enter valid phone number");
        }
        return valid;
    }

    public static boolean validEmail(EditText editText) {
        boolean valid = false;
        if (editText.getText().toString().trim().matches(Patterns.EMAIL_ADDRESS.toString())) {
            valid = true;
        } else {
            valid = false;
            editText.setError("Please enter valid email address");
        }
        return valid;
    }

    /**
     * Stops at the first empty field so only that field shows an error; with no fields passed it
     * returns true.
     */
    public static boolean nonEmpty(EditText... fields) {
        boolean valid = true;
        for (EditText field : fields) {
            if (!(field.getText().toString().trim().isEmpty())) {
                valid = true;
            } else {
                valid = false;
                field.setError("Can't be empty");
                break;
            }
        }
        return valid;
    }

    public static boolean customNonEmpty(EditText... fields) {
        boolean valid = true;
        for (EditText field : fields) {
            if (!(field.getText().toString().trim().isEmpty())) {
                valid = true;
            } else {
                valid = false;
                // Html.fromHtml wraps the message so the error text shows in the given colour.
                field.setError(Html.fromHtml("<font color='#ff3300'>Can't be empty</font>"));
                break;
            }
        }
        return valid;
    }

    public static boolean nonEmptyText(TextView... fields) {
        boolean valid = true;
        for (TextView field : fields) {
            if (!(field.getText().toString().trim().isEmpty())) {
                valid = true;
            } else {
                valid = false;
                field.setError("Can't be empty");
                break;
            }
        }
        return valid;
    }
}
