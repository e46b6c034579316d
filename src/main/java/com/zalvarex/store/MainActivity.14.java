/*
 * Builds several screens and dialogs of a shop activity: a side-by-side product comparison, a
 * review writer, a wishlist share, price-drop and abandoned-cart reminders, and an address book.
 * Each screen method lays out views and wires buttons that change the activity's in-memory
 * collections (cart, orders, compareSet, addresses, myReviews, priceWatch), call save(), and then
 * redraw through show() with a screen key. The reminder code pairs a one-shot alarm with a
 * timestamp check, and both use lastCartTs and abandonedTs.
 */
package com.zalvarex.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * These ints are passed as color arguments to the view helpers; RED, for instance, is the
     * light-theme text color of the delete button.
     */
    int CARD, CARD2;
    int GOLD, RED;
    int SUB, LINE;
    int TEXT;
    /**
     * Picks between the dark and light color pairs of the address delete button.
     */
    boolean dark = true;  // ثيم ليلي/فاتح

    // سلة
    final LinkedHashMap<String, Integer> cart = new LinkedHashMap<>();
    // طلباتي
    final java.util.ArrayList<JSONObject> orders = new java.util.ArrayList<>();

    String userName = "ضيف المتجر";
    String userPhone = "";
    String userAddr = "";
    String userCity = "القاهرة";

    /**
     * Insertion order is kept and duplicates are dropped, so compareScreen shows products in the
     * order they were added, each at most once.
     */
    final LinkedHashSet<Integer> compareSet = new LinkedHashSet<>();
    final java.util.ArrayList<JSONObject> addresses = new java.util.ArrayList<>();
    final java.util.ArrayList<JSONObject> myReviews = new java.util.ArrayList<>();
    /**
     * Maps a product id to the last price the user was notified about; checkPriceDrops lowers the
     * stored value after each drop it reports.
     */
    final java.util.HashMap<Integer, Integer> priceWatch = new java.util.HashMap<>();
    /**
     * Epoch milliseconds of the last cart change and of the last abandoned-cart notification; zero
     * means never.
     */
    long lastCartTs = 0, abandonedTs = 0;

    // ===================== منتج =====================
    static class P {
        /**
         * Holds one product; variants is a '|'-separated list, and old is the pre-discount price,
         * which counts only when it is above price.
         */
        int id; String name, cat, emoji; int price, old; double rating; int reviews; int stock; int hue; String desc; String variants; String img = "";
        P(int id, String name, String cat, String emoji, int price, int old, double rating, int reviews, int stock, int hue, String desc, String variants) {
            this.id=id; this.name=name; this.cat=cat; this.emoji=emoji; this.price=price; this.old=old;
            this.rating=rating; this.reviews=reviews; this.stock=stock; this.hue=hue; this.desc=desc; this.variants=variants;
        }
        /**
         * Rounds the percent saved, e.g. old 300 and price 199 give 101*100/300 = 33.67, so 34.
         * When old is not above price it returns 0, which also avoids dividing by an old of 0.
         */
        int discount(){ return old>price ? (int)Math.round((old-price)*100.0/old) : 0; }
    }

    // ===================== مقارنة المنتجات =====================
    View compareScreen() {
        LinearLayout ly = page("⚖️ مقارنة المنتجات", "قارن لحد 3 منتجات جنب بعض");
        java.util.List<P> picks = new java.util.ArrayList<>();
        // Ids that byId cannot resolve are skipped for display but stay in compareSet.
        for (int pid : compareSet) { P p = byId(pid); if (p != null) picks.add(p); }
        if (picks.isEmpty()) {
            TextView em = tv("لسه مفيش منتجات في المقارنة ⚖️\nدوس ⚖️ على أي منتج في المتجر", 15, SUB, false);
            em.setGravity(Gravity.CENTER); pad(em, 10, 40, 10, 40); ly.addView(em);
            Button go = goldBtn("تصفح المتجر 🛍️"); go.setOnClickListener(v -> show("store")); ly.addView(go);
            return scroll(ly);
        }
        // جدول أفقي: عمود للعناوين ثم عمود لكل منتج جنب بعض
        LinearLayout table = row(); table.setGravity(Gravity.TOP); table.setLayoutParams(lpM(14));
        // The order of these eight headings must match the eight entries of vals below, or labels
        // and values no longer line up.
        String[] head = {"المنتج", "السعر", "قبل الخصم", "الخصم", "التقييم", "المخزون", "الفئة", "الاختيارات"};
        // عمود العناوين (8 صفوف)
        LinearLayout labels = col(); labels.setBackground(bgStroke(CARD2, 14, 1, LINE)); pad(labels, 10, 10, 10, 10);
        // Every label and value cell gets the same minimum height, so rows stay aligned across
        // columns while the text fits in one cell.
        for (String h : head) { TextView k = tv(h, 12, GOLD, true); k.setMinHeight(dp(44)); labels.addView(k); }
        // The heading column has a fixed width; each product column below takes width 0 with
        // weight 1, so the products share the rest of the row equally.
        table.addView(labels, lp(dp(86), LinearLayout.LayoutParams.WRAP_CONTENT));
        for (P p : picks) {
            LinearLayout card = col(); card.setBackground(bgStroke(CARD, 14, 1, LINE)); pad(card, 10, 10, 10, 10);
            String[] vals = {
                p.emoji + " " + p.name, money(p.price), p.old > p.price ? money(p.old) : "—",
                p.discount() > 0 ? (p.discount() + "%") : "—", "⭐ " + p.rating + " (" + p.reviews + ")",
                p.stock > 0 ? (p.stock + " قطعة") : "نفد", p.cat, p.variants.replace("|", "، ")
            };
            for (int i = 0; i < vals.length; i++) { TextView v = tv(vals[i], 12, TEXT, false); v.setMinHeight(dp(44)); card.addView(v); }
            Button add = goldBtn("أضف للسلة"); add.setTextSize(12);
            add.setOnClickListener(v -> { addToCart(p, firstVariant(p), 1); toast("اتضاف للسلة ✅"); drawNav(); });
            card.addView(add);
            Button rm = ghostBtn("شيل ⚖️"); rm.setTextSize(12); rm.setLayoutParams(lpM(6));
            // Removing an item rebuilds the whole screen through show(), so the table is redrawn
            // without that column.
            rm.setOnClickListener(v -> { compareSet.remove(p.id); save(); show("compare"); });
            card.addView(rm);
            LinearLayout.LayoutParams cl = lp(0, -2); cl.weight = 1f; cl.setMarginStart(dp(8));
            table.addView(card, cl);
        }
        ly.addView(table);
        Button clr = ghostBtn("مسح المقارنة كلها"); clr.setLayoutParams(lpM(16));
        clr.setOnClickListener(v -> { compareSet.clear(); save(); show("compare"); }); ly.addView(clr);
        return scroll(ly);
    }

    // ===================== مراجعة ورأي =====================
    boolean hasPurchased(int pid) {
        for (JSONObject o : orders) {
            // Orders with a negative status are skipped; an order with no status reads as 0 and
            // still counts.
            if (o.optInt("status", 0) < 0) continue;
            JSONArray arr = o.optJSONArray("items"); if (arr == null) continue;
            for (int i = 0; i < arr.length(); i++) if (arr.optJSONObject(i).optInt("pid") == pid) return true;
        }
        return false;
    }

    void writeReview(P p) {
        LinearLayout box = col(); pad(box, 20, 8, 20, 8);
        // A one-element array lets the star click lambdas change the chosen count, which starts at
        // 5.
        final int[] stars = {5};
        TextView starTxt = tv("⭐⭐⭐⭐⭐", 26, GOLD, true); starTxt.setGravity(Gravity.CENTER); box.addView(starTxt);
        // اختيار عدد النجوم
        LinearLayout starRow = row(); starRow.setGravity(Gravity.CENTER);
        for (int i = 1; i <= 5; i++) {
            TextView s = tv(i + "⭐", 16, TEXT, true); pad(s, 10, 8, 10, 8);
            s.setContentDescription(i + " نجوم"); final int v = i;
            s.setOnClickListener(x -> { stars[0] = v; starTxt.setText(starsStr(v)); });
            starRow.addView(s);
        }
        box.addView(starRow);
        EditText msg = input("رأيك بصراحة في المنتج…", ""); msg.setLayoutParams(lpM(10)); box.addView(msg);
        new AlertDialog.Builder(this).setTitle("✍️ رأيك في «" + p.name + "»").setView(box)
            .setPositiveButton("انشر الرأي", (d, w) -> {
                String t = msg.getText().toString().trim();
                if (t.isEmpty()) { toast("اكتب رأيك الأول"); return; }
                try {
                    JSONObject r = new JSONObject();
                    r.put("pid", p.id); r.put("stars", stars[0]); r.put("text", t);
                    // Locale.US keeps the date in Western digits, whatever the device language.
                    r.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date()));
                    // Inserting at index 0 keeps the newest review first.
                    myReviews.add(0, r);
                    // Updates the running mean to one decimal: rating 4.0 with 9 reviews and a new
                    // 5 gives (36+5)*10/10 = 41, so 4.1 over 10 reviews.
                    p.reviews++; p.rating = Math.round((p.rating * (p.reviews - 1) + stars[0]) * 10.0 / p.reviews) / 10.0;
                    // Reopening the product redraws it with the new rating and count.
                    save(); toast("شكرًا! رأيك اتنشر ⭐"); openProduct(p);
                } catch (Exception ignored) {}
            }).setNegativeButton("إلغاء", null).show();
    }

    // ===================== مشاركة قائمة الأمنيات =====================
    void shareWishlist(java.util.List<P> items) {
        StringBuilder sb = new StringBuilder("❤️ قائمة أمنياتي من «متجر الواحة»\n");
        int tot = 0;
        // The total is the sum of the current prices; an empty list gives a total of 0.
        for (P p : items) { sb.append("• ").append(p.emoji).append(" ").append(p.name).append(" — ").append(money(p.price)).append("\n"); tot += p.price; }
        sb.append("المجموع: ").append(money(tot)).append("\nرقم تحميل التطبيق: ").append("YOUR_APP_ID").append(" • المالك: ").append("سامي خليل");
        shareText(sb.toString(), "شارك قائمة أمنياتي");
    }

    // ===================== تنبيه هبوط الأسعار + تذكير السلة =====================
    void checkPriceDrops() {
        boolean changed = false;
        // Iterates over a copy, so priceWatch can be updated inside the loop.
        for (java.util.Map.Entry<Integer, Integer> e : new java.util.HashMap<>(priceWatch).entrySet()) {
            P p = byId(e.getKey()); if (p == null) continue;
            // Only drops are reported. A price rise is not stored, so the watch keeps the lower
            // value and a later fall below it triggers again.
            if (p.price < e.getValue()) {
                pushNotif("📉 سعر «" + p.name + "» نزل من " + money(e.getValue()) + " لـ " + money(p.price) + "!");
                priceWatch.put(p.id, p.price); changed = true;
            }
        }
        if (changed) save();
    }

    void scheduleAbandonedReminder() {
        try {
            android.app.AlarmManager am = (android.app.AlarmManager) getSystemService(ALARM_SERVICE);
            // Request code 555, the same intent and the same flags let cancelAbandonedReminder
            // build an equal PendingIntent. With FLAG_UPDATE_CURRENT a new schedule reuses that
            // intent, so one alarm is pending at a time.
            android.app.PendingIntent pi = android.app.PendingIntent.getBroadcast(this, 555,
                new Intent(this, CartReminderReceiver.class), android.app.PendingIntent.FLAG_IMMUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT);
            // 4 * 3600_000L is 14,400,000 ms, four hours from now; RTC_WAKEUP can wake the device
            // to deliver it.
            am.set(android.app.AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 4 * 3600_000L, pi);
        } catch (Exception ignored) {}
    }
    void cancelAbandonedReminder() {
        try {
            android.app.AlarmManager am = (android.app.AlarmManager) getSystemService(ALARM_SERVICE);
            android.app.PendingIntent pi = android.app.PendingIntent.getBroadcast(this, 555,
                new Intent(this, CartReminderReceiver.class), android.app.PendingIntent.FLAG_IMMUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(pi);
        } catch (Exception ignored) {}
    }
    void checkAbandonedCart() {
        // Nothing is sent for an empty cart or when no cart change was ever recorded.
        if (cart.isEmpty() || lastCartTs <= 0) return;
        // Needs over four hours since the last cart change and over a day since the last reminder;
        // with abandonedTs at 0 the first reminder only waits for the four hours.
        if (System.currentTimeMillis() - lastCartTs > 4 * 3600_000L && System.currentTimeMillis() - abandonedTs > 24 * 3600_000L) {
            // The send time is stored before notifying, so the 24-hour gap holds until the next
            // reminder.
            abandonedTs = System.currentTimeMillis();
            pushNotif("🛒 سلتك مستنياك في «متجر الواحة» فيها " + cartCount() + " قطعة بـ " + money(cartSubtotal()) + " — كمّل طلبك وأكّده واتساب 💬");
            save();
        }
    }

    // ===================== دفتر العناوين =====================
    View addressesScreen() {
        LinearLayout ly = page("📒 دفتر العناوين", "عناوينك المحفوظة لطلب أسرع");
        if (addresses.isEmpty()) {
            TextView em = tv("مفيش عناوين محفوظة لسه 📒\nضيف عنوانك واختاره بضغطة عند الشراء", 15, SUB, false);
            em.setGravity(Gravity.CENTER); pad(em, 10, 36, 10, 36); ly.addView(em);
        }
        for (int i = 0; i < addresses.size(); i++) {
            final JSONObject a = addresses.get(i);
            LinearLayout row = col(); row.setBackground(bgStroke(CARD, 16, 1, LINE)); pad(row, 14, 12, 14, 12); row.setLayoutParams(lpM(10));
            row.addView(tv("📍 " + a.optString("label", "عنوان"), 16, GOLD, true));
            row.addView(tv(a.optString("name") + " • " + a.optString("phone"), 13, TEXT, false));
            row.addView(tv(a.optString("city") + " — " + a.optString("addr"), 13, SUB, false));
            LinearLayout rb = row(); rb.setLayoutParams(lpM(8));
            Button use = goldBtn("استخدمه في طلب"); use.setTextSize(13);
            use.setOnClickListener(v -> {
                // The chosen entry is copied into the default user fields, and later orders read
                // those fields.
                userName = a.optString("name"); userPhone = a.optString("phone");
                userCity = a.optString("city"); userAddr = a.optString("addr"); save();
                // Goes to checkout when the cart has items, otherwise back to the store.
                toast("بقى عنوانك الافتراضي 📍"); show(cart.isEmpty() ? "store" : "checkout");
            });
            rb.addView(use);
            Button del = btn("🗑️ شيل", dark ? 0xFF3A1414 : 0xFFFBE3E3, dark ? 0xFFFF9A9A : RED); del.setTextSize(13);
            LinearLayout.LayoutParams dl = lp(-2, -2); dl.setMarginStart(dp(8));
            // The index is captured per row; the screen is rebuilt after each delete, so later
            // rows get fresh indices.
            final int idx = i; del.setOnClickListener(v -> { addresses.remove(idx); save(); show("addresses"); });
            rb.addView(del, dl); row.addView(rb);
            ly.addView(row);
        }
        Button add = goldBtn("➕ أضف عنوان جديد"); add.setLayoutParams(lpM(16));
        add.setOnClickListener(v -> addressForm()); ly.addView(add);
        return scroll(ly);
    }
    void addressForm() {
        LinearLayout ly = col(); pad(ly, 20, 8, 20, 8);
        EditText lab = input("اسم العنوان (البيت / الشغل)", "البيت"); ly.addView(lab);
        // The default guest name is not put in the field, so it starts empty for a user who never
        // set a name.
        EditText nm = input("الاسم", userName.equals("ضيف المتجر") ? "" : userName); nm.setLayoutParams(lpM(8)); ly.addView(nm);
        EditText ph = input("رقم الموبايل", userPhone); ph.setInputType(InputType.TYPE_CLASS_PHONE); ph.setLayoutParams(lpM(8)); ly.addView(ph);
        EditText cty = input("المحافظة / المدينة", userCity); cty.setLayoutParams(lpM(8)); ly.addView(cty);
        EditText ad = input("العنوان بالتفصيل", userAddr); ad.setLayoutParams(lpM(8)); ly.addView(ad);
        ScrollView sv = new ScrollView(this); sv.addView(ly);
        new AlertDialog.Builder(this).setTitle("📒 عنوان جديد").setView(sv)
            .setPositiveButton("حفظ", (d, w) -> {
                // Only the detailed address is required; label, name, phone and city may be saved
                // empty.
                if (ad.getText().toString().trim().isEmpty()) { toast("اكتب العنوان"); return; }
                try {
                    JSONObject a = new JSONObject();
                    a.put("label", lab.getText().toString().trim()); a.put("name", nm.getText().toString().trim());
                    a.put("phone", ph.getText().toString().trim()); a.put("city", cty.getText().toString().trim());
                    a.put("addr", ad.getText().toString().trim());
                    addresses.add(a); save(); toast("اتحفظ العنوان 📒"); show("addresses");
                } catch (Exception ignored) {}
            }).setNegativeButton("إلغاء", null).show();
    }

}
