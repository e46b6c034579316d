/*
 * One test a job of the app, each started as the system starts MainActivity and used through its
 * own views, dialogs and file pickers.
 */
package com.zalvarex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Asserts each text in turn and prints the whole screen on failure; each text must sit inside
     * one view's line, since the screen joins views with line breaks.
     */
    static void shows(Ui ui, String... texts) { for (String t : texts) assertTrue(t + " not on:\n" + ui.screen(), ui.shows(t)); }

    @Test
    public void launchSeedsTheHomeScreen() {
        Ui ui = Ui.start();
        // The first start seeds 66 products, the same count the home summary reports along with 8
        // categories.
        assertEquals(66, ui.app().products.size());
        shows(ui, "66 منتج في 8 فئات", "⚡ صفقات اليوم", "نظارة شمسية كلاسيك", "⭐ الأكثر مبيعًا", "الرئيسية", "المتجر", "المفضلة", "السلة", "حسابي");
    }

    @Test
    public void storeFiltersAndSorts() {
        Ui ui = Ui.start().tab("المتجر");
        shows(ui, "لقينا 66 منتج");
        // The offers toggle leaves 65 of the 66, so exactly one seeded product has no offer.
        shows(ui.tap("🏷️ العروض بس"), "لقينا 65 منتج");
        // The second tap turns the toggle off again before the category is picked, so the 4 counts
        // the whole category.
        shows(ui.tap("🏷️ العروض بس").tap("⌚ ساعات وإكسسوار"), "لقينا 4 منتج في «ساعات وإكسسوار»");
        // A 1000 price cap leaves one of those 4.
        shows(ui.tap("لحد 1000"), "لقينا 1 منتج", "محفظة جلد رجالية");
        // The cap is cleared before sorting cheapest first, so the index check compares two
        // products of the same 4.
        String s = ui.tap("أي سعر").tap("السعر: من الأقل").screen();
        assertTrue(s.indexOf("سلسلة فضة عيار 925") < s.indexOf("خاتم ذهبي مرصّع"));
        // Available-only still shows 4, so every product in that category starts in stock.
        shows(ui.tap("✅ المتاح بس"), "لقينا 4 منتج");
    }

    @Test
    public void productPageAddsChoicesBundleWatchCompareAndQr() {
        Ui ui = Ui.start().open("ساعة يد كلاسيك ذهبية");
        shows(ui, "كود المنتج: AH-1018", "🧺 اشتري معًا", "🔗 منتجات مشابهة");
        // The cart key is the product id and the chosen option joined by "|", so picking the
        // option and raising the quantity gives 18|فضي with 2.
        ui.tap("فضي").tap("+").tap("أضف للسلة 🛒");
        assertEquals(Integer.valueOf(2), ui.app().cart.get("18|فضي"));
        // The bundle adds one more of the page's product under its picked option, making 3, plus
        // one each of products 19 and 20 under their own option keys.
        ui.tap("أضف التلاتة للسلة 🛒");
        assertEquals("{18|فضي=3, 19|45 سم=1, 20|16=1}", ui.app().cart.toString());
        ui.tap("🔔 نبّهني لو السعر نزل").tap("⚖️ قارن");
        // The watch keeps the price at tap time, 8999, the same number the QR text carries.
        assertEquals(Integer.valueOf(8999), ui.app().priceWatch.get(18));
        assertTrue(ui.app().compareSet.contains(18));
        shows(ui.tap("▦ QR"), "P18 8999EGP");
        boolean[][] m = QrCode.encode("P18 8999EGP");
        // Checks the two copies of the 15-bit QR format field in the 37-module grid: the first
        // copy runs down column 8 over rows 0–5, 7 and 8, then along row 8 over columns 7 and 5 to
        // 0, skipping the row 6 and column 6 timing lines; the second runs along row 8 from column
        // 36 down to 29 for bits 0–7, then down column 8 from row 30 to 36.
        for (int bit = 0; bit < 15; bit++) // both format copies hold the same bit
            assertEquals("format bit " + bit, bit < 8 ? m[8][36 - bit] : m[bit + 22][8], bit < 6 ? m[bit][8] : bit < 8 ? m[bit + 1][8] : bit == 8 ? m[8][7] : m[8][14 - bit]);
        // "تمام" closes the QR dialog; the share button hands a chooser whose text names the
        // product.
        assertTrue(ui.tap("تمام").tap("📤").shared().contains("ساعة يد كلاسيك ذهبية"));
        shows(ui.tap("اشتري دلوقتي ⚡"), "💳 إتمام الشراء");
        // Stock is changed on the model directly; reopening the page rebuilds it from the new
        // value.
        ui.app().byId(18).stock = 0;
        // The button is read through shown and label instead of find, because find only returns an
        // enabled view and would pass over the disabled one.
        assertFalse(ui.open("ساعة يد كلاسيك ذهبية").shown(ui.root(), new ArrayList<>()).stream().filter(v -> Ui.label(v).equals("أضف التلاتة للسلة 🛒")).findFirst().get().isEnabled());
    }

    @Test
    public void favouritesToggleListAndShare() {
        // The heart control is matched by its content description, which holds both the action and
        // the product name.
        Ui ui = Ui.start().tap("المفضلة نظارة شمسية كلاسيك");
        assertEquals("اتضاف للمفضلة ❤️", Ui.toast());
        shows(ui.tab("المفضلة"), "نظارة شمسية كلاسيك");
        assertTrue(ui.tap("📤 شارك قائمة أمنياتي").shared().contains("نظارة شمسية كلاسيك — 1٬499 ج.م"));
        // A second tap on the same control removes the only favourite.
        shows(ui.tap("المفضلة نظارة شمسية كلاسيك"), "لسه مفيش مفضلة");
    }

    @Test
    public void cartQuantityCouponGiftAndRemove() {
        // The first home deal is the 1,499 sunglasses; + in the cart makes 2.
        Ui ui = Ui.start().tap("أضف للسلة 🛒").tab("السلة").tap("+");
        // At 2 × 1,499 = 2,998 shipping is free; with one item it costs 60.
        shows(ui, "2 قطعة في السلة", "مجاني 🎉");
        shows(ui.tap("−"), "1 قطعة في السلة", "60 ج.م");
        // The coupons dialog lists codes as "• CODE:…", so splitting on "• " and then ":" pulls
        // out the first code, expected to be STAR10.
        String code = ui.tap("+").tab("حسابي").tap("كوبوناتي").screen().split("• ")[1].split(":")[0];
        // 10% of 2,998 is 299.8, shown as 299, and 2,998 − 299 = 2,699 with free shipping.
        shows(ui.tap("تمام").tab("السلة").type("الكوبون", code).tap("فعّل الكوبون"), "خصم الكوبون STAR10", "− 299 ج.م", "2٬699 ج.م");
        // Gift wrap adds 49 (2,748 − 2,699); the typed message reaches giftMsg with no save tap.
        shows(ui.tap("تغليف هدية").type("رسالة الهدية", "كل سنة وانت طيب"), "🎁 تغليف هدية", "2٬748 ج.م");
        assertEquals("كل سنة وانت طيب", ui.app().giftMsg);
        shows(ui.tap("🗑️ شيل"), "سلتك فاضية");
    }

    @Test
    public void checkoutFillsFromAddressBookAndPlacesOrder() {
        Ui ui = Ui.start().tab("حسابي").tap("دفتر العناوين").tap("➕ أضف عنوان جديد").type("الاسم", "منى علي")
                .type("رقم الموبايل", "01012345678").type("المحافظة", "الجيزة").type("العنوان بالتفصيل", "شارع الهرم 5").tap("حفظ");
        // The saved address shows as a "📍 البيت" button on checkout; picking it fills the form,
        // then fast delivery and gift wrap are chosen.
        ui.tab("الرئيسية").tap("أضف للسلة 🛒").tab("السلة").tap("إتمام الشراء ←").tap("📍 البيت").tap("توصيل سريع").tap("تغليف هدية").tap("تأكيد الطلب");
        // 1,499 + 120 fast delivery + 49 gift wrap = 1,668.
        shows(ui, "🎉 تم استلام طلبك!", "1٬668 ج.م");
        JSONObject o = ui.app().orders.get(0);
        assertEquals("منى علي الجيزة شارع الهرم 5 120", o.optString("name") + " " + o.optString("city") + " " + o.optString("addr") + " " + o.optInt("delFee"));
        assertTrue(ui.tap("أكّد الطلب عبر واتساب 💬").shared().contains("المدينة: الجيزة"));
    }

    @Test
    public void ordersTrackReorderInvoiceAndQr() throws Exception {
        // order leaves the placed-order dialog open, so the track button is tapped from there.
        Ui ui = Ui.start().order().tap("تابع طلبك 📦");
        String id = ui.app().orders.get(0).optString("id");
        shows(ui, "طلب " + id, "جاري التجهيز", "🕶️ نظارة شمسية كلاسيك (أسود) × 1");
        // Reorder puts the order's item back into the cart emptied by the order.
        ui.tap("🔁 اطلب تاني");
        assertEquals(1, ui.app().cartCount());
        ui.tab("حسابي").tap("طلباتي وتتبعها");
        assertTrue(ui.tap("🧾 فاتورة").tap("مشاركة الفاتورة كنص").shared().contains("رقم الطلب: " + id));
        // The image share is a chooser whose inner intent carries the invoice as a PNG stream.
        Intent image = ui.tap("🧾 فاتورة").tap("مشاركة الفاتورة كصورة").started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", image.getType());
        byte[] head = new byte[4];
        ui.activity.getContentResolver().openInputStream(image.getParcelableExtra(Intent.EXTRA_STREAM)).read(head);
        // A PNG file begins with byte 0x89 and then "PNG", so bytes 1–3 read as ISO-8859-1 must
        // spell it.
        assertEquals("PNG", new String(head, 1, 3, "ISO-8859-1"));
        shows(ui.tap("▦ QR الطلب"), "ORDER " + id);
        assertTrue(ui.tap("تمام").tap("💬 واتساب").shared().contains(id));
    }

    @Test
    public void accountShowsTierWalletAndPoints() {
        Ui ui = Ui.start().order().tap("تابع طلبك 📦").tab("حسابي");
        // The city shows the checkout default, since order types no city; 149 points is 1,499 / 10
        // rounded down, the item price rather than the 1,559 total.
        shows(ui, "👑 منى علي", "01012345678  •  القاهرة", "🥉 عضو برونزي  •  149 نقطة ولاء");
        shows(ui.tap("محفظة المتجر"), "👛 محفظة المتجر — رصيدك 0 ج.م");
        shows(ui.tap("تمام").tap("نقاط الولاء"), "عندك 149 نقطة.");
    }

    @Test
    public void notificationsPostListAndClear() {
        Ui ui = Ui.start().order();
        // One order posts exactly one system notification, on channel "store".
        assertEquals(1, ui.posted().size());
        assertEquals("store", ui.posted().get(0).getChannelId());
        // The in-app list holds the confirmation with 1,499 + 60 shipping = 1,559.
        shows(ui.tap("تابع طلبك 📦").tap("🔔"), "اتأكد! الإجمالي 1٬559 ج.م");
        shows(ui.tap("مسح كل الإشعارات"), "مفيش إشعارات لسه");
    }

    @Test
    public void settingsProfileThemeFontNotificationsAndWipe() {
        // An item is added first so that the wipe at the end has a cart to empty.
        Ui ui = Ui.start().tap("أضف للسلة 🛒").tab("حسابي").tap("الإعدادات");
        ui.type("الاسم", "منى علي").type("رقم الموبايل", "01012345678").tap("حفظ البيانات 💾");
        assertEquals("منى علي 01012345678", ui.app().userName + " " + ui.app().userPhone);
        // One tap turns dark mode off, so a first start has it on.
        shows(ui.tap("الوضع الليلي الفاخر"), "مطفي (فاتح كريمي)");
        ui.tap("حجم الخط");
        assertEquals("حجم الخط بقى 115%", Ui.toast());
        shows(ui.tap("إشعارات الطلبات والعروض"), "مطفية");
        // The wipe only runs after the confirmation dialog's yes.
        ui.tap("مسح كل بياناتي من الجهاز").tap("أيوه، متأكد");
        assertEquals("اتمسحت البيانات", Ui.toast());
        assertTrue(ui.app().cart.isEmpty());
    }

    @Test
    public void compareHoldsThreeSideBySide() {
        // The fourth compare tap is refused with a toast, so only the first three stay.
        Ui ui = Ui.start().tap("قارن نظارة شمسية كلاسيك").tap("قارن سيروم فيتامين C").tap("قارن زيت أرجان مغربي نقي").tap("قارن مصباح طاولة ذهبي");
        assertEquals("المقارنة لحد 3 منتجات بس ⚖️", Ui.toast());
        // Product 15 is the sunglasses, whose stock an order of the home deal lowers; at zero its
        // add button no longer takes the tap, so the next tap lands on product 24 with option 30
        // مل.
        ui.app().byId(15).stock = 0;
        shows(ui.tab("حسابي").tap("مقارنة المنتجات"), "قبل الخصم", "🕶️ نظارة شمسية كلاسيك", "🍊 سيروم فيتامين C", "🫒 زيت أرجان مغربي نقي");
        // Removing one product from the compare page leaves 2 in compareSet.
        ui.tap("أضف للسلة").tap("شيل ⚖️");
        assertEquals("{24|30 مل=1}", ui.app().cart.toString());
        assertEquals(2, ui.app().compareSet.size());
    }

    @Test
    public void addressBookAddsUsesAndDeletes() {
        // Saving an empty address form is refused.
        Ui ui = Ui.start().tab("حسابي").tap("دفتر العناوين").tap("➕ أضف عنوان جديد").tap("حفظ");
        assertEquals("اكتب العنوان", Ui.toast());
        // Only the detail field is typed, so the entry gets the البيت label and القاهرة city by
        // default.
        shows(ui.tap("➕ أضف عنوان جديد").type("العنوان بالتفصيل", "شارع التحرير 3").tap("حفظ"), "📍 البيت", "القاهرة — شارع التحرير 3");
        ui.tap("استخدمه في طلب");
        assertEquals("شارع التحرير 3", ui.app().userAddr);
        shows(ui.tab("حسابي").tap("دفتر العناوين").tap("🗑️ شيل"), "مفيش عناوين محفوظة");
    }

    @Test
    public void faqWhyAboutAndShareTheApp() {
        Ui ui = Ui.start().tab("حسابي").tap("الأسئلة الشائعة والإرجاع");
        shows(ui, "↩️ سياسة الإرجاع والاستبدال (14 يومًا)");
        assertTrue(ui.tap("💬 اسألنا على واتساب").shared().contains("رقم الطلب: استفسار"));
        shows(ui.tap("تمام").tab("حسابي").tap("ليه إحنا أحسن؟"), "🤝 وبصراحة كاملة");
        // 555111 here is also the PIN that opens owner mode further down.
        shows(ui.tab("حسابي").tap("عن البرنامج"), "الإصدار 2.0 • رقم التحميل 555111");
        assertTrue(ui.tap("📤 شارك التطبيق").shared().contains("رقم التحميل الثابت: 555111"));
    }

    @Test
    public void backupExportsJsonAndImportsItBack() throws Exception {
        // Export asks for a file by a picker started for a result; the output stream is registered
        // before answering it so the write lands in out.
        Ui ui = Ui.start().tap("أضف للسلة 🛒").tab("حسابي").tap("نسخ احتياطي وتصدير").tap("⬇️ تصدير نسخة احتياطية JSON");
        Uri file = Uri.parse("content://docs/demo-store-backup.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(ui.activity.getContentResolver()).registerOutputStream(file, out);
        ui.result(file);
        assertEquals("اتصدّر demo-store-backup.json ✅", Ui.toast());
        ui.tab("السلة").tap("🗑️ شيل").tab("حسابي").tap("نسخ احتياطي وتصدير").tap("⬆️ استيراد نسخة احتياطية JSON");
        // The import reads back exactly the bytes the export wrote.
        shadowOf(ui.activity.getContentResolver()).registerInputStream(file, new ByteArrayInputStream(out.toByteArray()));
        ui.result(file);
        assertEquals("اتستوردت النسخة الاحتياطية ✅", Ui.toast());
        // The state after import serializes to the same JSON as the file, and the removed cart
        // item is back.
        assertEquals(out.toString("UTF-8"), ui.app().backupJson());
        assertEquals(1, ui.app().cartCount());
    }

    @Test
    public void ownerDashboardAdvancesOrders() {
        // Owner login greets in a dialog; "بعدين" closes it to show the dashboard.
        Ui ui = Ui.start().order().tap("تابع طلبك 📦").owner("555111");
        assertEquals("أهلًا بيك يا سامي 👑", Ui.toast());
        shows(ui.tap("بعدين"), "🏪 لوحة تحكم المالك", "1٬559 ج.م", "📈 مبيعات آخر 7 أيام", "🏆 المبيعات حسب الفئة");
        // Advancing moves status from 0 to 1, and the button then names the following stage.
        ui.tap("➡️ انقل لـ: جاري التجهيز");
        assertEquals(1, ui.app().orders.get(0).optInt("status"));
        shows(ui, "➡️ انقل لـ: تم الشحن");
    }

    @Test
    public void ownerAddsEditsPicturesAndDeletesProducts() {
        // A new product goes to index 0 of products.
        Ui ui = Ui.start().owner("555111").tap("بعدين").tap("➕ أضف منتج جديد").type("اسم المنتج", "مصحف مذهب").type("السعر", "500").tap("حفظ");
        assertEquals("مصحف مذهب", ui.app().products.get(0).name);
        // The picker answers while the edit form stays open, so save stores the picked uri as img;
        // the first edit button shown belongs to product 4.
        ui.tap("✏️ عدّل").type("المخزون", "30").tap("اختر صورة حقيقية من المعرض").result(Uri.parse("content://media/picked/7")).tap("حفظ");
        assertEquals(30, ui.app().byId(4).stock);
        assertEquals("content://media/picked/7", ui.app().byId(4).img);
        // The first delete button removes product 67, the new one numbered after the 66 seeded,
        // bringing the count back to 66.
        ui.tap("🗑️").tap("أيوه، متأكد");
        assertEquals(null, ui.app().byId(67));
        assertEquals(66, ui.app().products.size());
    }

    @Test
    public void ownerToolsWhatsappWalletFlashCouponsAndStockAlert() {
        Ui ui = Ui.start().owner("555111").tap("بعدين").type("رقمك بكود الدولة", "+20 100 123 4567").tap("حفظ رقم واتساب 💬")
                .type("مبلغ الشحن", "300").tap("اشحن المحفظة 👛").tap("6 ساعة").tap("➕ كوبون جديد")
                .type("كود الكوبون", "eid30").type("نسبة الخصم", "30").type("حد أدنى", "1000").tap("حفظ");
        // The WhatsApp number keeps only its digits, dropping "+" and spaces.
        assertEquals("201001234567 300", ui.app().ownerWa + " " + ui.app().wallet);
        // The coupon code typed in lower case is stored in upper case.
        shows(ui, "EID30 — خصم 30%");
        int before = ui.posted().size();
        ui.tap("🔔 ابعت تنبيه مخزون دلوقتي");
        assertEquals(before + 1, ui.posted().size());
        shows(ui.tab("الرئيسية"), "⚡ فلاش سيل! باقي");
        // EID30 on one 1,499 item, above its 1,000 minimum: 30% is 449.7, shown as 449.
        shows(ui.tap("أضف للسلة 🛒").tab("السلة").type("الكوبون", "EID30").tap("فعّل الكوبون"), "− 449 ج.م");
    }

    @Test
    public void watchedPriceDropNotifiesOnceAtStart() {
        Ui ui = Ui.start().open("ساعة يد كلاسيك ذهبية").tap("🔔 نبّهني لو السعر نزل");
        SharedPreferences sp = ui.app().sp;
        // Rewrites the saved "state" so the watched product's price reads 7999 with its old price
        // 12999 kept; this rests on that exact serialized text, and if the JSON changes shape the
        // replace does nothing and the next check fails.
        sp.edit().putString("state", sp.getString("state", "").replace("\"pr\":8999,\"o\":12999", "\"pr\":7999,\"o\":12999")).commit();
        // A fresh start loads the rewritten state and finds the price under the watched 8,999.
        Ui later = Ui.start();
        assertEquals(1, later.posted().size());
        assertTrue(later.app().notifs.get(0).startsWith("📉 سعر «ساعة يد كلاسيك ذهبية» نزل من 8٬999 ج.م لـ 7٬999 ج.م"));
        // A third start leaves the count at 1, so a drop is reported once.
        assertEquals(1, Ui.start().posted().size());
    }

    @Test
    public void cartReminderAlarmPostsOnlyWhileTheCartHoldsItems() throws Exception {
        Ui ui = Ui.start().tap("أضف للسلة 🛒");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ui.activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        alarms.fireAlarm(alarm);
        // Idling the main looper lets the fired alarm's work run, which posts one reminder.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, ui.posted().size());
        // Ordering empties the cart and cancels the scheduled alarm.
        ui.order();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        int afterOrder = ui.posted().size();
        // Sending the old PendingIntent by hand still runs the reminder, which posts nothing while
        // the cart is empty.
        alarm.operation.send();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(afterOrder, ui.posted().size());
    }

    @Test
    public void stateComesBackOnTheNextStart() {
        // Order, cart, favourite and dark mode all change, so the next start has to read each one
        // back.
        Ui ui = Ui.start().order().tap("تابع طلبك 📦").tab("الرئيسية").tap("أضف للسلة 🛒").tap("المفضلة سيروم فيتامين C");
        ui.tab("حسابي").tap("الإعدادات").tap("الوضع الليلي الفاخر");
        String id = ui.app().orders.get(0).optString("id");
        Ui again = Ui.start();
        shows(again, "السلة (1)");
        shows(again.tab("المفضلة"), "سيروم فيتامين C");
        shows(again.tab("حسابي"), "👑 منى علي", "149 نقطة ولاء");
        shows(again.tap("طلباتي وتتبعها"), "طلب " + id);
        shows(again.tab("حسابي").tap("الإعدادات"), "مطفي (فاتح كريمي)");
        assertFalse(again.app().dark);
    }
}
