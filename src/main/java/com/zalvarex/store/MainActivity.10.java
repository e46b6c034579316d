/*
 * Activity code for the store's wallet notice, notification history and settings screen, all
 * working on shared user state kept in instance fields. pushNotif adds a message to the in-memory
 * history, persists it with save(), and then posts a system notification only when notifOn is set.
 * notifsScreen lists that history newest first. settingsScreen builds a profile form and menu rows
 * whose callbacks first change fields, then call save(), and then call show(...) so the screen is
 * rebuilt from the new values; theme and font changes also call buildRoot() before show.
 */
package com.zalvarex.store;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import org.json.JSONObject;

public class MainActivity extends Activity {

    int CARD, LINE, RED, SUB, TEXT;
    SharedPreferences sp;

    /**
     * Only the title changes, showing the current balance formatted by money(wallet); the body
     * text is fixed.
     */
    void walletDialog() {
        info("👛 محفظة المتجر — رصيدك " + money(wallet),
            "المحفظة تبدأ من صفر بصدق، ومفيش شحن وهمي.\n\n"
            + "صاحب المتجر يقدر يشحن رصيدك من وضع المالك (مثلًا مقابل مرتجع أو هدية)، وتستخدمه في الدفع عند إتمام الشراء.\n\n"
            + "الدفع عند الاستلام متاح دائمًا، وأكّد طلبك عبر واتساب.");
    }

    void pushNotif(String text) {
        // Inserting at index 0 keeps the newest message first, which is the order notifsScreen
        // shows.
        notifs.add(0, text);
        // When a 51st message arrives, the oldest one (the last element) is dropped, so the list
        // never grows beyond 50.
        if (notifs.size() > 50) notifs.remove(notifs.size()-1);
        // Saving happens before the notifOn check, so the message is kept in the history even when
        // system notifications are turned off.
        save();
        if (!notifOn) return;
        try {
            android.app.NotificationManager nm = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // On API 26 and later a notification must belong to a channel, so the "store" channel
            // is registered before the builder uses it.
            if (Build.VERSION.SDK_INT >= 26)
                nm.createNotificationChannel(new android.app.NotificationChannel("store", "متجر الواحة", android.app.NotificationManager.IMPORTANCE_DEFAULT));
            android.app.Notification.Builder b = Build.VERSION.SDK_INT >= 26
                ? new android.app.Notification.Builder(this, "store")
                : new android.app.Notification.Builder(this);
            b.setSmallIcon(android.R.drawable.ic_dialog_info)
             .setContentTitle("متجر الواحة").setContentText(text)
             .setStyle(new android.app.Notification.BigTextStyle().bigText(text))
             .setAutoCancel(true);
            // The id is the current time in milliseconds modulo 100000, so it falls between 0 and
            // 99999. For example, 1700000123456 gives 23456, so later notifications usually get
            // new ids and do not replace earlier ones.
            nm.notify((int)(System.currentTimeMillis()%100000), b.build());
        } catch (Exception ignored) {}
    }

    View notifsScreen() {
        LinearLayout p = page("🔔 الإشعارات", "عروض وتحديثات طلباتك");
        // An empty history shows one centred placeholder message instead of cards.
        if (notifs.isEmpty()) {
            TextView e = tv("مفيش إشعارات لسه 🔔\nهنعلمك بالعروض وحالة طلباتك هنا", 15, SUB, false);
            e.setGravity(Gravity.CENTER); pad(e, 10,40,10,40); p.addView(e);
        }
        for (String n : notifs) {
            TextView it = tv(n, 14, TEXT, false);
            it.setBackground(bgStroke(CARD, 14, 1, LINE));
            pad(it, 14, 12, 14, 12);
            it.setLayoutParams(lpM(10));
            p.addView(it);
        }
        // The clear button appears only when there is something to clear; its callback empties the
        // list, saves, and re-renders the "notifs" screen.
        if (!notifs.isEmpty()) {
            Button clr = ghostBtn("مسح كل الإشعارات");
            clr.setLayoutParams(lpM(16));
            clr.setOnClickListener(v -> { notifs.clear(); save(); show("notifs"); });
            p.addView(clr);
        }
        return scroll(p);
    }

    View settingsScreen() {
        LinearLayout p = page("⚙️ الإعدادات", "تحكم في تجربتك بالكامل");

        p.addView(sectionTitle("👤 بياناتي", null));
        // The default guest name is shown as an empty field; on save, a blank name is turned back
        // into that default.
        EditText etName = input("الاسم", userName.equals("ضيف المتجر") ? "" : userName); etName.setLayoutParams(lpM(8)); p.addView(etName);
        EditText etPhone = input("رقم الموبايل", userPhone); etPhone.setInputType(InputType.TYPE_CLASS_PHONE); etPhone.setLayoutParams(lpM(8)); p.addView(etPhone);
        EditText etCity = input("المحافظة / المدينة", userCity); etCity.setLayoutParams(lpM(8)); p.addView(etCity);
        EditText etAddr = input("العنوان الافتراضي", userAddr); etAddr.setLayoutParams(lpM(8)); p.addView(etAddr);
        Button save = goldBtn("حفظ البيانات 💾"); save.setLayoutParams(lpM(10));
        save.setOnClickListener(v -> {
            userName = etName.getText().toString().trim().isEmpty() ? "ضيف المتجر" : etName.getText().toString().trim();
            userPhone = etPhone.getText().toString().trim();
            userCity = etCity.getText().toString().trim();
            userAddr = etAddr.getText().toString().trim();
            save();
            toast("اتحفظت بياناتك ✅");
        });
        p.addView(save);

        p.addView(sectionTitle("🎨 المظهر والإشعارات", null));
        p.addView(menuRow(dark?"🌙":"☀️", "الوضع الليلي الفاخر",
            dark ? "شغال دلوقتي (زمردي وذهبي)" : "مطفي (فاتح كريمي)", () -> {
            // The theme colours are applied and the root rebuilt before show, so the settings
            // screen is redrawn in the new colours.
            dark = !dark; applyThemeColors(); save(); buildRoot(); show("settings"); }));
        p.addView(menuRow("🔔", "إشعارات الطلبات والعروض",
            notifOn ? "شغالة" : "مطفية", () -> {
            notifOn = !notifOn; save(); show("settings");
            // The confirmation goes through pushNotif only after notifOn is already true, so it is
            // also posted as a system notification.
            if (notifOn) pushNotif("🔔 الإشعارات اشتغلت! هنعلمك بالعروض وطلباتك."); }));
        p.addView(menuRow("🌐", "اللغة", "العربية (RTL) — لغة المتجر الأساسية", () -> info("اللغة 🌐",
            "المتجر مصمم بالعربية بالكامل من اليمين لليسار. إضافة لغات تانية ممكنة في تحديث جاي.")));
        p.addView(menuRow("🔤", "حجم الخط", "الحالي: " + Math.round(fontScale*100) + "% — لإمكانية الوصول", () -> {
            // cycle to the next font scale step
            float[] steps = {0.9f, 1.0f, 1.15f, 1.3f};
            int ci = 0;
            // Floats are matched within 0.01, and the last matching step wins. A value that
            // matches no step leaves ci at 0, so the next step is 1.0.
            for (int i=0;i<steps.length;i++) if (Math.abs(steps[i]-fontScale)<0.01) ci = i;
            // Steps advance and wrap around: 1.15 (index 2) goes to 1.3, and 1.3 (index 3) goes
            // back to 0.9.
            ci = (ci+1) % steps.length;
            fontScale = steps[ci];
            save(); buildRoot(); show("settings");
            toast("حجم الخط بقى "+Math.round(fontScale*100)+"%");
        }));

        p.addView(sectionTitle("🗄️ البيانات", null));
        p.addView(menuRow("💾", "نسخ احتياطي وتصدير/استيراد", "JSON وCSV — بياناتك ملكك", () -> show("backup")));
        p.addView(menuRow("📒", "دفتر العناوين", addresses.size()+" عنوان", () -> show("addresses")));
        p.addView(menuRow("❓", "الأسئلة الشائعة وسياسة الإرجاع", "14 يومًا", () -> show("faq")));
        p.addView(menuRow("🏪", "وضع المالك", "إدارة المتجر كله من هنا", () -> adminGate()));
        p.addView(menuRow("ℹ️", "عن البرنامج", "المالك ورقم التحميل", () -> show("about")));

        Button del = btn("🗑️ مسح كل بياناتي من الجهاز", dark?0xFF3A1414:0xFFFBE3E3, dark?0xFFFF9A9A:RED);
        del.setLayoutParams(lpM(18));
        del.setOnClickListener(v -> confirm("مسح البيانات؟", "هيتمسح السلة والمفضلة والطلبات والنقاط والمحفظة من الجهاز ده نهائيًا. متأكد؟", () -> {
            // Stored preferences are wiped first, and then the in-memory state is reset, so the
            // save() that follows writes only the reset values.
            sp.edit().clear().apply();
            cart.clear(); favs.clear(); orders.clear(); notifs.clear();
            points=0; wallet=0; coupon=""; usedCoupons.clear(); recent.clear(); compareSet.clear();
            seed();
            save(); toast("اتمسحت البيانات"); show("home");
        }));
        p.addView(del);
        return scroll(p);
    }

    boolean dark = true, notifOn = true;
    float fontScale = 1.0f;
    String userName = "ضيف المتجر", userPhone = "", userAddr = "", userCity = "القاهرة";
    /**
     * Keys stay in insertion order.
     */
    final LinkedHashMap<String, Integer> cart = new LinkedHashMap<>();
    final HashSet<Integer> favs = new HashSet<>();
    final ArrayList<JSONObject> orders = new ArrayList<>();
    final ArrayList<String> notifs = new ArrayList<>();
    String coupon = "";
    int points = 0;
    int wallet = 0;
    final HashSet<String> usedCoupons = new HashSet<>();
    final ArrayList<Integer> recent = new ArrayList<>();
    /**
     * A LinkedHashSet keeps the order in which items were added and ignores duplicates.
     */
    final LinkedHashSet<Integer> compareSet = new LinkedHashSet<>();
    final ArrayList<JSONObject> addresses = new ArrayList<>();
}
