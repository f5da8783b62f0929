/*
 * A Fragment that inflates the PIN pad, whose dots fillCircles updates as digits are typed.
 * CIRCLES lists the circle views in display order, so index i stands for digit i + 1.
 */
package com.galrito.transparent.lockscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrito.transparent.R;

/**
 * The PIN pad: four circles that show how many digits were typed, and digit keys tagged with
 * their digit that call MainActivity.getInputPass.
 */
public class PinPage extends Fragment {

    static final int[] CIRCLES = {R.id.circle1, R.id.circle2, R.id.circle3, R.id.circle4};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pin_page, container, false);
    }

    /**
     * Fills the first count circles, empties the others and returns the page's view.
     */
    public View fillCircles(int count) {
        // getView is null before onCreateView runs and after the view is destroyed, so this works
        // only while the page's view exists. A count of 0 empties every circle, and 4 or more
        // fills them all.
        View page = getView();
        for (int i = 0; i < CIRCLES.length; i++) {
            ((ImageView) page.findViewById(CIRCLES[i]))
                    .setImageResource(i < count ? R.drawable.white_circle : R.drawable.blue_circle);
        }
        return page;
    }
}
