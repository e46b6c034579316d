/*
 * Drives MainActivity as a person would under Robolectric: finds the shown view (the open dialog
 * first, else the activity) whose text or description holds a given text, taps it, types into a
 * field by its hint, and reads back every text the screen shows.
 */
package com.zalvarex.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

final class Ui {
    final Activity activity;

    Ui(Activity activity) { this.activity = activity; }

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
            if (!label(v).contains(text) && !String.valueOf(v.getContentDescription()).contains(text)) continue;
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

    /** The activity that the last tap asked the system to start, or null. */
    android.content.Intent started() { return shadowOf(activity).getNextStartedActivity(); }
}
