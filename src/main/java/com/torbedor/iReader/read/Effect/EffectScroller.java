package com.torbedor.iReader.read.Effect;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Scroller for page and scroll effects: it eases out like a page coming to rest.
 */
public class EffectScroller extends Scroller {

    public EffectScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }
}
