package com.bridelor.annlite.Miscellaneous;

import android.graphics.Outline;
import android.graphics.Path;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * The outline must be convex for setConvexPath. Its size scales with MyApp.multiplier, so it is
 * zero-sized if MyApp has not run onCreate.
 */
public class MyOutline extends ViewOutlineProvider {

    @Override
    public void getOutline(View view, Outline outline) {
        Path path = new Path();
        // Triangle from the top left corner down to a centred point and back up to the top edge
        path.lineTo(15f * MyApp.multiplier, 14.143f * MyApp.multiplier);
        path.lineTo(30f * MyApp.multiplier, 0f);
        path.close();
        outline.setConvexPath(path);
    }

}
