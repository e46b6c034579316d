/*
 * Click listener that keeps a MainActivity, four EditText views and a JSONObject given at
 * construction, and on each click passes them, in constructor order, with the clicked view to
 * _lambda$checkoutScreen$54$com_zalvarex_store_MainActivity on that activity.
 */
package com.zalvarex.store;

import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

public final class MainActivity$$ExternalSyntheticLambda89 implements View.OnClickListener {
    public final MainActivity f$0;
    public final EditText f$1;
    public final JSONObject f$2;
    public final EditText f$3;
    public final EditText f$4;
    public final EditText f$5;

    public MainActivity$$ExternalSyntheticLambda89(MainActivity activity, EditText firstField, JSONObject json, EditText secondField, EditText thirdField, EditText fourthField) {
        this.f$0 = activity;
        this.f$1 = firstField;
        this.f$2 = json;
        this.f$3 = secondField;
        this.f$4 = thirdField;
        this.f$5 = fourthField;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The views and the JSON object go over as references, so whatever they hold at click time
        // is what the handler receives.
        this.f$0._lambda$checkoutScreen$54$com_zalvarex_store_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, view);
    }
}
