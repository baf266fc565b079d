package com.taltavik.riextensions.admanager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A native ad: the network's view, placed over the game by AdManager.showView. Position and size
 * are in screen pixels; call on the UI thread.
 */
public class NativeAd {
    public View adView;

    public NativeAd(View adView) {
        this.adView = adView;
    }

    public void updatePosition(float height, float width, float x, float y) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) height);
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        adView.setLayoutParams(params);
    }

    public void setPosition(float x, float y) {
        adView.setX(x);
        adView.setY(y);
    }

    public void dismiss() {
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }
}
