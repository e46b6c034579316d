/*
 * Runs a single-activity shop whose whole interface is built in code, with all state (catalog,
 * cart, favourites, orders, coupons, profile and preferences) held in fields and saved as one JSON
 * string in SharedPreferences. onCreate opens the preferences, calls load, sets the palette,
 * builds a root with a content frame and a bottom tab bar, runs the price-drop and abandoned-cart
 * checks, then opens the home screen. Navigation goes through show, which swaps the content frame
 * and redraws the tab bar. The small view helpers all read the palette fields and fontScale, so
 * those must be set before any view is built.
 */
package com.zalvarex.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Saved and restored by save/load; buildRoot uses it to pick the tab bar and navigation bar
     * colours.
     */
    boolean dark = true;
    /**
     * Palette read by every view helper; as int fields they stay 0 until assigned, which is why
     * onCreate calls applyThemeColors before buildRoot.
     */
    int CARD, CARD2, GOLD, GOLD2, EMERALD, TEXT, SUB, LINE, BG;

    SharedPreferences sp;
    final ArrayList<P> products = new ArrayList<>();
    /**
     * Maps a String cart key to a quantity, and insertion order is kept so the cart lists items in
     * the order they were added; save writes each entry as {"k","q"} and cartCount sums the
     * quantities.
     */
    final LinkedHashMap<String, Integer> cart = new LinkedHashMap<>();
    final HashSet<Integer> favs = new HashSet<>();
    final ArrayList<JSONObject> orders = new ArrayList<>();
    final ArrayList<String> notifs = new ArrayList<>();
    /**
     * Saved and restored by save/load; load resets wallet to 0 only in the legacy case described
     * there.
     */
    String coupon = ""; int points = 0; int wallet = 0;
    String userName = "ضيف المتجر", userPhone = "", userAddr = "", userCity = "القاهرة";
    boolean notifOn = true;
    String ownerWa = "";
    /**
     * Holds the tab key to highlight, not the exact screen: show stores "me" for orders, settings
     * and similar pages, and "cart" for checkout.
     */
    String screen = "home";
    String pinHash = "", pinSalt = "";
    String giftMsg = ""; boolean giftWrap = false;
    final HashSet<String> usedCoupons = new HashSet<>();
    final ArrayList<JSONObject> customCoupons = new ArrayList<>();
    final ArrayList<Integer> recent = new ArrayList<>();
    final LinkedHashSet<Integer> compareSet = new LinkedHashSet<>();
    final ArrayList<JSONObject> addresses = new ArrayList<>();
    final ArrayList<JSONObject> myReviews = new ArrayList<>();
    /**
     * Keyed by product id; save writes the keys as strings and load turns them back with
     * Integer.parseInt.
     */
    final HashMap<Integer, Integer> priceWatch = new HashMap<>();
    long flashEnd = 0L, lastCartTs = 0L, abandonedTs = 0L;
    /**
     * Multiplies text sizes in tv and btn, so 1.2 turns a 13sp label into 15.6sp.
     */
    float fontScale = 1.0f;

    // === فئة المنتج ===
    static class P {
        /**
         * img is not set by the constructor and starts as an empty string; load assigns it
         * separately after each product is added.
         */
        int id; String name, cat, emoji; int price, old; double rating; int reviews, stock, hue; String desc, variants; String img = "";
        P(int id, String n, String c, String e, int p, int o, double r, int rv, int st, int h, String d, String v) {
            this.id = id; name = n; cat = c; emoji = e; price = p; old = o; rating = r; reviews = rv; stock = st; hue = h; desc = d; variants = v;
        }
        /**
         * Percent off rounded to the nearest whole number, e.g. old 200 and price 150 give
         * round(50*100/200) = 25; when old is not above price (including old 0) it returns 0, so
         * there is no division by zero.
         */
        int discount() { return old > price ? (int) Math.round((old - price) * 100.0 / old) : 0; }
    }

    // === بحث عن منتج بالمعرّف ===
    P byId(int id) { for (P p : products) if (p.id == id) return p; return null; }
    /**
     * Formats with US digit grouping, then swaps the comma for the Arabic thousands separator,
     * e.g. 12500 becomes "12,500" and then "12٬500", followed by the currency suffix.
     */
    String money(int n) { return String.format(Locale.US, "%,d", n).replace(",", "٬") + " ج.م"; }

    // === الحفظ والتحميل (JSON في SharedPreferences) ===
    void save() {
        // Every exception is swallowed, so a failed save leaves the previously stored string
        // untouched.
        try {
            JSONObject o = new JSONObject();
            JSONArray ca = new JSONArray();
            for (Map.Entry<String, Integer> en : cart.entrySet()) { JSONObject x = new JSONObject(); x.put("k", en.getKey()); x.put("q", en.getValue()); ca.put(x); }
            o.put("cart", ca);
            JSONArray fa = new JSONArray(); for (int id : favs) fa.put(id); o.put("favs", fa);
            JSONArray oa = new JSONArray(); for (JSONObject x : orders) oa.put(x); o.put("orders", oa);
            JSONArray na = new JSONArray(); for (String s : notifs) na.put(s); o.put("notifs", na);
            JSONArray pa = new JSONArray();
            // Products use short keys (n, c, e, pr, o, r, rv, st, h, d, v) that load must read
            // with the same names; a null img is written as an empty string.
            for (P p : products) { JSONObject x = new JSONObject(); x.put("id", p.id); x.put("n", p.name); x.put("c", p.cat); x.put("e", p.emoji); x.put("pr", p.price); x.put("o", p.old); x.put("r", p.rating); x.put("rv", p.reviews); x.put("st", p.stock); x.put("h", p.hue); x.put("d", p.desc); x.put("v", p.variants); x.put("img", p.img == null ? "" : p.img); pa.put(x); }
            o.put("products", pa);
            o.put("points", points); o.put("wallet", wallet); o.put("coupon", coupon); o.put("dark", dark); o.put("notifOn", notifOn);
            o.put("userName", userName); o.put("userPhone", userPhone); o.put("userAddr", userAddr); o.put("userCity", userCity);
            o.put("v2", true); // علم ترقية: بدونه يصفّر load رصيد المحفظة الافتراضي القديم
            o.put("ownerWa", ownerWa); o.put("pinHash", pinHash); o.put("pinSalt", pinSalt);
            JSONArray ua = new JSONArray(); for (String u : usedCoupons) ua.put(u); o.put("usedCoupons", ua);
            JSONArray ca2 = new JSONArray(); for (JSONObject c : customCoupons) ca2.put(c); o.put("customCoupons", ca2);
            JSONArray rc=new JSONArray(); for(int id:recent)rc.put(id); o.put("recent",rc);
            JSONArray cmp=new JSONArray(); for(int id:compareSet)cmp.put(id); o.put("compare",cmp);
            JSONArray adr=new JSONArray(); for(JSONObject a:addresses)adr.put(a); o.put("addresses",adr);
            JSONArray rvs=new JSONArray(); for(JSONObject r:myReviews)rvs.put(r); o.put("myReviews",rvs);
            JSONObject pw=new JSONObject(); for(Map.Entry<Integer,Integer> e:priceWatch.entrySet())pw.put(String.valueOf(e.getKey()),e.getValue()); o.put("priceWatch",pw);
            o.put("flashEnd",flashEnd); o.put("giftWrap",giftWrap); o.put("giftMsg",giftMsg); o.put("fontScale",fontScale);
            o.put("lastCartTs",lastCartTs); o.put("abandonedTs",abandonedTs);
            // apply writes asynchronously; the whole state lives under the single key "state".
            sp.edit().putString("state", o.toString()).apply();
        } catch (Exception ignored) {}
    }

    void load() {
        // The catalog is seeded first, so a fresh install with no saved state still has products.
        seed();
        try {
            // No saved state means the seeded defaults and field initialisers are kept as they
            // are.
            String s = sp.getString("state", null); if (s == null) return;
            JSONObject o = new JSONObject(s);
            JSONArray pa = o.optJSONArray("products");
            // The seeded catalog is replaced only when the saved array has at least one product,
            // so an empty saved list falls back to the seed.
            if (pa != null && pa.length() > 0) {
                products.clear();
                for (int i = 0; i < pa.length(); i++) { JSONObject x = pa.getJSONObject(i);
                    // Required keys are read with get*, so a product missing any of them throws
                    // and the single catch skips everything after this point, leaving later fields
                    // at their defaults.
                    addP(x.getInt("id"), x.getString("n"), x.getString("c"), x.getString("e"), x.getInt("pr"), x.getInt("o"), x.getDouble("r"), x.getInt("rv"), x.getInt("st"), x.getInt("h"), x.getString("d"), x.getString("v"));
                    products.get(products.size()-1).img = x.optString("img", ""); }
            }
            // The saved entries are added into the existing collections without clearing them
            // first.
            JSONArray ca = o.optJSONArray("cart"); if (ca != null) for (int i = 0; i < ca.length(); i++) { JSONObject x = ca.getJSONObject(i); cart.put(x.getString("k"), x.getInt("q")); }
            JSONArray fa = o.optJSONArray("favs"); if (fa != null) for (int i = 0; i < fa.length(); i++) favs.add(fa.getInt(i));
            JSONArray oa = o.optJSONArray("orders"); if (oa != null) for (int i = 0; i < oa.length(); i++) orders.add(oa.getJSONObject(i));
            JSONArray na = o.optJSONArray("notifs"); if (na != null) for (int i = 0; i < na.length(); i++) notifs.add(na.getString(i));
            points = o.optInt("points", 0);
            wallet = o.optInt("wallet", 0);
            // Legacy-state check: with no v2 flag, a wallet of exactly 500 and no orders is
            // treated as the old default balance and zeroed; a state with v2 true, or with any
            // order, keeps its wallet.
            if (!o.optBoolean("v2", false) && wallet == 500 && orders.isEmpty()) wallet = 0;
            ownerWa = o.optString("ownerWa", ""); pinHash = o.optString("pinHash", ""); pinSalt = o.optString("pinSalt", "");
            JSONArray uaj = o.optJSONArray("usedCoupons"); if (uaj != null) for (int i = 0; i < uaj.length(); i++) usedCoupons.add(uaj.optString(i));
            JSONArray caj = o.optJSONArray("customCoupons"); if (caj != null) for (int i = 0; i < caj.length(); i++) customCoupons.add(caj.optJSONObject(i));
            JSONArray rcj = o.optJSONArray("recent"); if (rcj != null) for (int i = 0; i < rcj.length(); i++) recent.add(rcj.optInt(i));
            JSONArray cmpj = o.optJSONArray("compare"); if (cmpj != null) for (int i = 0; i < cmpj.length(); i++) compareSet.add(cmpj.optInt(i));
            JSONArray adrj = o.optJSONArray("addresses"); if (adrj != null) for (int i = 0; i < adrj.length(); i++) addresses.add(adrj.optJSONObject(i));
            JSONArray rvsj = o.optJSONArray("myReviews"); if (rvsj != null) for (int i = 0; i < rvsj.length(); i++) myReviews.add(rvsj.optJSONObject(i));
            // A key that is not numeric makes parseInt throw, which ends the rest of load.
            JSONObject pwj = o.optJSONObject("priceWatch"); if (pwj != null) { Iterator<String> it = pwj.keys(); while (it.hasNext()) { String k = it.next(); priceWatch.put(Integer.parseInt(k), pwj.optInt(k)); } }
            flashEnd = o.optLong("flashEnd", 0); giftWrap = o.optBoolean("giftWrap", false); giftMsg = o.optString("giftMsg", "");
            fontScale = (float) o.optDouble("fontScale", 1.0); lastCartTs = o.optLong("lastCartTs", 0); abandonedTs = o.optLong("abandonedTs", 0);
            coupon = o.optString("coupon", ""); dark = o.optBoolean("dark", true); notifOn = o.optBoolean("notifOn", true);
            // userName falls back to its current field value rather than an empty string.
            userName = o.optString("userName", userName); userPhone = o.optString("userPhone", "");
            userAddr = o.optString("userAddr", ""); userCity = o.optString("userCity", "القاهرة");
        } catch (Exception ignored) {}
    }

    // === أدوات بناء الواجهة ===
    int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }

    /**
     * GradientDrawable with a solid colour; the corner radius is converted from dp.
     */
    GradientDrawable bg(int color, int radiusDp) { GradientDrawable d = new GradientDrawable(); d.setColor(color); d.setCornerRadius(dp(radiusDp)); return d; }
    GradientDrawable bgStroke(int color, int radiusDp, int strokeDp, int sc) { GradientDrawable d = bg(color, radiusDp); d.setStroke(dp(strokeDp), sc); return d; }
    /**
     * Two-colour gradient running from top-left to bottom-right; goldBtn and active chips pass
     * GOLD2 first so it appears at the top-left.
     */
    GradientDrawable grad(int c1, int c2, int radiusDp) { GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{c1, c2}); d.setCornerRadius(dp(radiusDp)); return d; }

    // TextView = نص عام بألوان/حجم. إطار الوصول: contentDescription + مقياس خطوط (تكبير الخط).
    TextView tv(String text, int sizeSp, int color, boolean bold) {
        TextView t = new TextView(this); t.setText(text);
        // Size is given in sp and scaled by fontScale; the text also becomes the content
        // description for screen readers.
        t.setTextSize(sizeSp * fontScale);
        t.setTextColor(color); t.setContentDescription(text);
        if (bold) t.setTypeface(Typeface.DEFAULT_BOLD);
        t.setLineSpacing(0, 1.15f); return t;
    }

    // LinearLayout عمودي
    LinearLayout col() { LinearLayout l = new LinearLayout(this); l.setOrientation(LinearLayout.VERTICAL); return l; }
    // LinearLayout أفقي
    LinearLayout row() { LinearLayout l = new LinearLayout(this); l.setOrientation(LinearLayout.HORIZONTAL); l.setGravity(Gravity.CENTER_VERTICAL); return l; }

    /**
     * Takes pixels: -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so callers giving fixed sizes must
     * first pass them through dp.
     */
    LinearLayout.LayoutParams lp(int w, int h) { return new LinearLayout.LayoutParams(w, h); }
    /**
     * Full width and wrapped height, with a top margin in dp for stacking blocks in a column.
     */
    LinearLayout.LayoutParams lpM(int topDp) { LinearLayout.LayoutParams p = lp(-1, -2); p.topMargin = dp(topDp); return p; }

    void pad(View v, int l, int t, int r, int b) { v.setPadding(dp(l), dp(t), dp(r), dp(b)); }

    /**
     * The 48dp minimum height gives a standard touch target; clearing the state list animator
     * removes the default press elevation animation, so the fixed 2dp elevation stays.
     */
    Button btn(String text, int bg, int fg) {
        Button b = new Button(this); b.setText(text); b.setTextSize(15 * fontScale); b.setContentDescription(text);
        b.setMinHeight(dp(48));
        b.setTextColor(fg); b.setTypeface(Typeface.DEFAULT_BOLD); b.setAllCaps(false); b.setBackground(bg(bg, 16));
        pad(b, 18, 11, 18, 11); b.setElevation(dp(2)); b.setStateListAnimator(null); return b;
    }
    /**
     * The background set by btn is replaced by the gold gradient, and the text is a fixed dark
     * colour chosen to contrast with gold.
     */
    Button goldBtn(String t) { Button b = btn(t, GOLD, 0xFF1A1405); b.setBackground(grad(GOLD2, GOLD, 14)); return b; }
    Button ghostBtn(String t) { Button b = btn(t, CARD2, TEXT); b.setBackground(bgStroke(CARD2, 14, 1, LINE)); return b; }

    /**
     * An active chip has dark text on the gold gradient, while an inactive one has theme text on
     * an outlined card; the end margin follows layout direction, so in the RTL root it spaces
     * chips to their left.
     */
    TextView chip(String t, boolean active) {
        TextView c = tv(t, 13, active ? 0xFF1A1405 : TEXT, true);
        c.setBackground(active ? grad(GOLD2, GOLD, 20) : bgStroke(CARD, 20, 1, LINE));
        pad(c, 15, 9, 15, 9); c.setGravity(Gravity.CENTER); c.setMinHeight(dp(40));
        LinearLayout.LayoutParams p = lp(-2, -2); p.setMarginEnd(dp(8)); c.setLayoutParams(p); return c;
    }

    /**
     * Text size is a fixed 15sp and is not multiplied by fontScale.
     */
    EditText input(String hint, String val) {
        EditText e = new EditText(this); e.setHint(hint); e.setText(val); e.setTextColor(TEXT);
        e.setHintTextColor(SUB); e.setTextSize(15); e.setBackground(bgStroke(CARD, 16, 1, LINE));
        pad(e, 16, 13, 16, 13); e.setSingleLine(false); return e;
    }

    ScrollView scroll(View v) {
        // fillViewport lets a short page stretch to the full height, so the BG colour covers the
        // screen.
        ScrollView s = new ScrollView(this); s.setBackgroundColor(BG); s.setFillViewport(true);
        s.addView(v); return s;
    }

    // HorizontalScrollView — للتصنيفات والأزرار الأفقية
    HorizontalScrollView hscroll(View v) {
        HorizontalScrollView s = new HorizontalScrollView(this); s.setHorizontalScrollBarEnabled(false); s.addView(v); return s;
    }

    void toast(String s) { Toast.makeText(this, s, Toast.LENGTH_SHORT).show(); }

    // === برومبت تأكيد برفض/موافقة ===
    void confirm(String title, String msg, Runnable ok) {
        // ok runs only on the positive button; a null negative listener just closes the dialog.
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
            .setPositiveButton("أيوه، متأكد", (d, w) -> ok.run())
            .setNegativeButton("إلغاء", null).show();
    }
    void info(String title, String msg) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton("تمام", null).show();
    }

    // === دورة الحياة ===
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be open before load reads them and before any save.
        sp = getSharedPreferences("demo_shop", MODE_PRIVATE);
        // load runs before any view is created, so the stored dark flag and fontScale are in place
        // for buildRoot and the first screen.
        load(); applyThemeColors();
        // النوتيف: طلب إذن POST_NOTIFICATIONS على أندرويد 13+
        if (Build.VERSION.SDK_INT >= 33) requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 7);
        // The content frame and tab bar must exist before show is called, since setScreen writes
        // into content and redraws navBar.
        buildRoot(); 
        // === تشغيل الفحوصات التلقائية ===
        checkPriceDrops(); checkAbandonedCart();
        show("home");
    }

    FrameLayout content;
    LinearLayout navBar;

    void buildRoot() {
        LinearLayout root = col(); root.setBackgroundColor(BG); root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Zero height with weight 1 makes the content frame fill all the space the tab bar leaves.
        content = new FrameLayout(this); root.addView(content, lp(-1, 0)); ((LinearLayout.LayoutParams) content.getLayoutParams()).weight = 1;
        navBar = row(); navBar.setBackgroundColor(dark ? EMERALD : 0xFFFFFFFF); pad(navBar, 6, 8, 6, 10); navBar.setElevation(dp(6));
        root.addView(navBar, lp(-1, -2)); setContentView(root);
        getWindow().setStatusBarColor(EMERALD); getWindow().setNavigationBarColor(dark ? EMERALD : 0xFFFFFFFF);
        drawNav();
    }

    int cartCount() { int n = 0; for (int v : cart.values()) n += v; return n; }

    void drawNav() {
        navBar.removeAllViews();
        String[][] tabs = {
            {"home", "🏠", "الرئيسية"}, {"store", "🛍️", "المتجر"}, {"fav", "❤️", "المفضلة"},
            {"cart", "🛒", "السلة"}, {"me", "👑", "حسابي"}
        };
        for (String[] tb : tabs) {
            LinearLayout cell = col(); cell.setGravity(Gravity.CENTER); pad(cell, 2, 4, 2, 2);
            // The cart tab label shows the total quantity across cart entries, e.g. two entries
            // with quantities 1 and 3 give a count of 4.
            String label = tb[2]; if (tb[0].equals("cart") && cartCount() > 0) label = "السلة (" + cartCount() + ")";
            // The product detail screen highlights the store tab.
            boolean active = screen.equals(tb[0]) || (tb[0].equals("store") && screen.equals("detail"));
            TextView ic = tv(tb[1], 21, active ? GOLD2 : SUB, false); ic.setGravity(Gravity.CENTER);
            TextView lb = tv(label, 11, active ? GOLD2 : SUB, active); lb.setGravity(Gravity.CENTER);
            cell.addView(ic); cell.addView(lb);
            if (active) cell.setBackground(bg(dark ? CARD2 : 0xFFF3EAD2, 14));
            // target is copied into a local so that each click listener captures its own tab key.
            String target = tb[0]; cell.setContentDescription(tb[2]); cell.setOnClickListener(x -> show(target));
            // Zero width with weight 1 splits the bar into five equal cells.
            LinearLayout.LayoutParams p = lp(0, -2); p.weight = 1; navBar.addView(cell, p);
        }
    }
    // === إدارة الشاشات ===
    void setScreen(View v, String tab) { this.screen = tab; content.removeAllViews(); content.addView(v, lp(-1, -1)); drawNav(); }

    /**
     * Each call builds the screen again from current state; an unknown key matches no case and
     * leaves the current screen unchanged.
     */
    void show(String s) {
        switch (s) {
            case "home": setScreen(homeScreen(), "home"); break;
            case "store": setScreen(storeScreen(), "store"); break;
            case "fav": setScreen(favScreen(), "fav"); break;
            case "cart": setScreen(cartScreen(), "cart"); break;
            case "me": setScreen(meScreen(), "me"); break;
            case "orders": setScreen(ordersScreen(), "me"); break;
            case "why": setScreen(whyScreen(), "me"); break;
            case "about": setScreen(aboutScreen(), "me"); break;
            case "settings": setScreen(settingsScreen(), "me"); break;
            case "admin": setScreen(adminScreen(), "me"); break;
            case "notifs": setScreen(notifsScreen(), "me"); break;
            case "checkout": setScreen(checkoutScreen(), "cart"); break;
            case "faq": setScreen(faqScreen(), "me"); break;
            case "compare": setScreen(compareScreen(), "store"); break;
            case "addresses": setScreen(addressesScreen(), "me"); break;
            case "backup": setScreen(backupScreen(), "me"); break;
        }
    }

    // هيكل صفحة بعنوان
    LinearLayout page(String title, String sub) {
        // The large bottom padding keeps the last item clear of the tab bar when scrolled to the
        // end.
        LinearLayout p = col(); pad(p, 18, 16, 18, 36); p.setBackgroundColor(BG);
        if (title != null) {
            LinearLayout head = row();
            LinearLayout t = col(); t.addView(tv(title, 25, TEXT, true));
            if (sub != null) t.addView(tv(sub, 13, SUB, false));
            // Weight 1 pushes the bell to the far edge of the header row.
            head.addView(t, lp(0, -2)); ((LinearLayout.LayoutParams) t.getLayoutParams()).weight = 1;
            TextView bell = tv("🔔", 20, TEXT, false); pad(bell, 8, 6, 8, 6); bell.setBackground(bgStroke(CARD, 12, 1, LINE));
            bell.setOnClickListener(x -> show("notifs")); head.addView(bell); p.addView(head);
            View line = new View(this); line.setBackground(grad(GOLD2, GOLD, 2));
            // lp takes pixels, so the 64×3 dp accent bar is converted here.
            LinearLayout.LayoutParams lpL=lp(dp(64),dp(3)); lpL.topMargin=dp(8); p.addView(line, lpL);
        }
        return p;
    }

    // مسافة عمودية بين العناصر
    View spacer(int dpH) { View v = new View(this); v.setLayoutParams(lp(-1, dp(dpH))); return v; }

}
