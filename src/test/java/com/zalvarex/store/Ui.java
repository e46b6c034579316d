/*
 * Drives MainActivity as a person would under Robolectric: finds the shown view (the open dialog
 * first, else the activity) whose text or description holds a given text, taps it, types into a
 * field by its hint, and reads back every text the screen shows.
 */
package com.zalvarex.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

final class Ui {
    final Activity activity;

    Ui(Activity activity) { this.activity = activity; }

    /** Starts MainActivity as the system does (create, start, resume, visible). */
    static Ui start() { return new Ui(Robolectric.buildActivity(MainActivity.class).setup().get()); }

    MainActivity app() { return (MainActivity) activity; }

    View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    List<View> shown(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static String label(View v) {
        if (v instanceof EditText) return ((EditText) v).getHint() + ": " + ((EditText) v).getText();
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        return v.getContentDescription() == null ? "" : v.getContentDescription().toString();
    }

    /** The texts the screen shows, one a line, then the last toast. */
    String screen() {
        StringBuilder b = new StringBuilder();
        for (View v : shown(root(), new ArrayList<>())) if (v instanceof TextView && label(v).trim().length() > 0) b.append(label(v)).append('\n');
        return b.toString();
    }

    /** The nearest tappable view at or above the first shown view whose text or description holds text. */
    View find(String text) {
        for (View v : shown(root(), new ArrayList<>())) {
            if (v instanceof EditText || !label(v).contains(text) && !String.valueOf(v.getContentDescription()).contains(text)) continue;
            for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null)
                if ((t.isClickable() || t.getParent() instanceof AdapterView) && t.isEnabled()) return t;
        }
        throw new AssertionError("nothing shown to tap for «" + text + "» on:\n" + screen());
    }

    Ui tap(String text) {
        View v = find(text);
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int i = list.indexOfChild(v);
            list.performItemClick(v, i, list.getItemIdAtPosition(i));
        } else v.performClick();
        ShadowLooper.idleMainLooper();
        return this;
    }

    /** Types into the shown field whose hint holds hint. */
    Ui type(String hint, String value) {
        for (View v : shown(root(), new ArrayList<>()))
            if (v instanceof EditText && String.valueOf(((EditText) v).getHint()).contains(hint)) {
                ((EditText) v).setText(value);
                return this;
            }
        throw new AssertionError("no field «" + hint + "» on:\n" + screen());
    }

    boolean shows(String text) { return screen().contains(text); }

    /** Taps the bottom-bar tab whose label is name. */
    Ui tab(String name) {
        for (int i = 0; i < app().navBar.getChildCount(); i++)
            if (name.equals(String.valueOf(app().navBar.getChildAt(i).getContentDescription()))) app().navBar.getChildAt(i).performClick();
        ShadowLooper.idleMainLooper();
        return this;
    }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /** The notifications posted to the system so far. */
    List<android.app.Notification> posted() {
        return shadowOf((android.app.NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Opens a product page by searching the store for its name and tapping its card. */
    Ui open(String name) { return tab("المتجر").type("ابحث", name).tap("بحث 🔍").tap(name); }

    /** Buys the first deal on the home screen with the checkout's own form; the order dialog is left open. */
    Ui order() {
        return tab("الرئيسية").tap("أضف للسلة 🛒").tab("السلة").tap("إتمام الشراء ←")
                .type("الاسم", "منى علي").type("رقم الموبايل", "01012345678").type("العنوان", "شارع الهرم 5").tap("تأكيد الطلب");
    }

    /** Enters owner mode from the account tab with pin, as the owner types it. */
    Ui owner(String pin) { return tab("حسابي").tap("وضع المالك").type("الرقم السري", pin).tap("دخول"); }

    /** The activity that the last tap asked the system to start, or null. */
    Intent started() { return shadowOf(activity).getNextStartedActivity(); }

    /** The text that the last share sheet offered. */
    String shared() { return started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT); }

    /** Answers the last activity started for a result (a file picker) with uri. */
    Ui result(Uri uri) {
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
        return this;
    }
}
