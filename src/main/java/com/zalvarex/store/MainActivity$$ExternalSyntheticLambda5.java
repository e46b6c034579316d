/*
 * Click listener that keeps a MainActivity, three MainActivity.P values and a String array given
 * at construction, and on each click passes them with the clicked view to that activity's
 * _lambda$openProduct$40$com_zalvarex_store_MainActivity.
 */
package com.zalvarex.store;

import android.view.View;

public final class MainActivity$$ExternalSyntheticLambda5 implements View.OnClickListener {
    public final MainActivity f$0;
    public final MainActivity.P f$1;
    public final String[] f$2;
    public final MainActivity.P f$3;
    public final MainActivity.P f$4;

    public MainActivity$$ExternalSyntheticLambda5(MainActivity activity, MainActivity.P product, String[] values, MainActivity.P firstProduct, MainActivity.P secondProduct) {
        this.f$0 = activity;
        this.f$1 = product;
        this.f$2 = values;
        this.f$3 = firstProduct;
        this.f$4 = secondProduct;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // f$2 is the array reference itself, so later changes to its elements show up here.
        this.f$0._lambda$openProduct$40$com_zalvarex_store_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, view);
    }
}
