/*
 * The rules that the jobs rest on: coupons, checkout and payment checks, the owner PIN, stock and
 * points, file import, notifications and the Arabic search, each driven through MainActivity's own
 * views.
 */
package com.zalvarex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Types the code, taps activate and returns the latest toast, the message of this attempt.
     */
    static String coupon(Ui ui, String code) { ui.type("الكوبون", code).tap("فعّل الكوبون"); return Ui.toast(); }

    @Test
    public void couponsRefuseWrongUnmetUsedAndExpiredCodesAndAGoodOneLowersTheTotal() {
        Ui ui = Ui.start().tap("أضف للسلة 🛒").tab("السلة");
        assertEquals("الكوبون ده مش صحيح 😔", coupon(ui, "XYZ"));
        // The cart holds one 1,499 item, under GOLD20's 5,000 minimum.
        assertEquals("GOLD20 محتاج طلب فوق 5000 ج.م", coupon(ui, "GOLD20"));
        // Lower-case star10 is accepted, so codes match regardless of case.
        assertEquals("الكوبون اتفعّل 🎉 (مرة واحدة)", coupon(ui, "star10"));
        // 10% of 1,499 is 149.9, shown as 149; 1,499 − 149 + 60 shipping = 1,410.
        JobsTest.shows(ui, "− 149 ج.م", "1٬410 ج.م");
        ui.tap("إتمام الشراء ←").type("الاسم", "منى علي").type("رقم الموبايل", "01012345678").type("العنوان", "شارع الهرم 5").tap("تأكيد الطلب");
        assertEquals(1410, ui.app().orders.get(0).optInt("total"));
        ui.tap("تابع طلبك 📦").tab("الرئيسية").tap("أضف للسلة 🛒").tab("السلة");
        // Once used in an order, STAR10 is refused, and WELCOME15 is refused after the first
        // order.
        assertEquals("الكوبون ده اتستخدم قبل كده — كل كوبون مرة واحدة بس 🎟️", coupon(ui, "STAR10"));
        assertEquals("WELCOME15 لأول طلب بس 🌟", coupon(ui, "WELCOME15"));
        // Neither refusal leaves a coupon applied.
        assertEquals("", ui.app().coupon);
    }

    @Test
    public void checkoutRefusesAnEmptyFieldOrShortPhoneAndPlacesNoOrder() {
        Ui ui = Ui.start().tap("أضف للسلة 🛒").tab("السلة").tap("إتمام الشراء ←");
        String[][] cases = {{"الاسم", ""}, {"رقم الموبايل", ""}, {"رقم الموبايل", "0101"}, {"المحافظة", ""}, {"العنوان", ""}};
        for (String[] c : cases) {
            // Every field is refilled each pass, so only the case's field differs from a valid
            // form.
            ui.type("الاسم", "منى علي").type("رقم الموبايل", "01012345678").type("المحافظة", "القاهرة").type("العنوان", "شارع الهرم 5")
                    .type(c[0], c[1]).tap("تأكيد الطلب");
            // The field name is the assertion message; every case gets the same toast.
            assertEquals(c[0], "كمّل الاسم ورقم الموبايل والعنوان الأول 📍", Ui.toast());
            assertTrue(ui.app().orders.isEmpty());
        }
    }

    @Test
    public void walletOrPointsPaymentNeedsTheBalance() {
        Ui ui = Ui.start().tap("أضف للسلة 🛒").tab("السلة").tap("إتمام الشراء ←")
                .type("الاسم", "منى علي").type("رقم الموبايل", "01012345678").type("العنوان", "شارع الهرم 5");
        ui.tap("محفظة المتجر").tap("تأكيد الطلب");
        assertEquals("رصيد المحفظة مش كفاية (0 ج.م) 👛", Ui.toast());
        ui.tap("○ 🏆 نقاط الولاء").tap("تأكيد الطلب");
        // Points payment asks for 3,118 points, twice the 1,559 total.
        assertEquals("نقاطك مش كفاية: محتاج 3118 نقطة 🏆", Ui.toast());
        assertTrue(ui.app().orders.isEmpty());
    }

    @Test
    public void ownerPinRefusesAWrongPinAndAChangedPinReplacesTheDefault() {
        Ui ui = Ui.start().owner("1234");
        assertEquals("الرقم السري غلط 🔒", Ui.toast());
        // A wrong PIN leaves admin off and the screen on "me".
        assertFalse(ui.app().admin);
        assertEquals("me", ui.app().screen);
        ui.owner("555111").tap("غيّر الرقم").type("الحالي", "555111").type("الجديد", "2468").type("أكّد", "2468").tap("حفظ");
        assertEquals("اتغيّر الرقم السري واتحفظ مشفّرًا ✅🔐", Ui.toast());
        // After leaving owner mode the old 555111 no longer opens it.
        ui.tap("🔒 خروج من وضع المالك").owner("555111");
        assertFalse(ui.app().admin);
        ui.owner("2468");
        assertTrue(ui.app().admin);
        JobsTest.shows(ui, "🏪 لوحة تحكم المالك");
    }

    @Test
    public void anOrderLowersStockAndAddsPointsAndCancellingGivesTheStockBack() {
        // One order of the home deal lowers product 15 from 68 to 67 and adds 149 points.
        Ui ui = Ui.start().order();
        assertEquals(67, ui.app().byId(15).stock);
        assertEquals(149, ui.app().points);
        // Cancelling, once confirmed, returns the item to stock.
        ui.tap("تابع طلبك 📦").tap("إلغاء الطلب").tap("أيوه، متأكد");
        assertEquals(68, ui.app().byId(15).stock);
        JobsTest.shows(ui, "❌ ملغي");
    }

    @Test
    public void aProductCsvExportedAndImportedGivesTheSameProductsAndBadFilesChangeNothing() throws Exception {
        Ui ui = Ui.start().tab("حسابي").tap("نسخ احتياطي وتصدير").tap("⬇️ تصدير المنتجات CSV");
        Uri file = Uri.parse("content://docs/demo-store-products.csv"), bad = Uri.parse("content://docs/bad");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(ui.activity.getContentResolver()).registerOutputStream(file, out);
        // The CSV is captured before any change so the round trip can be compared.
        String csv = ui.app().productsCsv();
        ui.result(file);
        // Product 18's price is spoiled so that only the import can bring the exported CSV back.
        ui.app().byId(18).price = 1;
        shadowOf(ui.activity.getContentResolver()).registerInputStream(file, new ByteArrayInputStream(out.toByteArray()));
        ui.tap("⬆️ استيراد منتجات CSV").result(file);
        assertEquals("اتستورد 66 منتج من CSV ✅", Ui.toast());
        assertEquals(csv, ui.app().productsCsv());
        // A header with no rows is refused as empty.
        shadowOf(ui.activity.getContentResolver()).registerInputStream(bad, new ByteArrayInputStream("id,name\n".getBytes("UTF-8")));
        ui.tab("حسابي").tap("نسخ احتياطي وتصدير").tap("⬆️ استيراد منتجات CSV").result(bad);
        assertEquals("ملف CSV فاضي أو صيغته غلط", Ui.toast());
        // Malformed JSON through the backup import is refused with an error toast.
        shadowOf(ui.activity.getContentResolver()).registerInputStream(bad, new ByteArrayInputStream("{not json".getBytes("UTF-8")));
        ui.tap("⬆️ استيراد نسخة احتياطية JSON").result(bad);
        assertTrue(Ui.toast().startsWith("حصلت مشكلة في الملف"));
        // Neither bad file changed the products.
        assertEquals(csv, ui.app().productsCsv());
    }

    @Test
    public void notificationsOffKeepTheHistoryButPostNothing() {
        Ui ui = Ui.start().tab("حسابي").tap("الإعدادات").tap("إشعارات الطلبات والعروض").order();
        // With notifications off nothing is posted, yet the history list keeps the confirmation.
        assertEquals(0, ui.posted().size());
        assertTrue(ui.app().notifs.get(0).contains("اتأكد!"));
    }

    @Test
    public void productFormRefusesAMissingNameOrABadPrice() {
        Ui ui = Ui.start().owner("555111").tap("بعدين").tap("➕ أضف منتج جديد").type("السعر", "500").tap("حفظ");
        assertEquals("اكتب اسم وسعر صحيح", Ui.toast());
        // A price that is not a number gets its own toast, apart from a missing name.
        ui.tap("➕ أضف منتج جديد").type("اسم المنتج", "مصحف مذهب").type("السعر", "خمسمية").tap("حفظ");
        assertEquals("راجع الأرقام اللي كتبتها", Ui.toast());
        assertEquals(66, ui.app().products.size());
    }

    @Test
    public void aReviewIsOfferedOnlyAfterAPurchase() {
        Ui ui = Ui.start().open("نظارة شمسية كلاسيك");
        // The review button is absent before a purchase.
        assertFalse(ui.shows("✍️ اكتب رأيك بعد الشراء"));
        ui.order().tap("تابع طلبك 📦").open("نظارة شمسية كلاسيك").tap("✍️ اكتب رأيك بعد الشراء").tap("4 نجوم").type("رأيك", "خفيفة وأنيقة").tap("انشر الرأي");
        JobsTest.shows(ui, "✅ مشتري موثّق • ⭐⭐⭐⭐", "خفيفة وأنيقة", "431 تقييم");
    }

    @Test
    public void arabicSearchFindsAProductWhateverItsAlefOrTaaMarbutaForm() {
        Ui ui = Ui.start().tab("المتجر");
        // The query spelled with ه still finds the product spelled with ة.
        JobsTest.shows(ui.type("ابحث", "ساعه ذهبيه").tap("بحث 🔍"), "لقينا 1 منتج", "ساعة يد كلاسيك ذهبية");
        String plain = ui.type("ابحث", "الكترونيات").tap("بحث 🔍").screen(), hamza = ui.type("ابحث", "إلكترونيات").tap("بحث 🔍").screen();
        assertTrue(plain.contains("هاتف ألترا برو 256 جيجا"));
        // Both are compared from the results count onward, because the lines above include the
        // search field's label with its differing text.
        assertEquals(hamza.substring(hamza.indexOf("لقينا")), plain.substring(plain.indexOf("لقينا")));
    }
}
