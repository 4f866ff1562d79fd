/* Stand-in for the Android support library's FragmentActivity (not served here): an Activity that hosts support fragments. */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

public class FragmentActivity extends Activity {
    private final FragmentManager fragments = new FragmentManager(this, null);
    private final HashMap<Integer, Fragment> resultRequests = new HashMap<>();
    private final HashMap<Integer, Fragment> permissionRequests = new HashMap<>();

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments.dispatch(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.dispatch(Fragment.ACTIVITY_CREATED);
        fragments.dispatch(Fragment.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragments.dispatch(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragments.dispatch(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        fragments.dispatch(Fragment.ACTIVITY_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragments.dispatch(Fragment.INITIALIZING);
    }

    @Override
    public void onBackPressed() {
        if (!fragments.popBackStackImmediate()) finish();
    }

    /** A layout's <fragment> tag becomes a support fragment registered with this activity. */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) return fragments.inflateFragmentTag(parent, context, attrs);
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * The support library packs the fragment's index into the request code's upper 16 bits and
     * rejects larger codes; this stub keys by the raw code, so an activity request with the same
     * code is routed to that fragment.
     */
    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode != -1) resultRequests.put(requestCode, fragment);
        startActivityForResult(intent, requestCode);
    }

    void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        permissionRequests.put(requestCode, fragment);
        requestPermissions(permissions, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment f = resultRequests.remove(requestCode);
        if (f != null) f.onActivityResult(requestCode, resultCode, data);
        else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Fragment f = permissionRequests.remove(requestCode);
        if (f != null) f.onRequestPermissionsResult(requestCode, permissions, grantResults);
        else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
