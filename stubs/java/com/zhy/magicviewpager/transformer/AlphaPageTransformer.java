// Stand-in for com.zhy.magicviewpager.transformer.AlphaPageTransformer (magic-viewpager, not
// served by Maven Central), for the AndroidX ViewPager: the page in the centre is opaque and a
// page fades as it moves off centre, down to half opacity one page width away and beyond.
package com.zhy.magicviewpager.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class AlphaPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_ALPHA = 0.5f;

    public AlphaPageTransformer() {
    }

    /** position is the page's place relative to the centre: 0 centred, -1 one page left, 1 one page right. */
    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        page.setAlpha(MIN_ALPHA + (1f - MIN_ALPHA) * (1f - distance));
    }
}
