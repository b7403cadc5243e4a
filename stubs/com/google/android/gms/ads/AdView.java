/*
 * Stand-in for the ad service's banner view: the ad service can't be had here, so this view
 * stays empty and its load and lifecycle calls do nothing. As a view group with no children it
 * takes no room, as the real banner does while it holds no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
