/*
 * Holds the store's product list and user details, and builds two scrollable screens: a FAQ list
 * with a WhatsApp inquiry button, and a backup screen for JSON and CSV data. An export first keeps
 * its content in pendingExport and pendingExportName, then opens the system document creator with
 * request code 44. If that picker cannot start, the content is shared as text instead. An import
 * opens a document picker with request code 42 for JSON or 43 for CSV. readUri turns a chosen Uri
 * into a string, and parseCsvLine reverses the quoting that csvEsc applies in productsCsv.
 */
package com.zalvarex.store;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * The in-memory catalog; productsCsv writes one row per entry, in list order.
     */
    final ArrayList<P> products = new ArrayList<>();

    /**
     * Color ints passed to tv, bgStroke and the other builders; they are not set here, so they
     * must be assigned before either screen is built.
     */
    int GOLD;
    int CARD;
    int TEXT;
    int SUB;
    int LINE;
    /**
     * Read by backupJson under the key "state".
     */
    SharedPreferences sp;
    String userName = "ضيف المتجر";
    String userPhone = "";
    String userCity = "القاهرة";

    static class P {
        int id, price, old, reviews, stock, hue;
        double rating;
        String name, cat, emoji, desc;
        String variants; String img = "";
        P(int i, String n, String c, String e, int p, int o, double r, int rv, int st, int h, String d, String l) {
            id = i; name = n; cat = c; emoji = e; price = p; old = o; rating = r; reviews = rv; stock = st; hue = h; desc = d; variants = l;
        }
        /**
         * Rounded percent off. For example, old 1000 and price 750 give 250*100/1000 = 25, and old
         * 999 and price 666 give 33.33, which rounds to 33. When old is not above price the result
         * is 0, so an old of 0 with a non-negative price never divides.
         */
        int discount() { return old > price ? (int) Math.round((old - price) * 100.0 / old) : 0; }
    }

    // شاشة الأسئلة الشائعة
    View faqScreen() {
        LinearLayout root = page("❓ الأسئلة الشائعة", "كل اللي محتاج تعرفه قبل ما تطلب");
        // Each row is a question/answer pair; the loop shows f[0] as the gold title and f[1] as
        // the body, so every row needs two strings.
        String[][] faqs = {
            {"💬 إزاي أطلب وأكّد طلبي؟", "ضيف منتجاتك للسلة، كمّل بيانات التوصيل، وبعد تأكيد الطلب دوس «أكّد الطلب عبر واتساب» عشان تفاصيل طلبك توصل لصاحب المتجر فورًا."},
            {"💵 طرق الدفع إيه؟", "الدفع عند الاستلام كاش أو بالكارت مع المندوب، أو من محفظة المتجر ونقاط الولاء. الدفع بالبطاقة أونلاين لسه مش مفعّل لأنه محتاج حساب بوابة دفع باسم صاحب المتجر."},
            {"🚚 التوصيل بياخد قد إيه وبكام؟", "توصيل عادي 2-3 أيام بـ 60 ج.م، سريع نفس اليوم داخل القاهرة بـ 120 ج.م، واستلام من المتجر مجانًا. الشحن مجاني لأي طلب فوق 1500 ج.م."},
            {"↩️ سياسة الإرجاع والاستبدال (14 يومًا)", "تقدر ترجع أو تستبدل أي منتج خلال 14 يومًا من الاستلام بحالته الأصلية وبفاتورته، وفق قانون حماية المستهلك المصري. المنتجات الصحية ومستحضرات العناية المفتوحة لا تُرجع حفاظًا على السلامة إلا لو فيها عيب صناعة. كلّمنا واتساب برقم الطلب وهنرتب الاستلام والاستبدال أو رد المبلغ لمحفظة المتجر."},
            {"🎟️ الكوبونات بتشتغل إزاي؟", "كل كوبون مرة واحدة لكل عميل: DEMO10 خصم 10%، WELCOME15 خصم 15% لأول طلب فوق 1000 ج.م، GOLD20 خصم 20% فوق 5000 ج.م. اكتبه في السلة قبل الدفع."},
            {"🏆 نقاط الولاء؟", "بتكسب نقطة لكل 10 جنيهات، وكل 100 نقطة = خصم 50 ج.م بالضبط (نقطتين لكل جنيه) تختارها كطريقة دفع."},
            {"👛 محفظة المتجر؟", "بتبدأ من صفر، وصاحب المتجر يقدر يشحنها لك (مرتجع أو هدية) من وضع المالك، وتدفع منها في طلباتك."},
            {"🎁 تغليف الهدية؟", "اختياري بـ " + money(49) + " مع رسالة هدية منك، بيظهر في الفاتورة ورسالة واتساب."},
            {"🔒 بياناتي فين؟", "على جهازك. تقدر تعمل نسخة احتياطية JSON وتصدّر منتجاتك CSV من «حسابي ← نسخ احتياطي»."},
        };
        for (String[] f : faqs) {
            LinearLayout card = col(); card.setBackground(bgStroke(CARD, 16, 1, LINE)); pad(card, 14, 12, 14, 12);
            card.setLayoutParams(lpM(10));
            card.addView(tv(f[0], 15, GOLD, true));
            card.addView(tv(f[1], 14, TEXT, false));
            root.addView(card);
        }
        Button wa = btn("💬 اسألنا على واتساب", Color.parseColor("#128C4B"), Color.WHITE);
        wa.setLayoutParams(lpM(16));
        wa.setOnClickListener(v -> {
            // Any JSON or send exception is swallowed, so a failed tap does nothing visible.
            try {
                // Reuses sendOrderWhatsApp by building an order-shaped object: an inquiry id, the
                // current name, phone and city, an empty items array and zero totals.
                JSONObject d = new JSONObject();
                d.put("id", "استفسار"); d.put("date", ""); d.put("name", userName); d.put("phone", userPhone);
                d.put("city", userCity); d.put("addr", ""); d.put("items", new JSONArray());
                d.put("sub", 0); d.put("disc", 0); d.put("delFee", 0); d.put("total", 0);
                d.put("delivery", ""); d.put("pay", "");
                sendOrderWhatsApp(d);
            } catch (Exception ignore) {}
        });
        root.addView(wa);
        return scroll(root);
    }

    // ═══════ نسخ احتياطي + استيراد/تصدير CSV ═══════
    View backupScreen() {
        LinearLayout root = page("💾 النسخ الاحتياطي", "بياناتك ملكك — صدّرها واستوردها أي وقت");
        root.addView(tv("النسخة الاحتياطية JSON تشمل المنتجات والسلة والمفضلة والطلبات والنقاط والمحفظة والعناوين والكوبونات. ملف CSV للمنتجات تقدر تعدّله في Excel وتستورده تاني.", 13, SUB, false));

        Button e1 = goldBtn("⬇️ تصدير نسخة احتياطية JSON");
        e1.setLayoutParams(lpM(14));
        e1.setOnClickListener(v -> exportFile("demo-store-backup.json", "application/json", backupJson()));
        root.addView(e1);

        Button i1 = ghostBtn("⬆️ استيراد نسخة احتياطية JSON");
        i1.setLayoutParams(lpM(10));
        // Request codes 42 and 43 let the result handler tell a JSON import from a CSV import.
        i1.setOnClickListener(v -> importFile(42, "application/json"));
        root.addView(i1);

        Button e2 = goldBtn("⬇️ تصدير المنتجات CSV");
        e2.setLayoutParams(lpM(14));
        e2.setOnClickListener(v -> exportFile("demo-store-products.csv", "text/csv", productsCsv()));
        root.addView(e2);

        Button i2 = ghostBtn("⬆️ استيراد منتجات CSV");
        i2.setLayoutParams(lpM(10));
        i2.setOnClickListener(v -> importFile(43, "text/*"));
        root.addView(i2);

        Button sh = ghostBtn("📤 مشاركة النسخة الاحتياطية كنص");
        sh.setLayoutParams(lpM(10));
        sh.setOnClickListener(v -> shareText(backupJson(), "شارك النسخة الاحتياطية"));
        root.addView(sh);

        root.addView(tv("صيغة CSV: id,name,cat,emoji,price,old,rating,reviews,stock,hue,desc,variants — استيراد CSV بيستبدل قائمة المنتجات الحالية.", 11, SUB, false));
        return scroll(root);
    }

    /**
     * Calls save() first, then returns the stored "state" string, or "{}" when none exists.
     */
    String backupJson() {
        save();
        String s = sp.getString("state", "{}");
        return s != null ? s : "{}";
    }

    /**
     * Always quotes the value and doubles any inner quotes. For example, he said "hi" becomes "he
     * said ""hi""", and null becomes "".
     */
    String csvEsc(String s) { return "\"" + (s == null ? "" : s.replace("\"", "\"\"")) + "\""; }

    String productsCsv() {
        // The header order must match the append order below and the format text shown on the
        // backup screen.
        StringBuilder b = new StringBuilder("id,name,cat,emoji,price,old,rating,reviews,stock,hue,desc,variants\n");
        for (P p : products) {
            // Numbers are written bare and text is quoted; rating uses Java double formatting, so
            // 4 is written as 4.0.
            b.append(p.id).append(",").append(csvEsc(p.name)).append(",").append(csvEsc(p.cat)).append(",")
                .append(csvEsc(p.emoji)).append(",").append(p.price).append(",").append(p.old).append(",")
                .append(p.rating).append(",").append(p.reviews).append(",").append(p.stock).append(",")
                .append(p.hue).append(",").append(csvEsc(p.desc)).append(",").append(csvEsc(p.variants)).append("\n");
        }
        return b.toString();
    }

    /**
     * Splits one row with a small state machine: while inQ is true, commas are kept as text and a
     * doubled quote becomes one quote. For example, a,"b, ""x""",c yields the fields a, then b,
     * "x", then c.
     */
    List<String> parseCsvLine(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean inQ = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (inQ) {
                if (c == '"') {
                    // Skips the second quote of a pair so it is not taken as the closing quote.
                    if (i + 1 < line.length() && line.charAt(i + 1) == '"') { cur.append('"'); i++; }
                    else inQ = false;
                } else cur.append(c);
            } else {
                if (c == '"') inQ = true;
                else if (c == ',') { out.add(cur.toString()); cur = new StringBuilder(); }
                else cur.append(c);
            }
        }
        // The last field has no trailing comma, so it is added after the loop. An empty line
        // therefore gives one empty field, and a trailing comma gives an empty last field.
        out.add(cur.toString());
        return out;
    }

    void exportFile(String name, String mime, String content) {
        // ACTION_CREATE_DOCUMENT only hands back a Uri later, so the content and name are kept in
        // fields until then.
        pendingExport = content;
        pendingExportName = name;
        Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(mime);
        i.putExtra(Intent.EXTRA_TITLE, name);
        // When no activity can handle the intent, the launch throws and the content is shared as
        // plain text instead.
        try { startActivityForResult(i, 44); }
        catch (Exception e) { shareText(content, "شارك " + name); }
    }

    String pendingExport = "", pendingExportName = "";

    void importFile(int code, String mime) {
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(mime);
        // There is nothing to share for an import, so this fallback only shows a toast.
        try { startActivityForResult(i, code); }
        catch (Exception e) { toast("مش قادر أفتح منتقي الملفات"); }
    }

    String readUri(Uri uri) throws Exception {
        InputStream in = getContentResolver().openInputStream(uri);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // All bytes are collected before decoding, so a multi-byte UTF-8 character split across
        // two 8192-byte reads still decodes correctly.
        byte[] buf = new byte[8192]; int n;
        while ((n = in.read(buf)) > 0) baos.write(buf, 0, n);
        in.close();
        return baos.toString("UTF-8");
    }

}
