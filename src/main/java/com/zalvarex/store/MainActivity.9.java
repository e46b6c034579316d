/*
 * Builds two screens of a store activity in code as plain Android views. The first is an order
 * list with status tracking and actions for each order; the second is an account page with a
 * summary card, counters and a menu of navigation rows. Both read in-memory state held in the
 * fields (orders, favorites, points, wallet, user details, compare set, addresses) and return
 * their page wrapped by scroll. Cancelling an order edits that state, calls save and then
 * show("orders") to rebuild the list. Every move between screens goes through show with a string
 * key.
 */
package com.zalvarex.store;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {

    // ---------- ألوان ----------
    boolean dark = true;
    /**
     * Colour values passed to the view and background helpers below; like any int field they read
     * 0 until assigned.
     */
    int GOLD, GOLD2;
    int EMERALD, EMERALD2;
    int RED, GREEN;
    int CARD, LINE, TEXT, SUB;
    /**
     * Favorites counted on the account screen; being a set, each integer key appears at most once.
     */
    final HashSet<Integer> favs = new HashSet<>();
    /**
     * Orders as JSON objects read through the keys id, status, date, delivery, items, total and
     * pay; ordersScreen renders them in list order.
     */
    final ArrayList<JSONObject> orders = new ArrayList<>();
    final ArrayList<String> notifs = new ArrayList<>();
    /**
     * Loyalty points decide the member tier and the discount shown in meScreen.
     */
    int points = 0;
    int wallet = 0;                 // محفظة المتجر (تبدأ بصفر)
    String userName = "ضيف المتجر", userPhone = "", userCity = "القاهرة";
    /**
     * Insertion-ordered with no duplicates, so items stay in the order they were added for
     * comparison.
     */
    final LinkedHashSet<Integer> compareSet = new LinkedHashSet<>();
    final ArrayList<JSONObject> addresses = new ArrayList<>();

    // ---------- المنتجات ----------
    static class P {
        /**
         * Prices are whole ints, and old is the earlier price that discount compares against; img
         * starts as an empty string instead of null.
         */
        int id; String name, cat, emoji; int price, old; double rating; int reviews; int stock; int hue; String desc, variants; String img = "";
        P(int id, String name, String cat, String emoji, int price, int old, double rating, int reviews, int stock, int hue, String desc, String variants) {
            this.id = id; this.name = name; this.cat = cat; this.emoji = emoji; this.price = price; this.old = old;
            this.rating = rating; this.reviews = reviews; this.stock = stock; this.hue = hue; this.desc = desc; this.variants = variants;
        }
        /**
         * Rounded percent off, computed only when old exceeds price, which also keeps old from
         * being zero in the division: old 1000 and price 750 give 25, old 300 and price 200 give
         * 33, and an equal or higher price gives 0.
         */
        int discount() { return old > price ? (int) Math.round((old - price) * 100.0 / old) : 0; }
    }

    // ---------- شاشة طلباتي ----------
    View ordersScreen() {
        LinearLayout b = page("📦 طلباتي", "تابع حالة كل طلب خطوة بخطوة");
        // With no orders, the screen shows a prompt and a shop button and returns early, so none
        // of the card code runs.
        if (orders.isEmpty()) {
            TextView t = tv("لسه معملتش أي طلب 📦\nأول طلب ليك عليه كوبون WELCOME15", 15, SUB, false);
            t.setGravity(Gravity.CENTER); pad(t, 10, 40, 10, 40); b.addView(t);
            Button go = goldBtn("ابدأ التسوق 🛍️"); go.setOnClickListener(v -> show("store")); b.addView(go);
            return scroll(b);
        }
        for (JSONObject o : orders) {
            LinearLayout card = col(); card.setBackground(bgStroke(CARD, 16, 1, LINE));
            pad(card, 14, 12, 14, 12); card.setLayoutParams(lpM(12));
            // A missing status reads as 0, the newest state; -1 marks a cancelled order.
            int st = o.optInt("status", 0);
            LinearLayout head = row();
            // A zero width with weight 1 lets the order title take the free space and pushes the
            // badge to the row's end.
            head.addView(tv("طلب " + o.optString("id"), 16, TEXT, true), lp(0, -2)); ((LinearLayout.LayoutParams) head.getChildAt(0).getLayoutParams()).weight = 1;
            // Cancelled orders get a fixed label; any other status is clamped to index 4, so a
            // status above 4 still shows the last label instead of going out of range.
            TextView badge = tv(st < 0 ? "❌ ملغي" : STATUSES[Math.min(st, 4)], 12, st < 0 ? 0xFFFFFFFF : 0xFF1A1405, true);
            // The badge is red when cancelled, green from status 4 up, and gold for every step
            // before that.
            badge.setBackground(bg(st < 0 ? RED : (st >= 4 ? GREEN : GOLD2), 10)); pad(badge, 10, 4, 10, 4);
            head.addView(badge); card.addView(head);
            card.addView(tv(o.optString("date") + "  •  " + o.optString("delivery"), 12, SUB, false));

            JSONArray items = o.optJSONArray("items");
            // Orders without an items array simply list no lines.
            if (items != null) for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.optJSONObject(i);
                card.addView(tv(it.optString("emoji") + " " + it.optString("name") + " (" + it.optString("variant") + ") × " + it.optInt("qty"), 13, TEXT, false));
            }
            card.addView(tv("الإجمالي: " + money(o.optInt("total")) + "  •  " + o.optString("pay"), 14, GOLD, true));

            // شريط الحالة (Tracking)
            if (st >= 0) {
                LinearLayout track = row(); track.setLayoutParams(lpM(10));
                for (int i = 0; i < STATUSES.length; i++) {
                    LinearLayout dot = col(); dot.setGravity(Gravity.CENTER);
                    // Steps up to and including the current status are filled: with status 2, the
                    // first three dots are filled and only the label at index 2 is bold.
                    TextView d = tv(i <= st ? "●" : "○", 16, i <= st ? GOLD : SUB, false); d.setGravity(Gravity.CENTER); dot.addView(d);
                    TextView lab = tv(STATUSES[i], 9, i <= st ? TEXT : SUB, i == st); lab.setGravity(Gravity.CENTER); dot.addView(lab);
                    // Each step gets weight 1 so every label has an equal share of the row width.
                    track.addView(dot, lp(0, -2)); ((LinearLayout.LayoutParams) dot.getLayoutParams()).weight = 1;
                }
                card.addView(track);
            }

            // إلغاء الطلب مسموح لو لسه جديد
            LinearLayout acts = row(); acts.setLayoutParams(lpM(10));
            // Cancel is offered only while the status is still 0; later steps show reorder and
            // sharing only.
            if (st == 0) {
                Button cancel = btn("إلغاء الطلب", dark ? 0xFF3A1414 : 0xFFFBE3E3, dark ? 0xFFFF9A9A : RED);
                cancel.setTextSize(13); cancel.setOnClickListener(v -> confirm("إلغاء الطلب؟", "متأكد إنك عايز تلغي طلب " + o.optString("id") + "؟", () -> {
                    // Any failure to write the status is swallowed, and the stock restore below
                    // still runs.
                    try { o.put("status", -1); } catch (Exception ignored) {}
                    // رجّع الكميات للمخزون
                    JSONArray its = o.optJSONArray("items");
                    // Each line's qty is added back to the product found by pid, and lines whose
                    // product no longer exists are skipped.
                    if (its != null) for (int i = 0; i < its.length(); i++) { JSONObject it = its.optJSONObject(i); P p = byId(it.optInt("pid")); if (p != null) p.stock += it.optInt("qty"); }
                    // Saving first lets the change persist; re-showing orders rebuilds this screen
                    // so the card loses its cancel button.
                    save(); pushNotif("❌ تم إلغاء طلب " + o.optString("id")); show("orders");
                }));
                acts.addView(cancel);
            }
            Button reorder = ghostBtn("🔁 اطلب تاني"); reorder.setTextSize(13);
            reorder.setOnClickListener(v -> {
                JSONArray its = o.optJSONArray("items");
                // Only products that still exist and have stock above zero are re-added, with the
                // quantity and variant from the old order.
                if (its != null) for (int i = 0; i < its.length(); i++) { JSONObject it = its.optJSONObject(i); P p = byId(it.optInt("pid")); if (p != null && p.stock > 0) addToCart(p, it.optString("variant"), it.optInt("qty")); }
                toast("اتضافت منتجات الطلب للسلة 🛒"); show("cart");
            });
            LinearLayout.LayoutParams rp = lp(-2, -2); rp.setMarginStart(dp(8)); acts.addView(reorder, rp);
            card.addView(acts);
            // مشاركة الفاتورة + واتساب + QR
            LinearLayout shareRow = row(); shareRow.setLayoutParams(lpM(8));
            Button wa = btn("💬 واتساب", 0xFF128C4B, 0xFFFFFFFF); wa.setTextSize(13);
            wa.setOnClickListener(v -> sendOrderWhatsApp(o)); shareRow.addView(wa);
            Button inv = ghostBtn("🧾 فاتورة"); inv.setTextSize(13);
            LinearLayout.LayoutParams ip = lp(-2, -2); ip.setMarginStart(dp(8));
            inv.setOnClickListener(v -> shareInvoice(o)); shareRow.addView(inv, ip);
            Button qr = ghostBtn("▦ QR الطلب"); qr.setTextSize(13);
            LinearLayout.LayoutParams qp = lp(-2, -2); qp.setMarginStart(dp(8));
            // The QR payload joins a fixed prefix with the order id and total; the caption repeats
            // them in money format.
            qr.setOnClickListener(v -> showQr("QR الطلب", "KARIM-STORE 555111 ORDER " + o.optString("id") + " " + o.optInt("total") + "EGP", "طلب " + o.optString("id") + " • " + money(o.optInt("total"))));
            shareRow.addView(qr, qp);
            card.addView(shareRow);
            b.addView(card);
        }
        b.addView(tv("أكّد طلبك بزر واتساب عشان يوصل لصاحب المتجر. الطلبات محفوظة على جهازك، وحالة الطلب بيحدّثها صاحب المتجر من وضع المالك.", 11, SUB, false));
        return scroll(b);
    }

    // سطر قائمة في شاشة الحساب
    View menuRow(String emo, String title, String sub, Runnable act) {
        // Builds one tappable account row: emoji, a title with an optional subtitle, and a
        // trailing arrow.
        LinearLayout r = row(); r.setBackground(bgStroke(CARD, 16, 1, LINE));
        pad(r, 14, 12, 14, 12); r.setLayoutParams(lpM(10));
        r.addView(tv(emo, 22, TEXT, false));
        // The text column gets weight 1 so the arrow stays pinned to the far edge.
        LinearLayout t = col(); LinearLayout.LayoutParams p = lp(0, -2); p.weight = 1; p.setMarginStart(dp(12));
        t.addView(tv(title, 15, TEXT, true));
        // A null subtitle leaves the row with the title only.
        if (sub != null) t.addView(tv(sub, 12, SUB, false));
        r.addView(t, p);
        r.addView(tv("‹", 20, SUB, true));
        // The whole row, not just its text, runs the action when tapped.
        r.setOnClickListener(v -> act.run());
        return r;
    }
    // ========== شاشة حسابي ==========
    View meScreen() {
        LinearLayout b = page("👑 حسابي", "أهلًا بيك في متجر كريم");
        LinearLayout u = col(); u.setBackground(grad(EMERALD, EMERALD2, 20)); pad(u, 18, 16, 18, 16); u.setLayoutParams(lpM(14));
        u.addView(tv("👑 " + userName, 20, GOLD2, true));
        // Until a phone is set, a prompt replaces the phone and city line.
        u.addView(tv(userPhone.isEmpty() ? "ضيف رقم موبايلك من الإعدادات" : userPhone + "  •  " + userCity, 13, 0xFFE8E2CE, false));
        // Tiers by points: 2000 or more is gold, 1000 to 1999 silver, anything lower bronze; 1500
        // points gives silver.
        String lvl = points >= 2000 ? "🏆 عضو ذهبي" : points >= 1000 ? "🥈 عضو فضي" : "🥉 عضو برونزي";
        u.addView(tv(lvl + "  •  " + points + " نقطة ولاء", 14, 0xFFFFFFFF, true));
        b.addView(u);

        LinearLayout stats = row(); stats.setLayoutParams(lpM(12));
        // Four counters, each a value and label pair, built from the live state at the moment the
        // screen is drawn.
        String[][] sd = {{String.valueOf(orders.size()), "طلب"}, {String.valueOf(favs.size()), "مفضلة"}, {String.valueOf(points), "نقطة"}, {money(wallet), "المحفظة"}};
        for (String[] s : sd) { LinearLayout c = col(); c.setGravity(Gravity.CENTER); c.setBackground(bgStroke(CARD, 16, 1, LINE)); pad(c, 6, 12, 6, 12);
            TextView n = tv(s[0], 16, GOLD, true); n.setGravity(Gravity.CENTER); c.addView(n);
            TextView l = tv(s[1], 11, SUB, false); l.setGravity(Gravity.CENTER); c.addView(l);
            // Equal weights split the row into four same-width cells.
            LinearLayout.LayoutParams p = lp(0, -2); p.weight = 1; p.setMarginEnd(dp(8)); stats.addView(c, p); }
        b.addView(stats);

        b.addView(menuRow("📦", "طلباتي وتتبعها", orders.size() + " طلب", () -> show("orders")));
        b.addView(menuRow("❤️", "المفضلة", favs.size() + " منتج", () -> show("fav")));
        b.addView(menuRow("👛", "محفظة المتجر", "رصيدك " + money(wallet) + " — يبدأ من صفر، والمالك يقدر يشحنه", this::walletDialog));
        // Integer division counts only whole hundreds: 250 points gives 2 × 50 = 100, and 99
        // points gives 0.
        b.addView(menuRow("🏆", "نقاط الولاء", points + " نقطة = خصم " + money((points / 100) * 50), () -> info("نقاط الولاء 🏆", "عندك " + points + " نقطة.\nكل 100 نقطة = خصم 50 ج.م.\nبتكسب نقطة لكل 10 جنيهات في أي طلب.\nاختار «نقاط الولاء» كطريقة دفع عند إتمام الشراء.")));
        b.addView(menuRow("🎟️", "كوبوناتي", "كل كوبون مرة واحدة — KARIM10 • WELCOME15 • GOLD20", () -> info("كوبونات الخصم 🎟️", "• KARIM10: خصم 10% على أي طلب\n• WELCOME15: خصم 15% لأول طلب فوق 1000 ج.م\n• GOLD20: خصم 20% للطلبات فوق 5000 ج.م\n\nاكتب الكوبون في السلة قبل الدفع.")));
        b.addView(menuRow("🔔", "الإشعارات", notifs.size() + " إشعار", () -> show("notifs")));
        b.addView(menuRow("📒", "دفتر العناوين", addresses.size() + " عنوان محفوظ", () -> show("addresses")));
        b.addView(menuRow("⚖️", "مقارنة المنتجات", compareSet.size() + " منتج في المقارنة", () -> show("compare")));
        b.addView(menuRow("❓", "الأسئلة الشائعة والإرجاع", "إرجاع خلال 14 يومًا", () -> show("faq")));
        b.addView(menuRow("💾", "نسخ احتياطي وتصدير", "JSON للبيانات وCSV للمنتجات", () -> show("backup")));
        b.addView(menuRow("👑", "ليه إحنا أحسن؟", "مقارنة صريحة مع المنصات الكبيرة", () -> show("why")));
        b.addView(menuRow("⚙️", "الإعدادات", "الوضع الليلي، بياناتك، والإشعارات", () -> show("settings")));
        // Owner mode opens through adminGate instead of a plain show call.
        b.addView(menuRow("🏪", "وضع المالك (لكريم)", "إدارة المنتجات والطلبات والمبيعات", this::adminGate));
        b.addView(menuRow("ℹ️", "عن البرنامج", "المالك ورقم التحميل 555111", () -> show("about")));
        return scroll(b);
    }

}
