/*
 * Keeps an in-memory product list and a list of order JSON objects, and builds two dashboard
 * panels from them. The sales panel sums order totals over the last seven calendar days and sums
 * item revenue per product category. The low-stock panel lists products with stock of ten or less,
 * each with an edit button, plus a button that posts a notification. Both panels read the shared
 * lists when they are built, so they show the data as of that call. A static broadcast receiver
 * reads saved state from shared preferences and posts a reminder when the stored cart array is
 * non-empty.
 */
package com.zalvarex.store;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {

  // ── Palette colors ──
  int CARD;
  int LINE;
  int GOLD;
  int GOLD2;
  int EMERALD2;
  int TEXT;
  int SUB;
  int RED;
  int GREEN;

  /**
   * Shared by both panels: lowStockBox iterates it directly, and salesChart resolves order items
   * through byId.
   */
  final ArrayList<P> products = new ArrayList<P>();
  /**
   * Each order is read for status, date, total and an items array whose entries carry pid, price
   * and qty.
   */
  final ArrayList<JSONObject> orders = new ArrayList<JSONObject>();

  static class P {
    int id;
    String name, cat, emoji, img = "";
    int price, old;
    double rating;
    int reviews, stock;
    int hue;
    String desc, variants;
    P(int id, String name, String cat, String emoji, int price, int old,
      double rating, int reviews, int stock, int hue, String desc, String variants) {
      this.id = id; this.name = name; this.cat = cat; this.emoji = emoji;
      this.price = price; this.old = old; this.rating = rating; this.reviews = reviews;
      this.stock = stock; this.hue = hue; this.desc = desc; this.variants = variants;
    }
    /**
     * Example: old 200, price 150 gives 50 * 100 / 200 = 25 percent; returns 0 whenever old is not
     * above price.
     */
    int discount() { return old > price ? (int) Math.round((old - price) * 100.0 / old) : 0; }
  }

  // ── Sales chart: last 7 days and totals per category (orders with negative status are skipped) ──
  View salesChart() {
    LinearLayout box = col();
    box.setBackground(bgStroke(CARD, 16, 1, LINE));
    pad(box, 14, 12, 14, 12);
    box.setLayoutParams(lpM(14));
    box.addView(tv("📈 مبيعات آخر 7 أيام", 16, GOLD, true));

    SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    // Insertion order is kept so the bars run from oldest to newest day, and every day is seeded
    // with 0 so days without sales still get a bar.
    java.util.LinkedHashMap<String, Integer> days = new java.util.LinkedHashMap<String, Integer>();
    Calendar cal = Calendar.getInstance();
    // i runs from 6 down to 0, giving today minus six days through today; cloning leaves cal
    // unchanged for the next pass.
    for (int i = 6; i >= 0; i--) { Calendar d = (Calendar) cal.clone(); d.add(Calendar.DAY_OF_YEAR, -i); days.put(day.format(d.getTime()), 0); }
    HashMap<String, Integer> cats = new HashMap<String, Integer>();
    for (JSONObject o : orders) {
      if (o.optInt("status", 0) < 0) continue; // negative status — exclude
      // The first ten characters serve as the yyyy-MM-dd key; shorter dates become an empty key
      // that matches no day, but their items still count toward categories.
      String dkey = o.optString("date").length() >= 10 ? o.optString("date").substring(0, 10) : "";
      if (days.containsKey(dkey)) days.put(dkey, days.get(dkey) + o.optInt("total"));
      JSONArray items = o.optJSONArray("items");
      if (items != null) for (int i = 0; i < items.length(); i++) {
        JSONObject it = items.optJSONObject(i);
        P pp = byId(it.optInt("pid"));
        if (pp == null) continue;
        // Category revenue uses each item's price times qty rather than the order total, and it is
        // not limited to the seven-day window.
        cats.put(pp.cat, (cats.containsKey(pp.cat) ? cats.get(pp.cat) : 0) + it.optInt("price") * it.optInt("qty"));
      }
    }
    // Starting at 1 keeps the width division non-zero when every day is 0.
    int max = 1;
    for (int v : days.values()) max = Math.max(max, v);
    for (java.util.Map.Entry<String, Integer> e : days.entrySet()) {
      LinearLayout line = row(); line.setLayoutParams(lpM(6));
      // substring(5) drops the year, leaving MM-dd.
      line.addView(tv(e.getKey().substring(5), 11, SUB, false), lp(dp(52), LinearLayout.LayoutParams.WRAP_CONTENT));
      View bar = new View(this);
      bar.setBackground(grad(GOLD2, GOLD, 6));
      // Width scales with the day's share of the maximum: with a max of 400, a value of 100 gives
      // 180dp * 0.25 = 45dp; the 4dp floor keeps zero days visible.
      line.addView(bar, lp(Math.max(dp(4), (int) (dp(180) * ((float) e.getValue() / max))), dp(16)));
      line.addView(tv(" " + money(e.getValue()), 11, TEXT, true));
      box.addView(line);
    }
    if (!cats.isEmpty()) {
      box.addView(tv("🏆 المبيعات حسب الفئة", 14, GOLD, true));
      int cmax = 1; for (int v : cats.values()) cmax = Math.max(cmax, v);
      ArrayList<java.util.Map.Entry<String, Integer>> list = new ArrayList<java.util.Map.Entry<String, Integer>>(cats.entrySet());
      Collections.sort(list, (a, b) -> b.getValue() - a.getValue());
      for (java.util.Map.Entry<String, Integer> e : list) {
        LinearLayout line = row(); line.setLayoutParams(lpM(6));
        TextView catLabel = tv(e.getKey(), 11, SUB, false); catLabel.setMaxLines(1);
        line.addView(catLabel, lp(dp(92), LinearLayout.LayoutParams.WRAP_CONTENT));
        View bar = new View(this);
        bar.setBackground(grad(EMERALD2, GREEN, 6));
        line.addView(bar, lp(Math.max(dp(4), (int) (dp(140) * ((float) e.getValue() / cmax))), dp(16)));
        line.addView(tv(" " + money(e.getValue()), 11, TEXT, true));
        box.addView(line);
      }
    }
    // Shown only when there are no orders at all; if every order has a negative status, the chart
    // shows zero bars without this message.
    if (orders.isEmpty()) box.addView(tv("لسه مفيش مبيعات — أول طلب هيظهر هنا 📈", 12, SUB, false));
    return box;
  }

  // ── Low-stock alerts (stock <= 10) ──
  View lowStockBox() {
    LinearLayout box = col();
    box.setBackground(bgStroke(CARD, 16, 1, RED));
    pad(box, 14, 12, 14, 12);
    box.setLayoutParams(lpM(12));
    box.addView(tv("⚠️ تنبيهات المخزون المنخفض", 16, RED, true));
    int count = 0;
    for (P p : products) {
      // Stock of 10 is listed and 11 is not; stock 0 is drawn in red and bold.
      if (p.stock > 10) continue;
      count++;
      LinearLayout line = row(); line.setLayoutParams(lpM(6));
      TextView txt = tv(p.emoji + " " + p.name + " — باقي " + p.stock, 13, p.stock == 0 ? RED : TEXT, p.stock == 0);
      line.addView(txt, lp(0, LinearLayout.LayoutParams.WRAP_CONTENT));
      ((LinearLayout.LayoutParams) txt.getLayoutParams()).weight = 1;
      Button upd = ghostBtn("✏️ عدّل");
      upd.setTextSize(12);
      final P fp = p;
      upd.setOnClickListener(v -> productForm(fp)); // opens the product editor
      line.addView(upd);
      box.addView(line);
    }
    if (count == 0) {
      box.addView(tv("المخزون تمام، مفيش منتج قرب يخلص ✅", 13, GREEN, false));
    } else {
      Button btn = goldBtn("🔔 ابعت تنبيه مخزون دلوقتي");
      btn.setLayoutParams(lpM(10));
      // The count is fixed when the panel is built, so the notification text does not follow later
      // stock changes.
      final int cntFinal = count;
      btn.setOnClickListener(v -> pushNotif("⚠️ عندك " + cntFinal + " منتج مخزونه منخفض أو نفد في «سوق النجمة»"));
      box.addView(btn);
    }
    return box;
  }

  // ── Cart reminder: notifies when the saved cart is not empty ──
  public static class CartReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
      // Any parse or system-service failure is swallowed, so malformed saved state quietly
      // produces no notification.
      try {
        SharedPreferences p = ctx.getSharedPreferences("najma_market", MODE_PRIVATE);
        String raw = p.getString("state", null);
        if (raw == null) return;
        JSONArray cart = new JSONObject(raw).optJSONArray("cart");
        if (cart == null || cart.length() == 0) return;   // cart empty → no reminder
        NotificationManager nm = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 on; creating an existing channel again does
        // no harm.
        if (Build.VERSION.SDK_INT >= 26)
          nm.createNotificationChannel(new NotificationChannel("store", "سوق النجمة", NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder b = Build.VERSION.SDK_INT >= 26
            ? new Notification.Builder(ctx, "store") : new Notification.Builder(ctx);
        b.setSmallIcon(android.R.drawable.ic_dialog_info)
         .setContentTitle("سوق النجمة")
         .setContentText("🛒 سلتك مستنياك! كمّل طلبك في «سوق النجمة» وأكّده عبر واتساب 💬")
         .setAutoCancel(true);
        // A fixed id makes each repeated reminder replace the previous one instead of stacking.
        nm.notify(555111, b.build());
      } catch (Exception ignored) {}
    }
  }
}
