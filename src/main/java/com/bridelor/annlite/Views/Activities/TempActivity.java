/*
 * Shows a full-screen map with a centred pin and animates the surrounding panels out of the way
 * while the user pans. onCreate starts the map load and, one second later, lifts the pin and
 * stretches the dashed line down toward the screen centre. onMapReady installs two camera
 * listeners that share the saved position and height fields. The move-start listener fills those
 * fields once, then slides the toolbar up and the selection panel down, centres the address in the
 * card and greys it. The idle listener animates everything back to the saved values.
 */
package com.bridelor.annlite.Views.Activities;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.bridelor.annlite.Miscellaneous.DashedLine;
import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.Miscellaneous.MyOutline;
import com.bridelor.annlite.R;

public class TempActivity extends BridelorActivity implements OnMapReadyCallback {
    View dotImg;
    RelativeLayout toolbar, selectlyt;
    TextView nearDot, address;
    LinearLayout forcentering;
    ImageView pushpin, triangle;
    DashedLine line;
    CardView card;
    float addrX, addrY;
    int addrHeight;

    /**
     * Duration in milliseconds shared by every slide animation, so the hide and restore motions
     * stay in step.
     */
    final int animDuration = 350;

    float forcenterY;
    int forcenterHeight;
    float toolY, selectY;
    int selectHeight, toolHeight, cardHeight;

    /**
     * Pin height in unscaled units; it is multiplied by MyApp.multiplier before use as a pixel
     * offset.
     */
    final float pushpinHeight = 37.75f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temp);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        setToolBar();
        dotImg = findViewById(R.id.vw);
        selectlyt = (RelativeLayout) findViewById(R.id.selectlyt);
        nearDot = (TextView) findViewById(R.id.neardot);
        address = (TextView) findViewById(R.id.addr);
        pushpin = (ImageView) findViewById(R.id.pushpin);
        triangle = (ImageView) findViewById(R.id.triangle);
        line = (DashedLine) findViewById(R.id.line);
        card = (CardView) findViewById(R.id.card);
        forcentering = (LinearLayout) findViewById(R.id.forcentering);
        if (Build.VERSION.SDK_INT >= 21) {
            dotImg.setOutlineProvider(new MyOutline());
            dotImg.setClipToOutline(true);
        }
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        final int height = size.y;
        // The one-second delay lets the layout finish, so getLocationInWindow below returns real
        // on-screen coordinates instead of zeros.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Lifts the pin by half its scaled height; with multiplier 3 that is 37.75 * 3 / 2
                // = 56.625 px upward.
                pushpin.animate().yBy(-pushpinHeight*MyApp.multiplier/2).setDuration(animDuration);
                int[] triangleLocation = new int[2];
                triangle.getLocationInWindow(triangleLocation);
                // Distance from the triangle's top to a point slightly below mid-screen; with
                // height 1920, multiplier 3 and the triangle at y 900, (1920 + 75) / 2 - 900 gives
                // about 97, stored as 97.
                float ht = (height+(25*MyApp.multiplier))/2-triangleLocation[1];
                line.height = (int) ht;
                // requestLayout is needed so the changed height field is measured again and the
                // line redrawn.
                line.requestLayout();
            }
        }, 1000);
    }

    private void setToolBar() {
        toolbar = (RelativeLayout) findViewById(R.id.app_bar);
        TextView txtFragmentTitle = (TextView) findViewById(R.id.txt_fragment_name);
        View imgBack = findViewById(R.id.img_back_arrow);
        imgBack.setVisibility(View.INVISIBLE);
        txtFragmentTitle.setText("Select Location");
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMyLocationEnabled(true);
        // Equal top and bottom padding of 200 px leaves the map's visual centre at mid-screen
        // while keeping controls clear of the overlaid bars.
        googleMap.setPadding(0, 200, 0, 200);
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // A toolHeight of 0 means the resting layout has not been captured yet; capturing
                // only once ensures a later move that starts mid-animation does not record a
                // half-moved position as home.
                if (toolHeight == 0) {
                    toolHeight = toolbar.getHeight();
                    selectHeight = selectlyt.getHeight();
                    toolY = toolbar.getY();
                    selectY = selectlyt.getY();
                    cardHeight = card.getHeight();
                    forcenterY = forcentering.getY();
                    forcenterHeight = forcentering.getHeight();
                    addrHeight = address.getHeight();
                    addrY = address.getY();
                    addrX = address.getX();
                }
                clearAndCancelAnim(toolbar, selectlyt, forcentering, address);

                // Each bar moves by its own height, taking the toolbar off the top and the
                // selection panel off the bottom.
                toolbar.animate().y(toolY-toolHeight).setDuration(animDuration);
                selectlyt.animate().y(selectY+selectHeight).setDuration(animDuration);
                // Integer halves centre the view within the card; a card 100 high and a view 40
                // high give y = 50 - 20 = 30.
                forcentering.animate().y(cardHeight/2-forcenterHeight/2).setDuration(animDuration);
                address.animate().y(cardHeight/2-addrHeight/2).x(addrX+12*MyApp.multiplier).setDuration(animDuration);
                nearDot.setVisibility(View.INVISIBLE);
                address.setTextColor(Color.parseColor("#aaaaaa"));
            }
        });
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Skips idle events that arrive before any move has started, when there are no
                // saved positions to return to.
                if (toolHeight != 0) {
                    clearAndCancelAnim(toolbar, selectlyt, forcentering, address);

                    toolbar.animate().y(toolY).setDuration(animDuration);
                    selectlyt.animate().y(selectY).setDuration(animDuration);
                    forcentering.animate().y(forcenterY).setDuration(animDuration);
                    address.animate().y(addrY).x(addrX).setDuration(animDuration);
                    nearDot.setVisibility(View.VISIBLE);
                    address.setTextColor(Color.parseColor("#000000"));
                }
            }
        });
    }

    /**
     * Cancels and clears any view Animation on each given view before a new property animation is
     * set, so the two kinds do not both move it.
     */
    void clearAndCancelAnim(View ...views){
        for(View v : views){
            if(v.getAnimation()!=null){
                v.getAnimation().cancel();
            }
            v.clearAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int[] triangleLocation = new int[2];
        triangle.getLocationInWindow(triangleLocation);
        int[] pin = new int[2];
        pushpin.getLocationInWindow(pin);
        return super.dispatchTouchEvent(ev);
    }
}
