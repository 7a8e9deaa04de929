/*
 * Builds a dialog that holds only a progress spinner and dims the game behind it by dimAmount,
 * from 0 for none to 1 for full; the caller shows it.
 */
package com.lorlabex.common.view;

import android.widget.ProgressBar;

/** A progress spinner over the game. */
public class KGLoadingView extends KGWindow {

    public static KGLoadingView create(float dimAmount) {
        KGLoadingView view = new KGLoadingView();
        view.setContentView(new ProgressBar(view.getContext()));
        view.getWindow().setDimAmount(dimAmount);
        return view;
    }
}
