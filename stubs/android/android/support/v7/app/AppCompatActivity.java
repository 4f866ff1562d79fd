/* Stand-in for the Android support library's AppCompatActivity (not served here): a FragmentActivity. */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Empty here, with no getSupportActionBar, unlike the library.
 */
public class AppCompatActivity extends FragmentActivity {
}
