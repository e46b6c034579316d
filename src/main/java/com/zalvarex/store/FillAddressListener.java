/*
 * Click listener that keeps a MainActivity, four EditText views and a JSONObject given at
 * construction, and on each click passes them, in constructor order, with the clicked view to
 * fillAddress on that activity.
 */
package com.zalvarex.store;

import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

public final class FillAddressListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText name;
    public final JSONObject address;
    public final EditText phone;
    public final EditText city;
    public final EditText addr;

    public FillAddressListener(MainActivity activity, EditText name, JSONObject address, EditText phone, EditText city, EditText addr) {
        this.activity = activity;
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.city = city;
        this.addr = addr;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The views and the JSON object go over as references, so whatever they hold at click time
        // is what the handler receives.
        this.activity.fillAddress(this.name, this.address, this.phone, this.city, this.addr, view);
    }
}
