/*
 * Keeps the store's in-memory state in one activity and builds the owner's settings screen in
 * code. That state covers products, cart, favourites, orders, coupons, addresses and reviews. Each
 * settings action changes a field, calls save() to persist it, then calls show("admin") to rebuild
 * the screen with the new values. File and image pickers are started with request codes, and
 * onActivityResult routes each returned Uri by that code. Image and export results depend on state
 * stored before the picker opens: pendingImgPid, and pendingExport with pendingExportName.
 */
package com.zalvarex.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /* ======================== النموذج ======================== */

    static class P {
        /**
         * Catalogue entry; price and old are whole-pound amounts, and old is the pre-discount
         * price used by discount().
         */
        int id;
        String name, cat, emoji, desc, variants;
        int price, old, stock, hue;
        double rating;
        int reviews;
        String img = ""; // صورة المنتج (Uri)

        /**
         * Arguments arrive in a fixed order that the CSV import mirrors column by column (0 to
         * 11), so reordering parameters also means changing the import.
         */
        P(int id, String name, String cat, String emoji, int price, int old,
                double rating, int reviews, int stock, int hue, String desc, String variants) {
            this.id = id; this.name = name; this.cat = cat; this.emoji = emoji;
            this.price = price; this.old = old; this.rating = rating; this.reviews = reviews;
            this.stock = stock; this.hue = hue; this.desc = desc; this.variants = variants;
        }

        /**
         * Rounds the saving to a whole percent, e.g. old 200 and price 150 give (50*100.0/200)=25;
         * when old is not above price it returns 0.
         */
        int discount() {
            return old > price ? (int) Math.round((old - price) * 100.0 / old) : 0;
        }
    }

    /* ======================== حالة التطبيق ======================== */

    final ArrayList<P> products = new ArrayList<>();
    /**
     * Insertion-ordered so entries keep the order they were added in.
     */
    final LinkedHashMap<String, Integer> cart = new LinkedHashMap<>();
    final HashSet<Integer> favs = new HashSet<>();
    final ArrayList<JSONObject> orders = new ArrayList<>();
    final ArrayList<String> notifs = new ArrayList<>();

    /**
     * Backing store for persisted data; a backup import writes its JSON under the "state" key
     * before load() runs.
     */
    SharedPreferences sp;
    boolean dark = true;
    /**
     * Theme colours read by the view builders; applyThemeColors() is called again after a backup
     * import.
     */
    int CARD, GREEN, LINE, RED, SUB, TEXT;
    int wallet = 0, GOLD;
    /**
     * pendingExport and pendingExportName must be set before the export picker returns with code
     * 44, because that branch writes whatever they hold.
     */
    String ownerWa = "",pinHash = "", pendingExport = "", pendingExportName = "";


    /**
     * Codes already redeemed on this device; the coupon list reads it to mark a code as used here.
     */
    final HashSet<String> usedCoupons = new HashSet<>();

    final ArrayList<JSONObject> customCoupons = new ArrayList<>(); // كوبونات المدير الخاصة

    final ArrayList<Integer> recent = new ArrayList<>();

    /**
     * Product id waiting for an image pick; -1 means none, and byId then finds no product, so the
     * result is ignored.
     */
    int pendingImgPid = -1;

    /**
     * Compared against the current time wherever it is read, so a past value counts as off without
     * being reset to 0.
     */
    long flashEnd = 0; // وقت نهاية العرض الخاطف (0 = مش شغال)

    /**
     * Shared result handler for all pickers: 41 product image, 42 backup import, 43 CSV import, 44
     * export write. Any exception inside a branch ends in one error toast showing the exception
     * message.
     */
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Cancelled or empty picks are dropped before any branch runs, so no state changes.
        if (result != RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        try {
            if (request == 41) { // صورة منتج
                // Persisting read access lets the saved Uri string still open after restart; a
                // failure is ignored and the Uri is stored anyway.
                try { getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION); } catch (Exception ig) {}
                P prod = byId(pendingImgPid);
                if (prod != null) {
                    prod.img = uri.toString();
                    save();
                    toast("اتحفظت صورة «" + prod.name + "» 🖼️");
                    show("admin");
                }
            } else if (request == 44) { // تصدير — كتابة الملف
                // Writes the prepared text as UTF-8 bytes to the file the user created.
                OutputStream os = getContentResolver().openOutputStream(uri);
                os.write(pendingExport.getBytes("UTF-8"));
                os.close();
                toast("اتصدّر " + pendingExportName + " ✅");
            } else if (request == 42) { // استيراد نسخة احتياطية
                String content = readUri(uri);
                new JSONObject(content); // تأكد إنه JSON صحيح قبل ما نمسح الحالي
                // Runs only after the parse above succeeds; invalid JSON throws first, so the old
                // state stays saved.
                sp.edit().putString("state", content).apply();
                // Every collection is emptied before load() so nothing from the current session
                // mixes with the imported state.
                cart.clear(); favs.clear(); orders.clear(); notifs.clear();
                usedCoupons.clear();
                customCoupons.clear();
                recent.clear();
                compareSet.clear(); addresses.clear(); myReviews.clear(); priceWatch.clear();
                // After load(), colours, the root view and the home screen are rebuilt in that
                // order so the UI reflects the restored data.
                load();
                applyThemeColors();
                buildRoot();
                show("home");
                toast("اتستوردت النسخة الاحتياطية ✅");
            } else if (request == 43) { // استيراد منتجات CSV
                String content = readUri(uri);
                String[] lines = content.split("\r?\n");
                ArrayList<P> imported = new ArrayList<>();
                // Starts at index 1 because the first line is treated as a header; blank lines are
                // skipped.
                for (int i = 1; i < lines.length; i++) {
                    if (lines[i].trim().isEmpty()) continue;
                    List<String> f = parseCsvLine(lines[i]);
                    // Rows with fewer than 12 fields are skipped quietly, but a non-numeric value
                    // in a numeric column throws and aborts the whole import.
                    if (f.size() < 12) continue;
                    imported.add(new P(
                            Integer.parseInt(f.get(0).trim()), f.get(1), f.get(2), f.get(3),
                            Integer.parseInt(f.get(4).trim()), Integer.parseInt(f.get(5).trim()),
                            Double.parseDouble(f.get(6).trim()), Integer.parseInt(f.get(7).trim()),
                            Integer.parseInt(f.get(8).trim()), Integer.parseInt(f.get(9).trim()),
                            f.get(10), f.get(11)));
                }
                // Products are cleared only after every row has parsed, so a failed or empty
                // import leaves the catalogue untouched.
                if (imported.isEmpty()) { toast("ملف CSV فاضي أو صيغته غلط"); return; }
                // Replaces the catalogue rather than merging; imported ids are used as given.
                products.clear();
                products.addAll(imported);
                save();
                toast("اتستورد " + imported.size() + " منتج من CSV ✅");
                show("store");
            }
        } catch (Exception e) {
            // The catch covers all four request branches.
            toast("حصلت مشكلة في الملف: " + e.getMessage());
        }
    }

    /**
     * Insertion-ordered so compared products keep the order they were added in.
     */
    final LinkedHashSet<Integer> compareSet = new LinkedHashSet<>(); // مقارنة منتجات
    final ArrayList<JSONObject> addresses = new ArrayList<>();
    final ArrayList<JSONObject> myReviews = new ArrayList<>();
    final HashMap<Integer, Integer> priceWatch = new HashMap<>();

    /**
     * Records the product id first because the picker result only carries a Uri and request code
     * 41.
     */
    void pickProductImage(P prod) {
        pendingImgPid = prod.id;
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // The persistable flag is requested here so the grant can be kept later in
        // onActivityResult.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        try { startActivityForResult(i, 41); }
        catch (Exception e) { toast("مش قادر أفتح المعرض"); }
    }

    /* ======================== صفحة الأدوات — واتساب + PIN + محفظة ======================== */

      View adminTools() {
        // Builds the settings page from cards: order WhatsApp number and PIN, device wallet, flash
        // sale, custom coupons, sales and stock boxes, and a backup link. Each button saves and
        // then re-shows "admin" to refresh the view.
        LinearLayout box = col();
        box.addView(sectionTitle("⚙️ إعدادات المتجر", "واتساب الطلبات، الرقم السري، المحفظة، الفلاش"));

        // ── واتساب صاحب المتجر ──
        LinearLayout waCard = col();
        waCard.setBackground(bgStroke(CARD, 16, 1, GOLD));
        pad(waCard, 14, 12, 14, 12);
        waCard.setLayoutParams(lpM(8));
        waCard.addView(tv("💬 رقم واتساب الطلبات", 15, TEXT, true));
        // An empty number shows a red warning and a set one shows it in green.
        waCard.addView(tv(ownerWa.isEmpty() ? "لسه مضفتش رقم — العملاء هيشاركوا الطلب يدويًا لحد ما تضيفه"
                                       : "الطلبات هتوصلك على: " + ownerWa, 12, ownerWa.isEmpty() ? RED : GREEN, false));
        EditText waIn = input("رقمك بكود الدولة (مثال 2010xxxxxxxxx)", ownerWa);
        waIn.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
        waIn.setLayoutParams(lpM(8));
        waCard.addView(waIn);
        Button saveWa = goldBtn("حفظ رقم واتساب 💬");
        saveWa.setLayoutParams(lpM(8));
        saveWa.setOnClickListener(v -> {
            // Strips every non-digit, e.g. "+1 (555) 010-1234" becomes "15550101234" (11 digits),
            // and fewer than 10 digits is rejected.
            String n = waIn.getText().toString().replaceAll("[^0-9]", "");
            if (n.length() < 10) { toast("اكتب رقم صحيح بكود الدولة"); return; }
            ownerWa = n; save(); toast("اتحفظ رقم واتساب الطلبات ✅"); show("admin");
        });
        waCard.addView(saveWa);
        // An empty pinHash changes the label to warn that the default PIN is still in use.
        Button changePinBtn = ghostBtn(pinHash.isEmpty() ? "🔐 غيّر الرقم السري (لسه الافتراضي!)" : "🔐 تغيير الرقم السري");
        changePinBtn.setLayoutParams(lpM(10));
        changePinBtn.setOnClickListener(v -> changePinDialog());
        waCard.addView(changePinBtn);
        box.addView(waCard);

        LinearLayout walletCard = col();
        walletCard.setBackground(bgStroke(CARD, 16, 1, LINE));
        pad(walletCard, 14, 12, 14, 12);
        walletCard.setLayoutParams(lpM(10));
        walletCard.addView(tv("👛 محفظة العميل على الجهاز ده: " + money(wallet), 15, TEXT, true));
        walletCard.addView(tv("المحفظة تبدأ من صفر. اشحنها هنا مقابل مرتجع أو هدية أو دفع كاش استلمته.", 12, SUB, false));
        EditText amtIn = input("مبلغ الشحن بالجنيه", "");
        amtIn.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        amtIn.setLayoutParams(lpM(8));
        walletCard.addView(amtIn);
        Button addBtn = goldBtn("اشحن المحفظة 👛");
        addBtn.setLayoutParams(lpM(8));
        addBtn.setOnClickListener(v -> {
            try {
                // Blank or non-numeric input throws here, and zero or negative throws on the next
                // line, so both reach the same "enter a valid amount" toast.
                int a = Integer.parseInt(amtIn.getText().toString().trim());
                if (a <= 0) throw new Exception();
                wallet += a; save();
                pushNotif("👛 صاحب المتجر شحن محفظتك بـ " + money(a) + " — رصيدك " + money(wallet));
                toast("رصيد المحفظة بقى " + money(wallet));
                show("admin");
            } catch (Exception e) { toast("اكتب مبلغ صحيح"); }
        });
        walletCard.addView(addBtn);
        box.addView(walletCard);

        // ── فلاش سيل: عرض محدود بوقت ──
        LinearLayout flash = col();
        flash.setBackground(bgStroke(CARD, 16, 1, RED));
        pad(flash, 14, 12, 14, 12);
        flash.setLayoutParams(lpM(10));
        flash.addView(tv("⚡ فلاش سيل", 15, TEXT, true));
        // Shows the end time only while the sale is running, formatted with Locale.US so the
        // digits stay Latin.
        flash.addView(tv(flashEnd > System.currentTimeMillis()
                        ? "شغال لحد: " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(flashEnd))
                        : "مش شغال دلوقتي", 12, SUB, false));
        LinearLayout fRow = row();
        fRow.setLayoutParams(lpM(8));
        int[] hours = {6, 24, 72};
        for (int h : hours) {
            Button b = ghostBtn(h + " ساعة");
            b.setTextSize(13);
            LinearLayout.LayoutParams p = lp(0, -2); p.weight = 1; p.setMarginEnd(dp(8));
            b.setOnClickListener(v -> {
                // The long literal keeps the product in long arithmetic, e.g. 24 hours gives
                // 24*3600*1000 = 86,400,000 ms from now.
                flashEnd = System.currentTimeMillis() + h * 3600L * 1000;
                save();
                pushNotif("⚡ فلاش سيل بدأ! خصومات كبيرة لمدة " + h + " ساعة");
                toast("بدأ الفلاش ⚡");
                show("admin");
            });
            fRow.addView(b, p);
        }
        flash.addView(fRow);
        // The stop button appears only while a sale is active, and stopping sets flashEnd to 0.
        if (flashEnd > System.currentTimeMillis()) {
            Button stop = btn("إيقاف الفلاش", dark ? 0xFF3A1414 : 0xFFFBE3E3, dark ? 0xFFFF9A9A : RED);
            stop.setLayoutParams(lpM(8));
            stop.setOnClickListener(v -> { flashEnd = 0; save(); show("admin"); });
            flash.addView(stop);
        }
        box.addView(flash);

        // ── كوبونات خاصة: كل كوبون مرة واحدة لكل عميل ──
        box.addView(sectionTitle("🎟️ إدارة الكوبونات", "كوبوناتك الخاصة — كل كوبون مرة واحدة لكل عميل"));
        // Each coupon is read with optString and optInt, so a missing min shows as 0.
        for (int ci = 0; ci < customCoupons.size(); ci++) {
            JSONObject cp = customCoupons.get(ci);
            LinearLayout crow = row();
            crow.setBackground(bgStroke(CARD, 14, 1, LINE));
            pad(crow, 12, 10, 12, 10);
            crow.setLayoutParams(lpM(8));
            LinearLayout inf = col();
            LinearLayout.LayoutParams ip = lp(0, -2); ip.weight = 1;
            inf.addView(tv(cp.optString("code") + " — خصم " + cp.optInt("pct") + "%", 14, TEXT, true));
            inf.addView(tv("حد أدنى " + money(cp.optInt("min", 0)) +
                           (usedCoupons.contains(cp.optString("code")) ? " • اتستخدم على الجهاز ده" : ""), 12, SUB, false));
            crow.addView(inf, ip);
            Button del = btn("🗑️", dark ? 0xFF3A1414 : 0xFFFBE3E3, dark ? 0xFFFF9A9A : RED);
            // The index is captured for the delete lambda; it stays correct because every delete
            // calls show("admin"), which rebuilds the list.
            final int fi2 = ci;
            del.setOnClickListener(v -> { customCoupons.remove(fi2); save(); show("admin"); });
            crow.addView(del);
            box.addView(crow);
        }
        Button addCp = goldBtn("➕ كوبون جديد");
        addCp.setLayoutParams(lpM(10));
        addCp.setOnClickListener(v -> couponForm());
        box.addView(addCp);

        // ── المبيعات والمخزون ──
        box.addView(salesChart());
box.addView(lowStockBox());

        // ── نسخ احتياطي ──
        Button bk = ghostBtn("💾 نسخ احتياطي وCSV للمنتجات");
        bk.setLayoutParams(lpM(12));
        bk.setOnClickListener(v -> show("backup"));
        box.addView(bk);

        return box;
    }

    /**
     * Dialog for a new coupon; saved coupons are stored as JSON objects with code, pct and min
     * keys.
     */
    void couponForm() {
        LinearLayout f = col();
        pad(f, 20, 8, 20, 8);
        EditText code = input("كود الكوبون (مثال RAMADAN25)", "");
        f.addView(code);
        EditText pct = input("نسبة الخصم %", "");
        pct.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        pct.setLayoutParams(lpM(8));
        f.addView(pct);
        EditText min = input("حد أدنى للطلب بالجنيه", "0");
        min.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        min.setLayoutParams(lpM(8));
        f.addView(min);
        new AlertDialog.Builder(this).setTitle("🎟️ كوبون جديد").setView(f)
                .setPositiveButton("حفظ", (d, w) -> {
                    try {
                        // Codes are upper-cased with Locale.US so typing "ramadan25" stores
                        // "RAMADAN25".
                        String cd = code.getText().toString().trim().toUpperCase(Locale.US);
                        int p = Integer.parseInt(pct.getText().toString().trim());
                        // A blank minimum becomes 0, while a blank or non-numeric percent throws
                        // and ends in the generic toast.
                        int mn = Integer.parseInt(min.getText().toString().trim().isEmpty() ? "0" : min.getText().toString().trim());
                        // Rejects an empty code or a percent outside 1 to 90; the dialog still
                        // closes, so the owner must reopen it to retry.
                        if (cd.isEmpty() || p < 1 || p > 90) { toast("كود ونسبة 1-90%"); return; }
                        JSONObject o = new JSONObject();
                        o.put("code", cd); o.put("pct", p); o.put("min", mn);
                        customCoupons.add(o); save();
                        toast("اتعمل كوبون " + cd + " 🎟️");
                        show("admin");
                    } catch (Exception e) { toast("راجع البيانات"); }
                })
                .setNegativeButton("إلغاء", null).show();
    }
}
