package com.zalvarex.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {

    static class P {
        int id; String name, cat, emoji, desc, variants; int price, old, stock, hue;
        double rating; int reviews; String img = "";
        P(int id, String name, String cat, String emoji, int price, int old,
                double rating, int reviews, int stock, int hue, String desc, String variants) {
            this.id = id; this.name = name; this.cat = cat; this.emoji = emoji;
            this.price = price; this.old = old; this.rating = rating; this.reviews = reviews;
            this.stock = stock; this.hue = hue; this.desc = desc; this.variants = variants;
        }
        int discount() { return old > price ? (int) Math.round((old - price) * 100.0 / old) : 0; }
    }

    int SUB;
    int TEXT;
    String screen = "home";

    // واتساب استقبال الطلبات والرقم السري (محفوظ كبصمة فقط)
    String ownerWa = "";
    String pinHash = "";   // SHA-256(salt|pin|sample-store)
    String pinSalt = "";
    final java.util.LinkedHashSet<Integer> compareSet = new java.util.LinkedHashSet<>();

    String normalizeAr(String s) {
        if (s == null) return "";
        String r = s.toLowerCase(Locale.US);
        r = r.replaceAll("[\u0625\u0623\u0622\u0627]", "\u0627").replace("\u0629", "\u0647").replace("\u0649", "\u064a")
             .replace("\u0624", "\u0648").replace("\u0626", "\u064a").replace("\u0640", "");
        r = r.replaceAll("[\u064b-\u065f\u0670]", "");                 // التشكيل
        StringBuilder b = new StringBuilder();
        for (char c : r.toCharArray()) {                 // أرقام عربية → إنجليزية
            if (c >= '\u0660' && c <= '\u0669') c = (char) ('0' + (c - '\u0660'));
            b.append(c);
        }
        return b.toString().trim();
    }
    String hashPin(String pin, String salt) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
            byte[] h = md.digest((salt + "|" + pin + "|sample-store").getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : h) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) { return ""; }
    }
    boolean checkPin(String pin) {
        if (pinHash.isEmpty()) return pin.equals("555111");
        return hashPin(pin, pinSalt).equals(pinHash);
    }
    void promptChangePin() {
        new AlertDialog.Builder(this).setTitle("🔐 غيّر الرقم السري دلوقتي")
                .setMessage("رقمك الحالي هو رقم التحميل العلني 555111، وأي حد يعرفه يقدر يدخل وضع المالك.\nغيّره لرقم سري خاص بيك (4 أرقام على الأقل) وهيتحفظ مشفّرًا.")
                .setPositiveButton("غيّر الرقم", (d, w) -> changePinDialog())
                .setNegativeButton("بعدين", null).show();
    }
    void changePinDialog() {
        LinearLayout box = col();
        pad(box, 20, 8, 20, 8);
        EditText a = input("الرقم السري الحالي", ""); a.setInputType(0x12); box.addView(a);
        EditText n = input("الرقم السري الجديد (4+ أرقام)", ""); n.setInputType(0x12); n.setLayoutParams(lpM(8)); box.addView(n);
        EditText c = input("أكّد الرقم الجديد", ""); c.setInputType(0x12); c.setLayoutParams(lpM(8)); box.addView(c);
        new AlertDialog.Builder(this).setTitle("🔐 تغيير الرقم السري").setView(box)
                .setPositiveButton("حفظ", (d, w) -> {
                    String cur = a.getText().toString().trim(); String nw = n.getText().toString().trim();
                    String cf = c.getText().toString().trim();
                    if (!checkPin(cur)) { toast("الرقم الحالي غلط 🔒"); return; }
                    if (nw.length() < 4) { toast("الرقم الجديد 4 أرقام على الأقل"); return; }
                    if (nw.equals("555111")) { toast("\u0645\u064a\u0646\u0641\u0639\u0634 \u064a\u0643\u0648\u0646 \u0631\u0642\u0645 \u0627\u0644\u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u0639\u0644\u0646\u064a"); return; }
                    if (!nw.equals(cf)) { toast("التأكيد مش مطابق"); return; }
                    pinSalt = String.valueOf(System.nanoTime()) + new Random().nextInt(999999);
                    pinHash = hashPin(nw, pinSalt); save();
                    toast("اتغيّر الرقم السري واتحفظ مشفّرًا ✅🔐");
                }).setNegativeButton("إلغاء", null).show();
    }
    String orderText(JSONObject o) {
        StringBuilder m = new StringBuilder();
        m.append("👑 طلب جديد من «").append("متجر الواحة").append("»\n");
        m.append("رقم الطلب: ").append(o.optString("id")).append("\n");
        m.append("التاريخ: ").append(o.optString("date")).append("\n");
        m.append("الاسم: ").append(o.optString("name")).append("\n");
        m.append("الموبايل: ").append(o.optString("phone")).append("\n");
        m.append("المدينة: ").append(o.optString("city")).append("\n");
        m.append("العنوان: ").append(o.optString("addr")).append("\n");
        m.append("— المنتجات —\n");
        JSONArray items = o.optJSONArray("items");
        if (items != null) for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.optJSONObject(i);
            m.append("• ").append(it.optString("name")).append(" (").append(it.optString("variant"))
             .append(") × ").append(it.optInt("qty")).append(" = ").append(money(it.optInt("price") * it.optInt("qty"))).append("\n");
        }
        m.append("المجموع الفرعي: ").append(money(o.optInt("sub"))).append("\n");
        if (o.optInt("disc") > 0) m.append("خصم الكوبون ").append(o.optString("coupon")).append(": \u2212").append(money(o.optInt("disc"))).append("\n");
        if (o.optBoolean("giftWrap")) m.append("🎁 تغليف هدية: ").append(money(49)).append(o.optString("giftMsg").isEmpty() ? "" : " — «" + o.optString("giftMsg") + "»").append("\n");
        m.append("التوصيل (").append(o.optString("delivery")).append("): ").append(o.optInt("delFee") == 0 ? "مجاني" : money(o.optInt("delFee"))).append("\n");
        m.append("الإجمالي: ").append(money(o.optInt("total"))).append("\n");
        m.append("الدفع: ").append(o.optString("pay")).append("\n");
        m.append("رقم تحميل التطبيق: ").append("555111").append(" • المالك: ").append("سامي خليل");
        return m.toString();
    }
    void sendOrderWhatsApp(JSONObject o) {
        String da = ownerWa.replaceAll("[^0-9]", "");
        String text = orderText(o);
        try {
            if (da.length() >= 10) {
                String url = "https://wa.me/" + da + "?text=" + URLEncoder.encode(text, "UTF-8");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                // مفيش رقم استقبال محفوظ → شارك الطلب لأي واتساب
                info("💬 أكّد الطلب عبر واتساب", "صاحب المتجر لسه ماضافش رقم واتساب الطلبات في وضع المالك.\n\nهنفتح لك المشاركة دلوقتي عشان تبعت تفاصيل الطلب لأي رقم واتساب تختاره.");
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(i, "ابعت الطلب عبر واتساب"));
            }
        } catch (Exception e) { toast("مش قادر أفتح واتساب على الجهاز ده"); }
    }
    void shareInvoice(JSONObject o) {
        String[] pick = {"🧾 مشاركة الفاتورة كنص", "🖼️ مشاركة الفاتورة كصورة"};
        new AlertDialog.Builder(this).setTitle("فاتورة طلب " + o.optString("id"))
                .setItems(pick, (d, w) -> { if (w == 0) shareText(orderText(o), "شارك الفاتورة"); else shareInvoiceImage(o); })
                .setNegativeButton("إلغاء", null).show();
    }
    void shareText(String text, String title) {
        Intent i = new Intent(Intent.ACTION_SEND); i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(i, title));
    }
    void shareInvoiceImage(JSONObject o) {
        try {
            int w = 900, h = 1250;
            android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
            android.graphics.Canvas c = new android.graphics.Canvas(bmp);
            c.drawColor(0xFF06281F);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG); p.setTextAlign(Paint.Align.RIGHT);
            p.setColor(0xFFE8C766); p.setTextSize(52); p.setTypeface(Typeface.DEFAULT_BOLD);
            p.setTextAlign(Paint.Align.CENTER);
            c.drawText("👑 متجر الواحة", w / 2f, 90, p);
            p.setTypeface(null);
            p.setTextAlign(Paint.Align.RIGHT);
            p.setColor(0xFFFFFFFF); p.setTextSize(34);
            c.drawText("فاتورة طلب " + o.optString("id"), w - 50, 170, p);
            p.setColor(0xFFB9C4B8); p.setTextSize(28);
            int y = 240;
            for (String line : orderText(o).split("\n")) {
                if (y > h - 90) break;
                if (line.length() > 52) line = line.substring(0, 52) + "…";
                c.drawText(line, w - 50, y, p); y += 44;
            }
            p.setTextAlign(Paint.Align.CENTER); p.setColor(0xFFE8C766); p.setTextSize(30);
            c.drawText("المالك: سامي خليل • رقم التحميل: 555111", w / 2f, h - 40, p);
            // حفظ في الصور ثم مشاركة
            android.net.Uri uri = null;
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues v = new ContentValues();
                v.put(MediaStore.Images.Media.DISPLAY_NAME, "invoice-" + o.optString("id") + ".png");
                v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
                if (uri != null) {
                    java.io.OutputStream os = getContentResolver().openOutputStream(uri);
                    bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, os); os.close();
                }
            }
            if (uri == null) { toast("مشاركة الصورة محتاجة أندرويد 10+ — شارك النص بدلها"); shareText(orderText(o), "شارك الفاتورة"); return; }
            Intent i = new Intent(Intent.ACTION_SEND); i.setType("image/png");
            i.putExtra(Intent.EXTRA_STREAM, uri); i.putExtra(Intent.EXTRA_TEXT, orderText(o));
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(i, "شارك صورة الفاتورة"));
        } catch (Exception e) { toast("معرفتش أعمل صورة الفاتورة، شارك النص"); shareText(orderText(o), "شارك الفاتورة"); }
    }
    void showQr(String title, String data, String subtitle) {
        LinearLayout box = col(); box.setGravity(Gravity.CENTER); pad(box, 20, 14, 20, 14);
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(QrCode.toBitmap(data, dp(240)));
        iv.setContentDescription(title + " " + subtitle);
        box.addView(iv, lp(dp(240), dp(240)));
        TextView sub = tv(subtitle, 14, TEXT, true); sub.setGravity(Gravity.CENTER);
        sub.setLayoutParams(lpM(10)); box.addView(sub);
        box.addView(tv(data, 11, SUB, false));
        new AlertDialog.Builder(this).setTitle("▦ " + title).setView(box)
                .setPositiveButton("تمام", null)
                .setNeutralButton("شارك النص", (d, w) -> shareText(subtitle + "\n" + data, title)).show();
    }
    void toggleCompare(P p) {
        if (compareSet.contains(p.id)) { compareSet.remove(p.id); toast("اتشال من المقارنة"); }
        else {
            if (compareSet.size() >= 3) { toast("المقارنة لحد 3 منتجات بس ⚖️"); return; }
            compareSet.add(p.id); toast("اتضاف للمقارنة (" + compareSet.size() + "/3) ⚖️");
        }
        save();
        if (screen.equals("store") || screen.equals("home") || screen.equals("fav")) show(screen);
    }

}
