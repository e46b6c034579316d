/*
 * Click listener that keeps a MainActivity, three MainActivity.P values and a String array given
 * at construction, and on each click passes them with the clicked view to that activity's
 * addBundle.
 */
package com.zalvarex.store;

import android.view.View;

public final class AddBundleListener implements View.OnClickListener {
    public final MainActivity activity;
    public final MainActivity.P product;
    public final String[] varRef;
    public final MainActivity.P firstProduct;
    public final MainActivity.P secondProduct;

    public AddBundleListener(MainActivity activity, MainActivity.P product, String[] varRef, MainActivity.P firstProduct, MainActivity.P secondProduct) {
        this.activity = activity;
        this.product = product;
        this.varRef = varRef;
        this.firstProduct = firstProduct;
        this.secondProduct = secondProduct;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // varRef is the array reference itself, so later changes to its elements show up here.
        this.activity.addBundle(this.product, this.varRef, this.firstProduct, this.secondProduct, view);
    }
}
