/*
 * Holds the storefront's shared state: a product record type, light and dark color palettes, fixed
 * catalog tables, and the collections and settings for cart, favorites, orders, coupons, addresses
 * and filters. applyThemeColors fills the color fields from the dark flag, so they stay zero until
 * it runs. addP wraps each product in a P record and appends it to the list.
 */
package com.zalvarex.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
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
    static final String OWNER="كريم منصور", STORE="متجر كريم", VERSION="2.0";
    static final int GIFT_FEE=49;
    static final String DOWNLOAD_NO="555111";
    String ownerWa="";
    int BG,CARD,CARD2,TEXT,SUB,GOLD,GOLD2,EMERALD,EMERALD2,RED,GREEN,LINE;
    boolean dark=true;

    /**
     * Sets every palette field from dark, so it must run again after dark is toggled and before
     * views read the colors. EMERALD, EMERALD2, RED and GREEN get the same values in both modes.
     */
    void applyThemeColors(){
        if(dark){
            BG=0xFF04150F; CARD=0xFF0A2A20; CARD2=0xFF0E3628; TEXT=0xFFF5EFE0; SUB=0xFFB9C4B8;
            GOLD=0xFFC9A227; GOLD2=0xFFE8C766; EMERALD=0xFF06281F; EMERALD2=0xFF0B4A36; LINE=0xFF1E4A3A;
        } else {
            BG=0xFFF7F3E8; CARD=0xFFFFFFFF; CARD2=0xFFFBF7EC; TEXT=0xFF14231C; SUB=0xFF5E6B60;
            GOLD=0xFFA8841A; GOLD2=0xFFC9A227; EMERALD=0xFF06281F; EMERALD2=0xFF0B4A36; LINE=0xFFE3D9BE;
        }
        RED=0xFFD64545; GREEN=0xFF2E9E6B; // ثابتة في الوضعين
    }

    /**
     * CAT_EMOJI lines up with CATS by index, with nine entries each, and curCat starts as CATS[0].
     */
    static final String[] CATS={"الكل","إلكترونيات","أزياء","ساعات وإكسسوار","الجمال","المنزل","رياضة","أطفال","بقالة فاخرة"};
    static final String[] CAT_EMOJI={"👑","📱","👗","⌚","💄","🏠","🏋️","🧸","🍯"};
    static final String[] STATUSES={"تم الاستلام","جاري التجهيز","تم الشحن","في الطريق إليك","تم التوصيل"};
    // أزواج ألوان التدرّج
    static final int[][] GRADS={{0xFF0B4A36,0xFFC9A227},{0xFF1A2A6C,0xFFB21F1F},{0xFF41295A,0xFF2F0743},
            {0xFF8E2DE2,0xFF4A00E0},{0xFF0F2027,0xFF2C5364},{0xFF7F1D1D,0xFFC9A227},{0xFF134E5E,0xFF71B280},
            {0xFF3A1C71,0xFFD76D77}};

    final ArrayList<P> products=new ArrayList<>();
    /**
     * Insertion-ordered, so entries stay in the order their keys were first added, and putting an
     * existing key again keeps its place.
     */
    final LinkedHashMap<String,Integer> cart=new LinkedHashMap<>();
    final HashSet<Integer> favs=new HashSet<>();
    final ArrayList<JSONObject> orders=new ArrayList<>();
    final ArrayList<String> notifs=new ArrayList<>();

    String coupon=""; int points=0, wallet=0;
    String userName="ضيف المتجر", userPhone="", userAddr="", userCity="القاهرة";
    boolean notifOn=true, admin=false;
    String curCat="الكل", sortMode="الأحدث", searchQ="";
    boolean onlyOffers=false, onlyStock=false; int maxPrice=0; // فلاتر البحث المتقدم
    String screen="home";
    String pinHash="", pinSalt=""; // قفل PIN للأدمن
    String giftMsg=""; boolean giftWrap=false; // خيارات الهدية للطلب القادم
    final HashSet<String> usedCoupons=new HashSet<>(); // كوبونات استُعملت
    final ArrayList<JSONObject> customCoupons=new ArrayList<>(); // كوبونات مخصصة
    final ArrayList<Integer> recent=new ArrayList<>(); // آخر المُشاهَد
    /**
     * Drops a repeated id while keeping the order in which ids were added.
     */
    final LinkedHashSet<Integer> compareSet=new LinkedHashSet<>(); // قائمة المقارنة
    final ArrayList<JSONObject> addresses=new ArrayList<>(); // دفتر عناوين
    final ArrayList<JSONObject> myReviews=new ArrayList<>(); // تقييماتي
    final HashMap<Integer,Integer> priceWatch=new HashMap<>(); // مراقبة الأسعار: id->سعر
    long flashEnd=0, lastCartTs=0, abandonedTs=0; // عروض فلاش عدّاد + سلة متروكة
    float fontScale=1f; // إعداد إمكانية الوصول (حجم الخط)
    int pendingImgPid=-1; // لإرفاق صورة على منتج
    String pendingExport=""; String pendingExportName="";
    FrameLayout content; LinearLayout navBar;
    SharedPreferences sp;

    /**
     * Appends in call order without checking for a repeated id.
     */
    void addP(int id,String n,String c,String e,int p,int o,double r,int rv,int s,int h,String d,String v){
        products.add(new P(id,n,c,e,p,o,r,rv,s,h,d,v)); }


    /*
     * Keeps an Activity's catalogue as an in-memory list of P entries and refills it from fixed
     * literals. seed empties the list and then calls addP sixty-six times with ids 1 to 66 in
     * ascending order. Every call passes the same twelve-argument shape of strings, whole numbers and
     * one decimal, so all catalogue data lives in this one method and any change to an entry means
     * editing its call.
     */


    /**
     * Rebuilds the catalogue from scratch on every call. The calls run in id order 1 to 66, so
     * anything addP does that depends on call order sees the ids in that sequence.
     */
    void seed() {
        // Drops whatever earlier calls left in the list before the calls below run, so calling
        // seed twice does not keep the first run's contents.
        products.clear();
        // Argument order used by every call: integer id, name, category text, emoji, two integers
        // where the second is either larger than the first or 0, a decimal between 4.4 and 5.0 in
        // these calls, two more integers, a small integer from 0 to 7, a description, and a
        // '|'-separated option list.
        addP(1, "هاتف ألترا برو 256 جيجا", "إلكترونيات", "📱", 28999, 34999, 4.8, 1240, 14, 0, "شاشة أموليد 120 هرتز، كاميرا 200 ميجا، بطارية 5500 مللي أمبير وشحن سريع 100 واط.", "أسود|ذهبي|أخضر زمردي");
        addP(2, "سماعات لاسلكية بعزل ضوضاء", "إلكترونيات", "🎧", 3499, 4999, 4.7, 860, 42, 1, "عزل ضوضاء نشط، 36 ساعة تشغيل، مقاومة للماء وصوت نقي باس عميق.", "أسود|أبيض|ذهبي");
        addP(3, "ساعة ذكية رياضية برو", "إلكترونيات", "⌚", 5999, 7999, 4.6, 540, 28, 2, "قياس نبض وأكسجين ونوم، GPS مدمج، شاشة ساطعة وبطارية 14 يوم.", "أسود|فضي");
        // The only call whose sixth argument is 0 rather than a value above the fifth (here
        // 42999), so code reading that argument has to handle 0.
        addP(4, "لابتوب خفيف 14 بوصة", "إلكترونيات", "💻", 42999, 0, 4.9, 210, 7, 3, "معالج قوي، رام 16 جيجا، تخزين 512 SSD، وزن 1.2 كجم فقط.", "فضي|رمادي");
        addP(5, "تابلت للرسم والدراسة", "إلكترونيات", "🖊️", 12999, 15999, 4.7, 330, 19, 4, "شاشة 11 بوصة بقلم حساس للضغط، مثالي للمحاضرات والرسم.", "رمادي|أزرق");
        addP(6, "مكبر صوت محمول فاخر", "إلكترونيات", "🔊", 2799, 3799, 4.5, 720, 55, 5, "صوت 360 درجة، 24 ساعة تشغيل، مقاومة للماء IPX7.", "أسود|أخضر");
        // A single option with no '|' separator; splitting this text on '|' would give a
        // one-element result, not an empty one.
        addP(7, "كاميرا مراقبة منزلية ذكية", "إلكترونيات", "📷", 1899, 2599, 4.4, 410, 63, 6, "رؤية ليلية، تنبيه حركة على الموبايل، دوران 360 درجة.", "أبيض");
        // Its eighth argument, 2100, and its ninth, 180, are the largest values those positions
        // take in any call.
        addP(8, "شاحن سريع 65 واط", "إلكترونيات", "🔌", 649, 899, 4.6, 2100, 180, 7, "شحن 3 أجهزة معًا بتقنية GaN الآمنة على البطارية.", "أسود|أبيض");
        // The tenth argument follows (id - 1) mod 8: id 9 gives 8 mod 8 = 0, restarting the 0-to-7
        // cycle that ran over ids 1 to 8.
        addP(9, "باور بانك 20000 مللي", "إلكترونيات", "🔋", 1199, 1699, 4.5, 1500, 120, 0, "شحن سريع 22.5 واط وشاشة رقمية لنسبة البطارية.", "أسود|أزرق");
        addP(10, "لوحة مفاتيح ميكانيكية RGB", "إلكترونيات", "⌨️", 2299, 3199, 4.7, 390, 34, 1, "مفاتيح سريعة الاستجابة وإضاءة ملونة قابلة للتخصيص.", "أسود|أبيض");
        // The option list here holds sizes rather than the text options of earlier calls, so the
        // last argument is free text, not values of one fixed kind.
        addP(11, "جاكيت جلد طبيعي فاخر", "أزياء", "🧥", 4999, 6999, 4.8, 180, 12, 2, "جلد طبيعي 100% ببطانة دافئة وتفصيل إيطالي أنيق.", "M|L|XL|XXL");
        addP(12, "عباية مطرزة بالذهبي", "أزياء", "👗", 2899, 3999, 4.9, 260, 20, 3, "قماش انسيابي فاخر وتطريز يدوي بخيوط ذهبية.", "S|M|L|XL");
        addP(13, "حذاء رياضي للجري", "أزياء", "👟", 3299, 4499, 4.6, 980, 47, 4, "نعل مرن خفيف يمتص الصدمات، مناسب للجري اليومي.", "41|42|43|44|45");
        addP(14, "شنطة يد جلد إيطالي", "أزياء", "👜", 6499, 8999, 4.9, 150, 9, 5, "جلد طبيعي، إكسسوارات مطلية بالذهب، جيوب منظمة.", "بني|أسود|عنابي");
        addP(15, "نظارة شمسية كلاسيك", "أزياء", "🕶️", 1499, 2199, 4.5, 430, 68, 6, "عدسات مستقطبة بحماية UV400 وإطار خفيف متين.", "أسود|ذهبي");
        addP(16, "قميص قطن مصري فاخر", "أزياء", "👔", 999, 1399, 4.7, 610, 90, 7, "قطن مصري طويل التيلة لا ينكمش، قصّة عصرية مريحة.", "M|L|XL|XXL");
        addP(17, "فستان سهرة أنيق", "أزياء", "✨", 5599, 7999, 4.8, 140, 11, 0, "تصميم راقٍ بقماش ساتان ولمعة خفيفة تناسب السهرات.", "S|M|L");
        // Reuses the emoji from id 3, so the fourth argument is not unique across calls; the emoji
        // of ids 1, 27, 28 and 39 also appear again later.
        addP(18, "ساعة يد كلاسيك ذهبية", "ساعات وإكسسوار", "⌚", 8999, 12999, 4.9, 220, 8, 1, "حركة يابانية، زجاج ياقوتي، مقاومة للماء 10 أمتار.", "ذهبي|فضي");
        addP(19, "سلسلة فضة عيار 925", "ساعات وإكسسوار", "📿", 1799, 2499, 4.7, 350, 38, 2, "فضة إسترليني أصلية مع شهادة ضمان وعلبة هدية.", "45 سم|50 سم|55 سم");
        // A seventh argument of 5.0 is the top of its range in these calls; id 61 is the only
        // other call that passes it.
        addP(20, "خاتم ذهبي مرصّع", "ساعات وإكسسوار", "💍", 12499, 15999, 5.0, 95, 5, 3, "ذهب عيار 18 مرصّع بأحجار لامعة، صناعة يدوية.", "16|17|18|19");
        addP(21, "محفظة جلد رجالية", "ساعات وإكسسوار", "👛", 899, 1299, 4.6, 770, 85, 4, "جلد طبيعي، حماية RFID، 8 جيوب للكروت.", "بني|أسود");
        addP(22, "عطر عود ملكي 100 مل", "الجمال", "🌿", 2499, 3499, 4.9, 880, 31, 5, "عود كمبودي فاخر مع عنبر ومسك، ثبات يدوم طوال اليوم.", "100 مل|50 مل");
        addP(23, "عطر ورد الطائف", "الجمال", "🌹", 1999, 2799, 4.8, 520, 26, 6, "ورد طائفي أصلي بلمسات زعفران وفانيليا دافئة.", "100 مل|50 مل");
        addP(24, "سيروم فيتامين C", "الجمال", "🍊", 749, 1099, 4.6, 1340, 74, 7, "تفتيح ونضارة في 4 أسابيع، مناسب لكل أنواع البشرة.", "30 مل");
        addP(25, "كريم مرطب بالهيالورونيك", "الجمال", "🧴", 549, 799, 4.5, 960, 110, 0, "ترطيب عميق 72 ساعة بدون إحساس دهني.", "50 مل|100 مل");
        addP(26, "مجموعة مكياج احترافية", "الجمال", "💄", 1899, 2699, 4.7, 640, 29, 1, "24 لون ظلال + أحمر شفاه ثابت + ماسكارا مكثفة.", "دافئة|باردة");
        addP(27, "زيت أرجان مغربي نقي", "الجمال", "🫒", 649, 949, 4.8, 1120, 58, 2, "للشعر والبشرة، عصرة أولى على البارد 100% طبيعي.", "100 مل");
        addP(28, "ماكينة قهوة إسبريسو", "المنزل", "☕", 8999, 11999, 4.8, 460, 16, 3, "ضغط 19 بار، مبخرة حليب، إسبريسو وكابتشينو كالكافيهات.", "أسود|فضي");
        addP(29, "طقم قدور جرانيت 10 قطع", "المنزل", "🍳", 4499, 6299, 4.7, 530, 22, 4, "طلاء مانع للالتصاق صحي، توزيع حرارة متساوٍ.", "رمادي|عنابي");
        addP(30, "مكنسة روبوت ذكية", "المنزل", "🤖", 11999, 15999, 4.6, 310, 13, 5, "خرائط ذكية، شفط قوي، تحكم من الموبايل وجدولة.", "أسود|أبيض");
        addP(31, "مصباح طاولة ذهبي", "المنزل", "🛋️", 1299, 1899, 4.5, 280, 44, 6, "إضاءة دافئة قابلة للتعتيم بتصميم فاخر.", "ذهبي|أسود");
        addP(32, "طقم مفروشات قطن 6 قطع", "المنزل", "🛏️", 2799, 3899, 4.8, 690, 36, 7, "قطن مصري ناعم، ملاية ولحاف وأكياس مخدات مطرزة.", "بيج|أخضر|وردي");
        addP(33, "خلاط احترافي 1500 واط", "المنزل", "🥤", 3299, 4499, 4.6, 840, 27, 0, "يطحن الثلج والمكسرات، إبريق زجاجي 2 لتر.", "أسود|أحمر");
        addP(34, "شمعة عطرية فاخرة", "المنزل", "🕯️", 449, 649, 4.7, 920, 95, 1, "شمع صويا طبيعي برائحة العود والعنبر، 45 ساعة احتراق.", "عود|فانيليا|ياسمين");
        addP(35, "كرسي استرخاء جلد", "المنزل", "🪑", 14999, 19999, 4.9, 120, 6, 2, "جلد طبيعي مع مسند قدم، راحة ملكية لغرفة المعيشة.", "بني|أسود");
        addP(36, "دمبل قابل للتعديل 24 كجم", "رياضة", "🏋️", 3999, 5499, 4.8, 470, 18, 3, "10 أوزان في دمبل واحد، تبديل سريع بيد واحدة.", "زوج|فردي");
        addP(37, "سجادة يوغا احترافية", "رياضة", "🧘", 899, 1299, 4.6, 780, 66, 4, "سمك 6 مم، مانعة للانزلاق، خفيفة مع حزام حمل.", "أخضر|بنفسجي|رمادي");
        addP(38, "دراجة ثابتة مغناطيسية", "رياضة", "🚴", 9999, 13999, 4.7, 240, 10, 5, "شاشة ذكية، 16 مستوى مقاومة، هادئة تمامًا.", "أسود");
        addP(39, "حقيبة رياضية مقاومة للماء", "رياضة", "🎒", 1199, 1699, 4.5, 560, 52, 6, "جيب منفصل للحذاء وخامة قوية تتحمل الاستخدام اليومي.", "أسود|أخضر");
        addP(40, "ساعة قياس نبض للرياضيين", "رياضة", "❤️", 4499, 5999, 4.6, 380, 24, 7, "تتبع تدريبات ونوم واستشفاء بدقة عالية.", "أسود|أبيض");
        addP(41, "لعبة بناء مكعبات 500 قطعة", "أطفال", "🧱", 1299, 1799, 4.8, 1050, 71, 0, "تنمي الذكاء والإبداع، خامة آمنة غير سامة.", "ملون");
        addP(42, "دمية تعليمية ناطقة", "أطفال", "🧸", 899, 1249, 4.6, 620, 48, 1, "تعلم الحروف والأرقام والأغاني بالعربية والإنجليزية.", "وردي|أزرق");
        addP(43, "سيارة تحكم عن بعد سريعة", "أطفال", "🏎️", 1499, 2099, 4.7, 540, 39, 2, "سرعة 40 كم/ساعة، بطارية قابلة للشحن، دفع رباعي.", "أحمر|أزرق");
        addP(44, "حقيبة مدرسية بعجلات", "أطفال", "🎒", 1099, 1549, 4.5, 730, 57, 3, "خامة متينة، عجلات ناعمة، جيوب كثيرة منظمة.", "أزرق|وردي|أسود");
        addP(45, "طقم رسم وألوان 48 قطعة", "أطفال", "🎨", 649, 899, 4.7, 890, 83, 4, "ألوان خشبية ومائية وشمعية في علبة معدنية أنيقة.", "قياسي");
        addP(46, "عسل سدر يمني أصلي 500 جم", "بقالة فاخرة", "🍯", 1499, 1999, 4.9, 670, 33, 5, "عسل سدر نقي 100% من جبال اليمن، مختبر ومعتمد.", "500 جم|1 كجم");
        addP(47, "تمر سكري فاخر 1 كجم", "بقالة فاخرة", "🌴", 549, 749, 4.8, 1180, 88, 6, "تمر سكري القصيم بحبات كبيرة وحلاوة طبيعية.", "1 كجم|3 كجم");
        addP(48, "قهوة عربية مختصة 250 جم", "بقالة فاخرة", "☕", 399, 549, 4.7, 940, 76, 7, "بن أرابيكا محمص طازجًا بهيل وزعفران.", "250 جم|500 جم");
        addP(49, "مكسرات مشكلة ملكية 500 جم", "بقالة فاخرة", "🥜", 799, 1099, 4.8, 810, 64, 0, "كاجو وفستق ولوز وبندق محمص بملح البحر.", "500 جم|1 كجم");
        addP(50, "زيت زيتون بكر ممتاز 1 لتر", "بقالة فاخرة", "🫒", 649, 899, 4.9, 1020, 59, 1, "عصرة أولى على البارد، حموضة أقل من 0.3%.", "1 لتر|500 مل");
        addP(51, "شوكولاتة بلجيكية فاخرة", "بقالة فاخرة", "🍫", 899, 1249, 4.8, 760, 41, 2, "24 قطعة محشوة بالبندق والكراميل في علبة هدية.", "24 قطعة|48 قطعة");
        // From id 52 onward the third argument returns to categories already used above, so
        // entries that share a category are not contiguous in call order.
        addP(52, "هاتف اقتصادي بطارية عملاقة", "إلكترونيات", "📱", 8999, 10999, 4.4, 1680, 37, 3, "بطارية 7000 مللي، شاشة كبيرة، قيمة ممتازة مقابل السعر.", "أزرق|أسود");
        addP(53, "تلفزيون 55 بوصة 4K", "إلكترونيات", "📺", 24999, 31999, 4.7, 390, 9, 4, "QLED بألوان مبهرة، نظام ذكي، صوت سينمائي.", "55 بوصة|65 بوصة");
        addP(54, "بدلة رجالية إيطالية", "أزياء", "🤵", 8999, 12499, 4.9, 160, 7, 5, "صوف فاخر بقصّة عصرية، جاكيت وبنطلون وصديري.", "48|50|52|54");
        addP(55, "حذاء جلد كلاسيك", "أزياء", "👞", 2799, 3799, 4.7, 420, 30, 6, "جلد طبيعي بنعل مريح مناسب للعمل والمناسبات.", "41|42|43|44|45");
        addP(56, "بخور عود معطر فاخر", "الجمال", "🪵", 1199, 1699, 4.8, 590, 45, 7, "بخور عود طبيعي برائحة فخمة تدوم في المكان.", "50 جم|100 جم");
        addP(57, "جهاز تدليك مسدس عضلات", "رياضة", "💆", 2199, 2999, 4.6, 710, 35, 0, "6 رؤوس تدليك و30 سرعة لتخفيف آلام العضلات.", "أسود|رمادي");
        // Options may contain spaces; only '|' separates them, so this list has two options, each
        // made of two words.
        addP(58, "طاولة قهوة رخام طبيعي", "المنزل", "🪨", 7999, 10999, 4.8, 110, 5, 1, "سطح رخام طبيعي وقاعدة معدنية ذهبية فاخرة.", "أبيض ذهبي|أسود ذهبي");
        addP(59, "إبريق شاي مغربي تقليدي", "المنزل", "🫖", 999, 1399, 4.7, 340, 49, 2, "نحاس مطلي بالفضة بنقوش يدوية أصيلة.", "متوسط|كبير");
        addP(60, "لعبة شطرنج خشبية فاخرة", "أطفال", "♟️", 1599, 2199, 4.9, 290, 21, 3, "خشب طبيعي منحوت يدويًا مع صندوق تخزين.", "قياسي");
        addP(61, "زعفران إيراني أصلي 5 جم", "بقالة فاخرة", "🌸", 1299, 1799, 5.0, 480, 28, 4, "زعفران سرغول درجة أولى، لون وطعم لا يضاهى.", "5 جم|10 جم");
        addP(62, "سماعة ألعاب احترافية", "إلكترونيات", "🎮", 2899, 3999, 4.7, 650, 32, 5, "صوت محيطي 7.1 وميكروفون نقي للعب الجماعي.", "أسود");
        addP(63, "يد تحكم لاسلكية برو", "إلكترونيات", "🕹️", 3499, 4499, 4.8, 920, 40, 6, "اهتزاز واقعي وبطارية 40 ساعة، متوافقة مع الكل.", "أسود|أبيض");
        addP(64, "طقم عناية باللحية", "الجمال", "🧔", 799, 1149, 4.6, 530, 62, 7, "زيت وشامبو وفرشاة ومقص في علبة هدية أنيقة.", "قياسي");
        addP(65, "مروحة برجية صامتة", "المنزل", "🌬️", 3499, 4699, 4.5, 440, 23, 0, "هواء قوي بهدوء تام مع ريموت ومؤقت.", "أبيض|أسود");
        // Final call, id 66; its tenth argument is 65 mod 8 = 1, which keeps the cycle intact to
        // the end.
        addP(66, "خيمة رحلات 4 أشخاص", "رياضة", "⛺", 4499, 6199, 4.7, 270, 15, 1, "تركيب في 5 دقائق، مقاومة للمطر والرياح.", "أخضر|بيج");
    }


    /*
     * Runs a single-activity shop whose whole interface is built in code, with all state (catalog,
     * cart, favourites, orders, coupons, profile and preferences) held in fields and saved as one JSON
     * string in SharedPreferences. onCreate opens the preferences, calls load, sets the palette,
     * builds a root with a content frame and a bottom tab bar, runs the price-drop and abandoned-cart
     * checks, then opens the home screen. Navigation goes through show, which swaps the content frame
     * and redraws the tab bar. The small view helpers all read the palette fields and fontScale, so
     * those must be set before any view is built.
     */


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


    /*
     * Builds the product-browsing views of a store activity and holds the shopper's cart, favourites
     * and comparison set in memory. Each product is a P record; productVisual stacks a background, a
     * glyph, an optional image and badges; productCard wraps that visual with text, price and an
     * action row; addGrid lays cards out two per row. Card actions change the shared cart, favs and
     * compareSet, and the methods shown here then call save and redraw through drawNav or show.
     */


    /** فيجوال المنتج: تدرّج + ميش هندسي شفاف + رمز + صورة + خصم / نفدت الكمية. */
    View productVisual(P p, int fillDp, int glyphSize) {
        FrameLayout fl = new FrameLayout(this);
        // Math.abs folds negative hues into range, e.g. hue -11 gives 11 % 8 = 3.
        int gi = Math.abs(p.hue) % GRADS.length;
        fl.setBackground(grad(GRADS[gi][0], GRADS[gi][1], 16));
        // ميش هندسي شفاف في الخلفية
        TextView mesh = tv("◯  ◯\n   ◯", glyphSize/2, 0x33FFFFFF, false);
        mesh.setGravity(Gravity.CENTER); fl.addView(mesh, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // الرمز
        TextView glyph = tv(p.emoji, glyphSize, 0xFFFFFFFF, false);
        glyph.setGravity(Gravity.CENTER); glyph.setContentDescription(p.name);
        fl.addView(glyph, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The image is added after the glyph so it covers it; if loading throws, the exception is
        // dropped and the glyph stays visible.
        if (p.img != null && !p.img.isEmpty()){
            try{
                ImageView iv = new ImageView(this);
                iv.setImageURI(Uri.parse(p.img)); iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setContentDescription("صورة " + p.name);
                fl.addView(iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }catch(Exception e){ /* لو الصورة اتمسحت اكتفي بالرمز */ }
        }
        // شارة الخصم
        if (p.discount() > 0) {
            TextView badge = tv("خصم " + p.discount() + "%", 11, 0xFFFFFFFF, true);
            badge.setBackground(bg(RED, 10)); pad(badge, 8, 3, 8, 3);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP | Gravity.START; lp.setMargins(dp(8),dp(8),0,0);
            fl.addView(badge, lp);
        }
        // شارة نفدت الكمية أو مخزون منخفض
        if (p.stock <= 0) {
            // A stock of zero or below gets a centred sold-out badge, and the low-stock badge
            // below is then skipped.
            TextView out = tv("نفدت الكمية", 12, 0xFFFFFFFF, true);
            out.setBackground(bg(0xCC000000, 10)); pad(out, 10, 4, 10, 4);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; lp.bottomMargin = dp(8);
            fl.addView(out, lp);
        } else if (p.stock <= 10) {
            // Only stock from 1 to 10 shows the remaining count, at the bottom start corner.
            TextView low = tv("باقي " + p.stock + " بس!", 11, 0xFF1A1405, true);
            low.setBackground(bg(GOLD2, 10)); pad(low, 8, 3, 8, 3);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM | Gravity.START; lp.setMargins(dp(8),0,0,dp(8));
            fl.addView(low, lp);
        }
        // Full width and a fixed height of fillDp, so every card in a row has a visual of the same
        // height.
        fl.setLayoutParams(lp(-1, dp(fillDp)));
        return fl;
    }

    /** بطاقة منتج في الشبكة — فيجوال كامل + صف إجراءات كامل (أضف/مفضلة/قارن). */
    View productCard(P p) {
        LinearLayout card = col(); card.setBackground(bgStroke(CARD, 20, 1, LINE));
        pad(card, 11, 11, 11, 13); card.setElevation(dp(3));
        card.addView(productVisual(p, 118, 52));
        TextView cat = tv(p.cat, 11, GOLD, true); cat.setLayoutParams(lpM(8)); card.addView(cat);
        TextView name = tv(p.name, 15, TEXT, true); name.setMaxLines(2); name.setEllipsize(TextUtils.TruncateAt.END); name.setMinHeight(dp(40));
        card.addView(name);
        card.addView(tv("⭐ " + p.rating + "  (" + p.reviews + " تقييم)", 12, SUB, false));
        LinearLayout price = row(); price.setLayoutParams(lpM(4));
        price.addView(tv(money(p.price), 17, GOLD, true));
        if (p.old > p.price) { TextView old = tv("  " + money(p.old), 12, SUB, false); old.setPaintFlags(old.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG); price.addView(old); }
        card.addView(price);
        // صف الإجراءات الكامل — أضف للسلة + مفضلة + قارن
        LinearLayout acts = row(); acts.setLayoutParams(lpM(8));
        // With no stock the button stays in the row but is disabled and relabelled, so it cannot
        // add anything.
        Button add = goldBtn(p.stock > 0 ? "أضف للسلة 🛒" : "غير متاح");
        add.setTextSize(13); add.setEnabled(p.stock > 0);
        // A card add always uses the first variant and a quantity of 1; drawNav runs afterwards.
        add.setOnClickListener(v -> { addToCart(p, firstVariant(p), 1); toast("اتضاف «" + p.name + "» للسلة ✅"); drawNav(); });
        // Zero width with weight 1 lets the button take all space left over by the two icons.
        acts.addView(add, lp(0, -2)); ((LinearLayout.LayoutParams) add.getLayoutParams()).weight = 1;
        // The heart and the compare icon show the state at the time the card is built.
        TextView fav = tv(favs.contains(p.id) ? "❤️" : "🤍", 19, TEXT, false); pad(fav, 8, 4, 2, 4);
        fav.setContentDescription("المفضلة " + p.name);
        fav.setOnClickListener(v -> toggleFav(p)); acts.addView(fav);
        TextView cmp = tv(compareSet.contains(p.id) ? "⚖️✓" : "⚖️", 16, TEXT, false); pad(cmp, 6, 4, 2, 4);
        cmp.setContentDescription("قارن " + p.name);
        cmp.setOnClickListener(v -> toggleCompare(p)); acts.addView(cmp);
        card.addView(acts);
        // A tap anywhere on the card outside the action views opens the product's detail.
        card.setContentDescription(p.name + " " + money(p.price)); card.setOnClickListener(v -> openProduct(p));
        return card;
    }

    /**
     * Takes the text before the first pipe, e.g. "S|M|L" gives "S", and a string with no pipe is
     * returned whole.
     */
    String firstVariant(P p) { return p.variants.split("\\|")[0]; }

    void toggleFav(P p) {
        if (favs.contains(p.id)) { favs.remove(p.id); toast("اتشال من المفضلة"); } else { favs.add(p.id); toast("اتضاف للمفضلة ❤️"); }
        // On the detail screen the store list is redrawn instead, and any other screen is redrawn
        // as it is so the heart shows its new state.
        save(); show(screen.equals("detail") ? "store" : screen);
    }

    /* ============ Helpers ============ */
    void addGrid(LinearLayout grid, List<P> items) {
        // An empty list shows a single message in place of any rows.
        if (items.isEmpty()) {
            TextView empty = tv("مفيش منتجات مطابقة 😔\nجرّب كلمة بحث أو فلتر تاني", 15, SUB, false);
            empty.setGravity(Gravity.CENTER); pad(empty, 10, 36, 10, 36); grid.addView(empty); return;
        }
        // Each pass builds one row from items i and i+1, e.g. five items give rows at i = 0, 2 and
        // 4.
        for (int i = 0; i < items.size(); i += 2) {
            LinearLayout line = row(); line.setGravity(Gravity.TOP);
            LinearLayout.LayoutParams lp = lp(-1, -2); lp.topMargin = dp(12); line.setLayoutParams(lp);
            View first = productCard(items.get(i));
            LinearLayout.LayoutParams p1 = lp(0, -2); p1.weight = 1; p1.setMarginEnd(dp(6));
            line.addView(first, p1);
            if (i + 1 < items.size()) {
                View second = productCard(items.get(i + 1));
                LinearLayout.LayoutParams p2 = lp(0, -2); p2.weight = 1; p2.setMarginStart(dp(6));
                line.addView(second, p2);
            } else {
                // An odd last card is paired with an empty weighted view so it keeps half the
                // width instead of stretching.
                View spacer = new View(this); LinearLayout.LayoutParams ps = lp(0,1); ps.weight=1; line.addView(spacer, ps);
            }
            grid.addView(line);
        }
    }

    void addToCart(P p, String variant, int qty) {
        String key = p.id + "|" + variant;
        // Quantities add up under the same id and variant key, e.g. "7|Red".
        int cur = cart.containsKey(key) ? cart.get(key) : 0;
        // The total is capped at the stock, or at 1 when stock is zero or below; with stock 5, an
        // existing 4 plus 3 is stored as 5.
        cart.put(key, Math.min(cur + qty, Math.max(p.stock, 1)));
        lastCartTs = System.currentTimeMillis();
        // Save runs before the reminder is scheduled.
        save(); scheduleAbandonedReminder();
    }


    /*
     * Builds an Arabic storefront's scrolling home page and its filtered product list in code, with no
     * layout resources. Both read the shared products list of P entries; homeScreen also reads points,
     * wallet, recent and flashEnd to assemble the hero, offer carousel, category strip, optional
     * countdown, recently viewed, deals, loyalty card and top sellers. Taps set curCat where a
     * category is chosen and then call show with a screen key. filtered applies curCat, onlyOffers,
     * onlyStock, maxPrice and searchQ in turn, then orders what passes by sortMode.
     */

    View homeScreen(){
        LinearLayout pg = page(null,null);
        // Hero
        LinearLayout hero = col();
        hero.setBackground(grad(EMERALD,EMERALD2,22));
        pad(hero,18,18,18,18);
        LinearLayout top = row();
        LinearLayout hl = col();
        hl.addView(tv("👑 متجر سامر",28,GOLD2,true));
        hl.addView(tv("فخامة تليق بيك… جودة ملكية وأسعار بالجنيه",13,0xFFE8E2CE,false));
        // The weight is set after addView through the stored params; with width 0, hl takes all
        // the spare width and pushes the bell to the end.
        top.addView(hl,lp(0,-2)); ((LinearLayout.LayoutParams)hl.getLayoutParams()).weight=1;
        TextView bell = tv("🔔",20,Color.WHITE,false); pad(bell,8,6,8,6);
        bell.setBackground(bg(0x33FFFFFF,12));
        bell.setOnClickListener(v->show("notifs"));
        top.addView(bell); hero.addView(top);
        TextView search = tv("🔍  بتدور على إيه النهاردة؟",14,SUB,false);
        search.setBackground(bg(Color.WHITE,14)); pad(search,14,12,14,12);
        search.setLayoutParams(lpM(14));
        search.setOnClickListener(v->show("store"));
        hero.addView(search);
        LinearLayout chips = row(); chips.setLayoutParams(lpM(12));
        String[] cl = {"🚚 شحن سريع","💵 دفع عند الاستلام","↩️ إرجاع 14 يوم","🏆 نقاط ولاء"};
        for(String c:cl){ TextView t=tv(c,11,0xFF1A1405,true); t.setGravity(Gravity.CENTER);
            t.setBackground(bg(GOLD2,12)); pad(t,4,6,4,6);
            // Width 0 with weight 1 makes the four chips share the row equally.
            LinearLayout.LayoutParams lp2=lp(0,-2); lp2.weight=1; lp2.setMarginEnd(dp(6));
            chips.addView(t,lp2);} 
        hero.addView(chips);
        // ===== Branded trust strip =====
        TextView trust = tv("↩️ إرجاع 14 يومًا  •  💬 تأكيد الطلب واتساب  •  👑 مالك المتجر: سامر حداد", 11, 0xFFE8E2CE, true);
        trust.setGravity(Gravity.CENTER);
        trust.setLayoutParams(lpM(12));
        hero.addView(trust);
        hero.setElevation(dp(4));
        pg.addView(hero);

        // ===== Offers carousel =====
        pg.addView(sectionTitle("🔥 عروض ملكية","خصومات لحد 40% + كوبونات إضافية"));
        LinearLayout offr = row();
        String[][] offers={{"🎉 كوبون STAR10","خصم 10% على طلبك","مرة واحدة لكل عميل"},
            {"🌟 كوبون WELCOME15","خصم 15% لأول طلب فوق 1000 ج.م","أهلًا بيك في المتجر"},
            {"🚚 شحن مجاني","لأي طلب فوق 1500 ج.م","تلقائيًا عند الدفع"},
            {"🏆 نقاط الولاء","نقطة لكل 10 جنيهات","استبدلها خصم في طلبك الجاي"}};
        for(int i=0;i<offers.length;i++){
            // The modulo keeps the index in range if more offers than colour pairs are added.
            LinearLayout c=col(); int[] g=GRADS[i%GRADS.length];
            c.setBackground(grad(g[0],g[1],18)); pad(c,16,16,16,16);
            c.addView(tv(offers[i][0],18,Color.WHITE,true));
            c.addView(tv(offers[i][1],14,GOLD2,true));
            c.addView(tv(offers[i][2],12,0xFFE8E2CE,false));
            LinearLayout.LayoutParams lpOf=lp(dp(250),-2); lpOf.setMarginEnd(dp(10));
            c.setLayoutParams(lpOf);
            c.setOnClickListener(v->show("store"));
            offr.addView(c);
        }
        HorizontalScrollView offScroll=hscroll(offr); offScroll.setLayoutParams(lpM(10));
        pg.addView(offScroll);

        // ===== Categories grid =====
        pg.addView(sectionTitle("🗂️ تسوق حسب الفئة", products.size()+" منتج في "+(CATS.length-1)+" فئات"));
        LinearLayout cat = row();
        for(int i=1;i<CATS.length;i++){
            LinearLayout cc=col(); cc.setGravity(Gravity.CENTER);
            cc.setBackground(bgStroke(CARD,16,1,LINE)); pad(cc,14,12,14,12);
            TextView e=tv(CAT_EMOJI[i],28,TEXT,false); e.setGravity(Gravity.CENTER); cc.addView(e);
            TextView nm=tv(CATS[i],12,TEXT,true); nm.setGravity(Gravity.CENTER); cc.addView(nm);
            // Counts by scanning every product for each category, so the cost grows with
            // categories times products.
            int cnt=0; for(P pr:products) if(pr.cat.equals(CATS[i])) cnt++;
            TextView cn=tv(cnt+" منتج",11,SUB,false); cn.setGravity(Gravity.CENTER); cc.addView(cn);
            LinearLayout.LayoutParams lpc=lp(dp(104),-2); lpc.setMarginEnd(dp(10));
            cc.setLayoutParams(lpc);
            // Copied into a final local so the lambda captures this category and not the loop
            // index.
            final String fc=CATS[i];
            cc.setOnClickListener(v->{curCat=fc;show("store");});
            cat.addView(cc);
        }
        HorizontalScrollView catScroll=hscroll(cat); catScroll.setLayoutParams(lpM(10));
        pg.addView(catScroll);

        // ===== Flash countdown =====
        if(flashEnd>System.currentTimeMillis()){
            TextView cd=tv("",17,Color.WHITE,true); cd.setGravity(Gravity.CENTER);
            cd.setBackground(grad(0xFF7F1D1D,RED,16)); pad(cd,14,12,14,12);
            cd.setLayoutParams(lpM(16)); pg.addView(cd);
            // Posting through cd halts a countdown that a rebuild detached and keeps each update on the UI
            // thread. tick runs once right away, then reposts itself every second only while
            // screen is still "home", and stops for good once time runs out.
            // Ticks once a second while the home screen is shown
            Runnable tick=new Runnable(){@Override public void run(){
                long left=flashEnd-System.currentTimeMillis();
                if(left<=0){cd.setText("⚡ انتهى عرض الفلاش");return;}
                // With 3,723,000 ms left, hh = 1, mm = 123,000/60,000 = 2 and ss = 3,000/1,000 =
                // 3.
                long hh=left/3600000,mm=(left%3600000)/60000,ss=(left%60000)/1000;
                cd.setText("⚡ فلاش سيل! باقي "+hh+" ساعة و"+mm+" دقيقة و"+ss+" ثانية");
                cd.setContentDescription(cd.getText());
                if(screen.equals("home")) cd.postDelayed(this,1000);
            }};tick.run();
        }

        // ===== Recently viewed =====
        if(!recent.isEmpty()){
            pg.addView(sectionTitle("👀 شفتها مؤخرًا","كمّل من حيث وقفت"));
            ArrayList<P> rv=new ArrayList<>();
            // Stops after four resolved products; ids that byId cannot resolve are skipped and not
            // counted.
            for(Integer id:recent){P r=byId(id);if(r!=null)rv.add(r);if(rv.size()>=4)break;}
            addGrid(pg,rv);
        }

        // ===== Flash deals (big discounts) =====
        List<P> deals=new ArrayList<>();
        // Only products at 25% off or more qualify.
        for(P el:products) if(el.discount()>=25) deals.add(el);
        // Sorted by largest discount first, then cut to a view of the first six.
        deals.sort((z,x)->x.discount()-z.discount());
        List<P> dealsShow = deals.size()>6?deals.subList(0,6):deals;
        pg.addView(sectionTitle("⚡ صفقات اليوم","أعلى الخصومات دلوقتي — الكمية محدودة"));
        addGrid(pg,dealsShow);

        // ===== Loyalty mini card =====
        LinearLayout loy=col(); loy.setBackground(grad(0xFF3A2A05,GOLD,18)); pad(loy,16,14,16,14);
        loy.setLayoutParams(lpM(20));
        loy.addView(tv("🏆 نقاطك: "+points+" نقطة  •  محفظتك: "+money(wallet),16,Color.WHITE,true));
        loy.addView(tv("كل 100 نقطة = خصم 50 ج.م عند الدفع. اجمع أكتر مع كل طلب!",13,0xFFFFF3D6,false));
        loy.setOnClickListener(v->show("me"));
        pg.addView(loy);

        // ===== Top sellers =====
        List<P> tops=new ArrayList<>(products);
        // Sorting a copy by review count, highest first, leaves the order of products untouched.
        tops.sort((z,x)->x.reviews-z.reviews);
        pg.addView(sectionTitle("⭐ الأكثر مبيعًا","اختيارات عملائنا الأعلى تقييمًا"));
        // Math.min keeps subList valid when there are fewer than eight products.
        addGrid(pg,tops.subList(0,Math.min(8,tops.size())));

        Button all=goldBtn("شوف كل المنتجات 🛍️"); all.setLayoutParams(lpM(20));
        all.setOnClickListener(v->{curCat="الكل";show("store");});
        pg.addView(all);
        Button why=ghostBtn("ليه «متجر سامر» أحسن من المنصات التانية؟ 👑");
        why.setLayoutParams(lpM(10));
        why.setOnClickListener(v->show("why"));
        pg.addView(why);
        return scroll(pg);
    }
    View sectionTitle(String title,String sub){
        // When sub is null only the title and the 52 by 3 dp gold underline are added.
        LinearLayout b=col(); b.setLayoutParams(lpM(24));
        TextView t=tv(title,19,TEXT,true); t.setContentDescription(title); b.addView(t);
        if(sub!=null) b.addView(tv(sub,12,SUB,false));
        View line=new View(this); line.setBackground(grad(GOLD2,GOLD,2));
        LinearLayout.LayoutParams lp2=lp(dp(52),dp(3)); lp2.topMargin=dp(6); b.addView(line,lp2);
        return b;
    }

    // ========== Store (search + filters + grid) ==========
    List<P> filtered(){
        // The cheap field checks run first, so the text search runs only for products that pass
        // them.
        List<P> out=new ArrayList<>();
        for(P p:products){
            if(!curCat.equals("الكل") && !p.cat.equals(curCat)) continue;
            if(onlyOffers && p.discount()==0) continue;
            if(onlyStock && p.stock<=0) continue;
            if(maxPrice>0 && p.price>maxPrice) continue;
            // A blank or whitespace-only query skips the search, and every other filter still
            // applies.
            if(!searchQ.trim().isEmpty()){
                // Every word of the normalized query must appear in the normalized name, category or description
                String q=normalizeAr(searchQ);
                String hay=normalizeAr(p.name+" "+p.cat+" "+p.desc);
                boolean ok=true;
                // For "ساعة ذهب" both words must appear in hay. Leading whitespace yields an empty
                // first token, which the isEmpty check ignores.
                for(String word:q.split("\\s+")){
                    if(!word.isEmpty() && !hay.contains(word)){ok=false;break;}
                }
                if(!ok) continue;
            }
            out.add(p);
        }
        // An unrecognized sortMode falls to the default, newest first by descending id.
        switch(sortMode){
            case "السعر: من الأقل": out.sort((a,b)->a.price-b.price);break;
            case "السعر: من الأعلى": out.sort((a,b)->b.price-a.price);break;
            // Double.compare is used because rating is a double and cannot be subtracted into an
            // int result.
            case "الأعلى تقييمًا": out.sort((a,b)->Double.compare(b.rating,a.rating));break;
            case "أكبر خصم": out.sort((a,b)->b.discount()-a.discount());break;
            case "الأكثر مبيعًا": out.sort((a,b)->b.reviews-a.reviews);break;
            default: out.sort((a,b)->b.id-a.id);
        }
        return out;
    }


    /*
     * Builds the store's browsing and product-detail screens from state held in fields of the
     * activity. The store screen reads the search, category, sort, offer, stock and price fields, and
     * every control writes one of them and calls show("store") so the whole page is rebuilt from the
     * new state. The product page records the visit in the recent list and lays out price, variants,
     * quantity, cart, compare, price-watch, bundle, review and related sections. Handlers that change
     * favourites, comparison or watches call openProduct again with the current variant and quantity
     * so the page redraws without losing the shopper's choices.
     */


    // ==================== المتجر =====

    View storeScreen() {
        LinearLayout p = page("🛍️ المتجر",
                "ابحث، فلتر، ورتّب على مزاجك");
        final EditText search =
                input("🔍 ابحث عن منتج أو فئة…", searchQ);
        search.setLayoutParams(lpM(14));
        search.setSingleLine(true);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Both the keyboard search action and the button copy the text into searchQ; typing alone
        // does not, so the query only applies after one of them. Returning true marks the action
        // as handled.
        search.setOnEditorActionListener((v, a, e) -> {
            searchQ = search.getText().toString();
            show("store");
            return true;
        });
        p.addView(search);
        Button go = goldBtn("بحث 🔍");
        go.setLayoutParams(lpM(8));
        go.setOnClickListener(v -> {
            searchQ = search.getText().toString();
            show("store");
        });
        p.addView(go);

        LinearLayout cats = row();
        // CAT_EMOJI is indexed with the same i as CATS, so CATS must not have more entries than
        // CAT_EMOJI or this loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < CATS.length; i++) {
            final String c = CATS[i];
            TextView chip = chip(CAT_EMOJI[i] + " " + c,
                    curCat.equals(c));
            chip.setOnClickListener(v -> {
                curCat = c;
                show("store");
            });
            cats.addView(chip);
        }
        HorizontalScrollView catScroll = hscroll(cats);
        catScroll.setLayoutParams(lpM(12));
        p.addView(catScroll);

        p.addView(tv("الترتيب:", 13, SUB, true));
        LinearLayout sorts = row();
        String[] sortOpts = {
                "الأحدث", "الأكثر مبيعًا", "السعر: من الأقل",
                "السعر: من الأعلى", "الأعلى تقييمًا", "أكبر خصم"};
        for (String s : sortOpts) {
            TextView ch = chip(s, sortMode.equals(s));
            ch.setOnClickListener(v -> {
                sortMode = s;
                show("store");
            });
            sorts.addView(ch);
        }
        HorizontalScrollView sortScroll = hscroll(sorts);
        sortScroll.setLayoutParams(lpM(6));
        p.addView(sortScroll);

        LinearLayout filters = row();
        filters.setLayoutParams(lpM(10));
        TextView offC = chip("🏷️ العروض بس", onlyOffers);
        offC.setOnClickListener(v -> {
            onlyOffers = !onlyOffers;
            show("store");
        });
        filters.addView(offC);
        TextView stC = chip("✅ المتاح بس", onlyStock);
        stC.setOnClickListener(v -> {
            onlyStock = !onlyStock;
            show("store");
        });
        filters.addView(stC);
        String[] pLabels = {"أي سعر", "لحد 1000", "لحد 3000",
                "لحد 10000"};
        int[] pVals = {0, 1000, 3000, 10000};
        // pLabels and pVals are parallel arrays of four entries; each chip is shown selected when
        // maxPrice equals its value.
        for (int i = 0; i < 4; i++) {
            final int val = pVals[i];
            TextView ch = chip(pLabels[i], maxPrice == val);
            ch.setOnClickListener(v -> {
                maxPrice = val;
                show("store");
            });
            filters.addView(ch);
        }
        p.addView(hscroll(filters));

        List<P> filtered = filtered();
        // Built from the list that addGrid draws next, so the count always matches the cards
        // shown.
        TextView count = tv("لقينا " + filtered.size() + " منتج" +
                (curCat.equals("الكل") ? "" : " في «" + curCat + "»"),
                13, GOLD, true);
        count.setLayoutParams(lpM(14));
        p.addView(count);
        addGrid(p, filtered);
        return scroll(p);
    }

    // ==================== صفحة المنتج =====

    void openProduct(P p) {
        // Opens with the product's first variant and a quantity of 1; the three-argument form is
        // also used to redraw the page with choices kept.
        openProduct(p, firstVariant(p), 1);
    }

    void openProduct(P p, String variant, int qty) {
        // Integer.valueOf makes this remove the id by value; a plain int would call remove(int
        // index) instead. Removing first and inserting at 0 moves a revisited product to the front
        // with no duplicate.
        recent.remove(Integer.valueOf(p.id));
        recent.add(0, p.id);
        while (recent.size() > 12) recent.remove(recent.size() - 1);
        save();

        // One-element arrays let the lambdas below read and change the selected variant and
        // quantity, since captured locals must be effectively final; redraws pass the current
        // values back in.
        String[] varRef = {variant};
        int[] qRef = {qty};

        LinearLayout pg = page(null, null);

        LinearLayout top = row();
        Button back = ghostBtn("→ رجوع");
        back.setOnClickListener(v -> show("store"));
        top.addView(back);
        // Zero-width spacer with weight 1 takes up the free width of the row, pushing the heart
        // and share icons to the far end.
        View sp = new View(this);
        top.addView(sp, lp(0, 1));
        ((LinearLayout.LayoutParams) sp.getLayoutParams()).weight = 1;
        TextView favBtn = tv(favs.contains(p.id) ? "❤️" : "🤍",
                22, TEXT, false);
        pad(favBtn, 8, 4, 8, 4);
        // Toggling a favourite saves and then rebuilds the page so the heart icon reflects the new
        // state.
        favBtn.setOnClickListener(v -> {
            if (favs.contains(p.id)) favs.remove(p.id);
            else favs.add(p.id);
            save();
            openProduct(p, varRef[0], qRef[0]);
        });
        top.addView(favBtn);
        TextView shareBtn = tv("📤", 20, TEXT, false);
        pad(shareBtn, 8, 4, 8, 4);
        shareBtn.setOnClickListener(v -> shareProduct(p));
        top.addView(shareBtn);
        pg.addView(top);

        View hero = productVisual(p, 240, 110);
        hero.setLayoutParams(lpM(12));
        pg.addView(hero);

        // The code is 1000 plus the id, e.g. id 7 shows AH-1007.
        TextView sku = tv(p.cat + "  •  كود المنتج: AH-" + (1000 + p.id),
                12, GOLD, true);
        sku.setLayoutParams(lpM(14));
        pg.addView(sku);
        pg.addView(tv(p.name, 24, TEXT, true));
        pg.addView(tv("⭐ " + p.rating + " من 5  •  " +
                        p.reviews + " تقييم  •  " +
                        (p.stock > 0 ? "متاح (" + p.stock + " قطعة)"
                                : "نفدت الكمية"),
                13, SUB, false));

        LinearLayout priceRow = row();
        priceRow.setLayoutParams(lpM(8));
        priceRow.addView(tv(money(p.price), 26, GOLD, true));
        // The struck-through old price and the saving are shown only for a real discount, e.g. old
        // 1200 and price 900 show a saving of money(300).
        if (p.old > p.price) {
            TextView old = tv("  " + money(p.old), 15, SUB, false);
            old.setPaintFlags(old.getPaintFlags() |
                    Paint.STRIKE_THRU_TEXT_FLAG);
            priceRow.addView(old);
            priceRow.addView(tv("  وفّر " + money(p.old - p.price),
                    13, GREEN, true));
        }
        pg.addView(priceRow);
        pg.addView(tv("شامل الضريبة • الدفع عند الاستلام متاح",
                12, SUB, false));

        // Variants are stored as one string separated by '|', e.g. "S|M|L" gives three chips; the
        // selector is hidden only when there is a single variant equal to "قياسي".
        String[] vars = p.variants.split("\\|");
        if (vars.length > 1 || !vars[0].equals("قياسي")) {
            TextView vt = tv("اختر: " + varRef[0], 14, TEXT, true);
            vt.setLayoutParams(lpM(16));
            pg.addView(vt);
            LinearLayout vrow = row();
            // The click lambda names its parameter x because v is already the loop variable
            // holding the variant; a tap redraws the page with that variant and the current
            // quantity.
            for (String v : vars) {
                TextView ch = chip(v, v.equals(varRef[0]));
                ch.setOnClickListener(x ->
                        openProduct(p, v, qRef[0]));
                vrow.addView(ch);
            }
            HorizontalScrollView vs = hscroll(vrow);
            vs.setLayoutParams(lpM(8));
            pg.addView(vs);
        }

        LinearLayout qrow = row();
        qrow.setLayoutParams(lpM(16));
        qrow.addView(tv("الكمية:  ", 15, TEXT, true));
        Button minus = ghostBtn("−");
        Button plus = ghostBtn("+");
        TextView qv = tv("  " + qRef[0] + "  ", 17, TEXT, true);
        // Quantity changes update the label in place without rebuilding the page; the minimum is
        // 1.
        minus.setOnClickListener(v -> {
            if (qRef[0] > 1) {
                qRef[0]--;
                qv.setText("  " + qRef[0] + "  ");
            }
        });
        plus.setOnClickListener(v -> {
            // The cap is the stock, but never below 1, so an out-of-stock product still allows
            // quantity 1 (stock 0 gives max 1).
            if (qRef[0] < Math.max(p.stock, 1)) {
                qRef[0]++;
                qv.setText("  " + qRef[0] + "  ");
            }
        });
        qrow.addView(plus);
        qrow.addView(qv);
        qrow.addView(minus);
        pg.addView(qrow);

        Button add = goldBtn(p.stock > 0
                ? "أضف للسلة 🛒"
                : "نفدت الكمية — هنعلمك لما يرجع");
        add.setLayoutParams(lpM(16));
        // With no stock the button only records a notification and shows a toast, returning before
        // anything reaches the cart.
        add.setOnClickListener(v -> {
            if (p.stock <= 0) {
                pushNotif("🔔 هنعلمك أول ما «" + p.name +
                        "» يرجع للمخزون");
                toast("تمام، هنعلمك 🔔");
                return;
            }
            addToCart(p, varRef[0], qRef[0]);
            toast("اتضاف للسلة ✅");
            drawNav();
        });
        pg.addView(add);

        Button buyNow = ghostBtn("اشتري دلوقتي ⚡");
        buyNow.setLayoutParams(lpM(10));
        // Disabled when stock is 0 or less, which is why its handler adds to the cart without
        // checking stock.
        buyNow.setEnabled(p.stock > 0);
        buyNow.setOnClickListener(v -> {
            addToCart(p, varRef[0], qRef[0]);
            show("checkout");
        });
        pg.addView(buyNow);

        LinearLayout extra = row();
        extra.setLayoutParams(lpM(10));
        Button cmpBtn = ghostBtn(compareSet.contains(p.id)
                ? "⚖️ في المقارنة ✓" : "⚖️ قارن");
        cmpBtn.setTextSize(13);
        cmpBtn.setOnClickListener(v -> {
            toggleCompare(p);
            openProduct(p, varRef[0], qRef[0]);
        });
        // lp(0, -2) is zero width with WRAP_CONTENT height; with weight 1 on both this and the
        // watch button they split the row's width equally.
        extra.addView(cmpBtn, lp(0, -2));
        ((LinearLayout.LayoutParams) cmpBtn.getLayoutParams()).weight = 1;
        Button watchBtn = ghostBtn(priceWatch.containsKey(p.id)
                ? "🔔 بنراقب السعر ✓" : "🔔 نبّهني لو السعر نزل");
        watchBtn.setTextSize(13);
        LinearLayout.LayoutParams we = lp(0, -2);
        we.weight = 1;
        we.setMarginStart(dp(8));
        watchBtn.setOnClickListener(v -> {
            if (priceWatch.containsKey(p.id)) {
                priceWatch.remove(p.id);
                toast("اتلغى تنبيه السعر");
            } else {
                // Stores the current price as the reference, so a later price below it can be
                // compared against the value saved here.
                priceWatch.put(p.id, p.price);
                toast("هنبّهك هنا لو سعر «" + p.name +
                        "» نزل عن " + money(p.price) + " 🔔");
            }
            save();
            openProduct(p, varRef[0], qRef[0]);
        });
        extra.addView(watchBtn, we);
        Button qr = ghostBtn("▦ QR");
        qr.setTextSize(13);
        LinearLayout.LayoutParams qe = lp(-2, -2);
        qe.setMarginStart(dp(8));
        // The QR payload joins a fixed prefix, the product id and the price; the third argument is
        // the readable caption.
        qr.setOnClickListener(v ->
                showQr("QR المنتج",
                        "OASIS-STORE 555111 P" + p.id +
                                " " + p.price + "EGP",
                        p.name + " • " + money(p.price)));
        extra.addView(qr, qe);
        pg.addView(extra);

        LinearLayout guar = col();
        guar.setBackground(bgStroke(CARD, 16, 1, LINE));
        pad(guar, 14, 12, 14, 12);
        guar.setLayoutParams(lpM(18));
        guar.addView(tv(
                "🚚 توصيل 2-3 أيام • سريع في نفس اليوم داخل القاهرة",
                13, TEXT, false));
        guar.addView(tv(
                "↩️ إرجاع واستبدال خلال 14 يوم بدون أسئلة",
                13, TEXT, false));
        guar.addView(tv("🛡️ ضمان الجودة من «متجر الواحة»",
                13, TEXT, false));
        // Points are the price divided by 10 with integer division, e.g. 2599 gives 259.
        guar.addView(tv("🏆 هتكسب " + (p.price / 10) +
                " نقطة ولاء مع المنتج ده", 13, GOLD, true));
        pg.addView(guar);

        pg.addView(sectionTitle("📝 وصف المنتج", null));
        pg.addView(tv(p.desc, 15, TEXT, false));

        // Bundle candidates are other in-stock products of the same category, in catalogue order.
        List<P> bundle = new ArrayList<>();
        for (P x : products)
            if (x.cat.equals(p.cat) && x.id != p.id && x.stock > 0)
                bundle.add(x);
        // The section appears only with at least two candidates, and only the first two are used;
        // the total adds the three current prices.
        if (bundle.size() >= 2) {
            P m1 = bundle.get(0), m2 = bundle.get(1);
            pg.addView(sectionTitle("🧺 اشتري معًا",
                    "بيكملوا بعض من نفس الفئة"));
            LinearLayout bbox = col();
            bbox.setBackground(bgStroke(CARD, 16, 1, GOLD));
            pad(bbox, 14, 12, 14, 12);
            bbox.setLayoutParams(lpM(8));
            bbox.addView(tv(p.emoji + " " + p.name + "  +  " +
                    m1.emoji + " " + m1.name + "  +  " +
                    m2.emoji + " " + m2.name, 14, TEXT, true));
            bbox.addView(tv("المجموع: " +
                            money(p.price + m1.price + m2.price),
                    15, GOLD, true));
            Button add3 = goldBtn("أضف التلاتة للسلة 🛒");
            add3.setLayoutParams(lpM(8));
            add3.setEnabled(p.stock > 0);
            add3.setOnClickListener(new AddBundleListener(this, p, varRef, m1, m2));
            bbox.addView(add3);
            pg.addView(bbox);
        }

        pg.addView(sectionTitle("⭐ آراء العملاء",
                "آراء حقيقية من مشتريين على هذا الجهاز"));
        boolean hasReviews = false;
        // Only reviews whose pid matches this product are shown; a review without stars is
        // displayed as 5.
        for (JSONObject rv : myReviews) {
            if (rv.optInt("pid") == p.id) {
                LinearLayout rb = col();
                rb.setBackground(bgStroke(CARD, 14, 1, LINE));
                pad(rb, 12, 10, 12, 10);
                rb.setLayoutParams(lpM(8));
                rb.addView(tv("✅ مشتري موثّق • " +
                                starsStr(rv.optInt("stars", 5)),
                        13, GOLD, true));
                rb.addView(tv(rv.optString("text"),
                        14, TEXT, false));
                pg.addView(rb);
                hasReviews = true;
            }
        }
        if (!hasReviews) {
            pg.addView(tv("لسه مفيش آراء موثّقة للمنتج ده. " +
                            "اشتريه وكن أول من يقيّمه بصدق.",
                    13, SUB, false));
        }
        // The write-review button appears only when hasPurchased reports this id as bought.
        if (hasPurchased(p.id)) {
            Button rev = goldBtn("✍️ اكتب رأيك بعد الشراء");
            rev.setLayoutParams(lpM(10));
            rev.setOnClickListener(v -> writeReview(p));
            pg.addView(rev);
        }

        // Unlike the bundle, related products include out-of-stock items, and the grid shows at
        // most the first 4.
        List<P> rel = new ArrayList<>();
        for (P x : products)
            if (x.cat.equals(p.cat) && x.id != p.id) rel.add(x);
        if (!rel.isEmpty()) {
            pg.addView(sectionTitle("🔗 منتجات مشابهة",
                    "من نفس الفئة"));
            addGrid(pg, rel.subList(0, Math.min(4, rel.size())));
        }
        // Registers the built page under the "detail" key instead of going through show, since
        // this page needs the product and choices passed in.
        setScreen(scroll(pg), "detail");
    }

    void addBundle(P p, String[] varRef, P m1, P m2, View v) {
        // Each item goes in with quantity 1; the viewed product keeps the chosen variant
        // while the other two use their first variant.
        addToCart(p, varRef[0], 1);
        addToCart(m1, firstVariant(m1), 1);
        addToCart(m2, firstVariant(m2), 1);
        toast("اتضافوا للسلة ✅");
        drawNav();
    }


    /*
     * Builds the store's favourites and cart screens and works out cart prices from shared state. The
     * cart maps "id|variant" keys to quantities. Product prices come from the catalogue list, and a
     * coupon code is checked against a used set, a first-order rule, minimum subtotals and custom
     * coupon entries. Every cart control changes that state, calls save() and then show("cart"), so
     * the screen is rebuilt from the new values. The summary card adds up the subtotal, coupon
     * discount, shipping (free from 1500 after discount), the 49 gift-wrap charge and loyalty points.
     */


    // ───────── Share product ─────────
    void shareProduct(P p){
        Intent s=new Intent(Intent.ACTION_SEND); s.setType("text/plain");
        s.putExtra(Intent.EXTRA_TEXT,"👑 "+p.name+" من «متجر النجمة»\nالسعر: "+money(p.price)+(p.discount()>0?" (خصم "+p.discount()+"%)":"")+"\n⭐ "+p.rating+"\nرقم تحميل التطبيق: "+"555111");
        startActivity(Intent.createChooser(s,"شارك المنتج"));
    }

    View favScreen(){
        LinearLayout p=page("❤️ المفضلة","منتجاتك اللي عجبتك في مكان واحد");
        java.util.List<P> l=new java.util.ArrayList<>();
        // Favourites keep catalogue order, not the order they were liked.
        for(P x:products) if(favs.contains(x.id)) l.add(x);
        if(l.isEmpty()){
            TextView e=tv("لسه مفيش مفضلة 🤍\nدوس على القلب في أي منتج يعجبك",15,SUB,false); e.setGravity(Gravity.CENTER); pad(e,10,40,10,40); p.addView(e);
            Button go=goldBtn("تصفح المتجر 🛍️"); go.setOnClickListener(v->show("store")); p.addView(go);
        } else {
            // The share button's lambda captures the filtered list l built above.
            Button sh=goldBtn("📤 شارك قائمة أمنياتي"); sh.setLayoutParams(lpM(12)); sh.setOnClickListener(v->shareWishlist(l)); p.addView(sh);
            addGrid(p,l);
        }
        return scroll(p);
    }

    // ───────── كوبون ─────────
    int cartSubtotal(){
        // Each key's part before the first pipe is parsed as the product id, and entries whose
        // product is gone are skipped. For example {"3|Red"=2} with price 500 gives 1000. A key
        // not starting with an integer throws NumberFormatException.
        int s=0; for(Map.Entry<String,Integer> e:cart.entrySet()){ P pr=byId(Integer.parseInt(e.getKey().split("\\|")[0])); if(pr!=null) s+=pr.price*e.getValue(); } return s;
    }
    int couponDiscount(int sub){ return couponDiscountFor(coupon,sub); }
    /**
     * Rules are tried in order and integer division truncates, so STAR10 on 1234 gives 123. If a
     * built-in condition fails, the custom list is still searched; the first custom entry whose
     * min is met wins, with its pct clamped to 1..90.
     */
    int couponDiscountFor(String c,int sub){
        if(c==null||c.isEmpty()) return 0; if(usedCoupons.contains(c)) return 0; // الكوبون اتستُخدم
        if(c.equals("STAR10")) return sub*10/100;
        if(c.equals("WELCOME15") && sub>=1000 && orders.isEmpty()) return sub*15/100; // أول طلبك بس
        if(c.equals("GOLD20") && sub>=5000) return sub*20/100;
        for(JSONObject co:customCoupons) if(co.optString("code").equals(c) && sub>=co.optInt("min",0)) return sub*Math.max(1,Math.min(90,co.optInt("pct",0)))/100;
        return 0;
    }
    /**
     * Recognises a code whatever the cart state, so couponError can tell "unknown" apart from
     * "conditions not met".
     */
    boolean couponKnown(String c){ return c.equals("STAR10")||c.equals("WELCOME15")||c.equals("GOLD20") || customCoupons.stream().anyMatch(x->x.optString("code").equals(c)); }
    /**
     * Returns null when the code can be applied, and otherwise the first failing condition,
     * checked in the same order as couponDiscountFor.
     */
    String couponError(String c,int sub){
        if(!couponKnown(c)) return "الكوبون ده مش صحيح 😔";
        if(usedCoupons.contains(c)) return "الكوبون ده اتستخدم قبل كده — كل كوبون مرة واحدة بس 🎟️";
        if(c.equals("WELCOME15")&&!orders.isEmpty()) return "WELCOME15 لأول طلب بس 🌟";
        if(c.equals("WELCOME15")&&sub<1000) return "WELCOME15 محتاج طلب فوق 1000 ج.م";
        if(c.equals("GOLD20")&&sub<5000) return "GOLD20 محتاج طلب فوق 5000 ج.م";
        for(JSONObject co:customCoupons) if(co.optString("code").equals(c) && sub<co.optInt("min",0)) return "الكوبون محتاج طلب فوق "+money(co.optInt("min",0));
        return null;
    }

    // ═══════════════════ السلة ═══════════════════
    View cartScreen(){
        LinearLayout p=page("🛒 سلة التسوق",cartCount()+" قطعة في السلة");
        if(cart.isEmpty()){
            TextView e=tv("سلتك فاضية 🛒\nيلا املاها بحاجات حلوة!",16,SUB,false); e.setGravity(Gravity.CENTER); pad(e,10,40,10,40); p.addView(e);
            Button go=goldBtn("ابدأ التسوق 🛍️"); go.setOnClickListener(v->show("store")); p.addView(go); return scroll(p);
        }
        // A copy of the keys is walked, so later changes to the map do not touch the list being
        // looped over.
        for(String key:new ArrayList<>(cart.keySet())){
            // The limit of 2 keeps any further pipes inside the variant text.
            String[] kp=key.split("\\|",2); P pr=byId(Integer.parseInt(kp[0])); if(pr==null) continue;
            String var=kp.length>1?kp[1]:""; int qty=cart.get(key);
            LinearLayout card=col(); card.setBackground(bgStroke(CARD,16,1,LINE)); pad(card,12,12,12,12);
            card.setLayoutParams(lpM(10));
            LinearLayout top=row();
            View img=productVisual(pr,64,30); LinearLayout.LayoutParams ip=lp(dp(64),dp(64)); ip.setMarginEnd(dp(10)); top.addView(img,ip);
            LinearLayout infoC=col(); infoC.addView(tv(pr.name,15,TEXT,true));
            infoC.addView(tv(var+"  •  "+money(pr.price),12,SUB,false));
            infoC.addView(tv("الإجمالي: "+money(pr.price*qty),14,GOLD,true));
            top.addView(infoC,lp(0,-2)); ((LinearLayout.LayoutParams)infoC.getLayoutParams()).weight=1;
            card.addView(top);
            LinearLayout bot=row(); bot.setLayoutParams(lpM(10));
            Button plus=ghostBtn("+"), minus=ghostBtn("−"); TextView qv=tv("  "+qty+"  ",16,TEXT,true);
            // qty is captured when the screen is built; rebuilding after save refreshes it. The
            // cap is stock but never below 1, so stock 0 still allows a quantity of 1.
            plus.setOnClickListener(v->{ cart.put(key,Math.min(qty+1,Math.max(pr.stock,1))); save(); show("cart"); });
            // At quantity 1 the minus button removes the line instead of storing 0.
            minus.setOnClickListener(v->{ if(qty<=1) cart.remove(key); else cart.put(key,qty-1); save(); show("cart"); });
            bot.addView(plus); bot.addView(qv); bot.addView(minus);
            View sp=new View(this); bot.addView(sp,lp(0,1)); ((LinearLayout.LayoutParams)sp.getLayoutParams()).weight=1;
            Button rm=btn("🗑️ شيل",dark?0xFF3A1414:0xFFFBE3E3,dark?0xFFFF9A9A:RED); rm.setTextSize(13);
            rm.setOnClickListener(v->{ cart.remove(key); save(); toast("اتشال من السلة"); show("cart"); });
            bot.addView(rm);
            card.addView(bot);
            card.setOnClickListener(v->openProduct(pr));
            p.addView(card);
        }
        // كوبونات (الثلاثة ظاهرين + مكتوبين تفاصيلهم)
        LinearLayout cw=col(); cw.setBackground(bgStroke(CARD,16,1,GOLD)); pad(cw,14,12,14,12); cw.setLayoutParams(lpM(16));
        cw.addView(tv("🎟️ عندك كوبون خصم؟",15,TEXT,true));
        cw.addView(tv("STAR10 (10%) • WELCOME15 (15% أول طلب فوق 1000) • GOLD20 (20% فوق 5000) — كل كوبون مرة واحدة",12,SUB,false));
        EditText ci=input("اكتب الكوبون هنا",coupon); ci.setSingleLine(true); ci.setLayoutParams(lpM(8)); cw.addView(ci);
        Button appl=goldBtn("فعّل الكوبون"); appl.setLayoutParams(lpM(8));
        appl.setOnClickListener(v->{
            // Trimming and uppercasing with Locale.US makes " star10" match STAR10 the same way on
            // any device locale.
            String c=ci.getText().toString().trim().toUpperCase(Locale.US);
            String err=couponError(c,cartSubtotal());
            // Only the code is stored. The discount is recomputed on each summary, so if the cart
            // later drops below a minimum, the discount silently becomes 0.
            if(err==null){ coupon=c; save(); toast("الكوبون اتفعّل 🎉 (مرة واحدة)"); show("cart"); }
            else toast(err);
        });
        cw.addView(appl); p.addView(cw);

        // تغليف هدية فاخر
        LinearLayout gw=col(); gw.setBackground(bgStroke(CARD,16,1,LINE)); pad(gw,14,12,14,12); gw.setLayoutParams(lpM(12));
        TextView gt=tv((giftWrap?"✅ ":"○ ")+"🎁 تغليف هدية فاخر (+"+money(GIFT_FEE)+")",15,giftWrap?GOLD:TEXT,true);
        // Toggling rebuilds the cart so the message field appears or disappears.
        gt.setContentDescription("تغليف هدية"); gt.setOnClickListener(v->{ giftWrap=!giftWrap; save(); show("cart"); });
        gw.addView(gt);
        if(giftWrap){
            EditText gm=input("رسالة الهدية (اختياري)",giftMsg); gm.setLayoutParams(lpM(8));
            // The message is saved on every keystroke without a rebuild, so the field keeps focus
            // while typing.
            gm.addTextChangedListener(new TextWatcher(){public void beforeTextChanged(CharSequence s,int a,int b,int c){}public void onTextChanged(CharSequence s,int a,int b,int c){}public void afterTextChanged(Editable s){ giftMsg=s.toString(); save(); }});
            gw.addView(gm);
        }
        p.addView(gw);

        // ملخص الأسعار
        p.addView(summaryCard(60));
        Button checkout=goldBtn("إتمام الشراء ←"); checkout.setLayoutParams(lpM(16));
        checkout.setOnClickListener(v->show("checkout")); p.addView(checkout);
        Button cont=ghostBtn("كمّل تسوق"); cont.setLayoutParams(lpM(10)); cont.setOnClickListener(v->show("store")); p.addView(cont);
        return scroll(p);
    }

    View summaryCard(int ship){
        // ship is the fee to charge below the threshold. For example a 1600 subtotal with STAR10
        // gives disc 160 and afterD 1440, so the 60 fee applies and the hint asks for 60 more.
        int sub=cartSubtotal(); int disc=couponDiscount(sub); int afterD=sub-disc; int shp=afterD>=1500?0:ship;
        LinearLayout s=col(); s.setBackground(bgStroke(CARD,16,1,LINE)); pad(s,14,12,14,12); s.setLayoutParams(lpM(16));
        s.addView(sumRow("المجموع الفرعي",money(sub),TEXT));
        if(giftWrap) s.addView(sumRow("🎁 تغليف هدية",money(GIFT_FEE),TEXT));
        if(disc>0) s.addView(sumRow("خصم الكوبون "+coupon,"− "+money(disc),GREEN));
        s.addView(sumRow("التوصيل",shp==0?"مجاني 🎉":money(shp),shp==0?GREEN:TEXT));
        if(shp>0) s.addView(tv("أضف منتجات بـ "+money(1500-afterD)+" كمان والشحن يبقى مجاني!",12,GOLD,true));
        View line=new View(this); line.setBackgroundColor(LINE); LinearLayout.LayoutParams lpp=lp(-1,dp(1)); lpp.topMargin=dp(8); lpp.bottomMargin=dp(8); s.addView(line,lpp);
        // Gift wrap is added after the shipping check, so its 49 never counts toward free
        // shipping. Continuing the example with wrap: 1440+60+49 = 1549.
        int total = afterD+shp + (giftWrap?GIFT_FEE:0);
        s.addView(sumRow("الإجمالي",money(total),GOLD));
        // Points are afterD/10 truncated, excluding shipping and wrap; 1440 earns 144.
        s.addView(tv("هتكسب "+(afterD/10)+" نقطة ولاء مع الطلب ده 🏆",12,SUB,false));
        return s;
    }
    /**
     * The label gets weight 1 so it fills the row and pushes the value to the far end.
     */
    View sumRow(String a,String b,int c){ LinearLayout r=row(); TextView l=tv(a,14,TEXT,false); r.addView(l,lp(0,-2)); ((LinearLayout.LayoutParams)r.getChildAt(0).getLayoutParams()).weight=1; TextView v=tv(b,15,c,true); r.addView(v); return r; }


    /*
     * Builds the store's checkout screen and turns a confirmed cart into a stored order.
     * checkoutScreen lays out contact fields, an optional saved-address row, delivery and payment
     * pickers, a live summary, a gift-wrap toggle and a confirm button; each picker keeps its choice
     * in a one-element array that click handlers change before redrawing. On confirm, totals are
     * computed and the wallet or points are charged, then placeOrder builds a JSON order from the
     * cart, lowers stock, awards points, clears the cart state, saves and opens a result dialog. Both
     * methods read and write the activity fields: cart, coupon, wallet, points, gift wrap and user
     * details.
     */


    /* ══════════════════════════════════════════════════════════
     *  شاشة إتمام الشراء
     * ══════════════════════════════════════════════════════════ */
    View checkoutScreen(){
        LinearLayout col = page("💳 إتمام الشراء","خطوة واحدة ويوصلك طلبك");
        // With an empty cart only a message and a shop button are shown, so the form and the
        // confirm path below always work on a non-empty cart.
        if(cart.isEmpty()){
            col.addView(tv("السلة فاضية، ضيف منتجات الأول 🛒",15,SUB,false));
            Button shop=goldBtn("للمتجر"); shop.setLayoutParams(lpM(12));
            shop.setOnClickListener(v->show("store"));
            col.addView(shop);
            return scroll(col);
        }

        // بيانات التوصيل
        col.addView(sectionTitle("📍 بيانات التوصيل",null));
        // The field starts empty while the name is still the default guest name, so the
        // placeholder shows instead.
        EditText name = input("الاسم بالكامل", userName.equals("ضيف المتجر")?"":userName);
        name.setLayoutParams(lpM(8)); col.addView(name);
        EditText phone = input("رقم الموبايل (01xxxxxxxxx)", userPhone);
        phone.setInputType(InputType.TYPE_CLASS_PHONE); phone.setLayoutParams(lpM(8)); col.addView(phone);
        EditText city = input("المحافظة / المدينة", userCity);
        city.setLayoutParams(lpM(8)); col.addView(city);
        EditText addr = input("العنوان بالتفصيل (شارع، عمارة، شقة)", userAddr);
        addr.setLayoutParams(lpM(8)); col.addView(addr);

        // عناوين محفوظة (دفتر العناوين)
        if(!addresses.isEmpty()){
            col.addView(tv("📒 من دفتر عناوينك:",13,GOLD,true));
            LinearLayout arow = row();
            // Each chip captures its own address object and overwrites all four fields at once
            // when tapped.
            for(JSONObject ad : addresses){
                TextView tag = chip("📍 "+ad.optString("label","عنوان"),false);
                tag.setOnClickListener(new FillAddressListener(this, name, ad, phone, city, addr));
                arow.addView(tag);
            }
            HorizontalScrollView harow = hscroll(arow); harow.setLayoutParams(lpM(6));
            col.addView(harow);
        }

        // ملخص ديناميكي
        final LinearLayout summaryBox = col();
        // Holding lambdas in one-element arrays lets handlers call a refresher that is assigned
        // later, or call their own refresher.
        final Runnable[] refreshSum = new Runnable[1];

        // طريقة التوصيل
        col.addView(sectionTitle("🚚 طريقة التوصيل",null));
        // These defaults must match the first option's fee and label, because selection is found
        // by comparing labels.
        int[] delFee = {60};
        String[] delMethod = {"توصيل عادي (2-3 أيام)"};
        String[][] delivs = {
            {"توصيل عادي (2-3 أيام)","60"},
            {"توصيل سريع (نفس اليوم - القاهرة)","120"},
            {"استلام من المتجر","0"}
        };
        LinearLayout delivBox = col();
        final Runnable[] refreshDeliv = new Runnable[1];
        refreshDeliv[0] = () -> {
            delivBox.removeAllViews();
            for(String[] dv : delivs){
                int fee = Integer.parseInt(dv[1]);
                boolean sel = delMethod[0].equals(dv[0]);
                TextView dvv = tv((sel?"✅ ":"○ ")+dv[0]+"  •  "+(fee==0?"مجاني":money(fee)),14,sel?GOLD:TEXT,sel);
                dvv.setBackground(bgStroke(sel?CARD2:CARD,14,1,sel?GOLD:LINE));
                pad(dvv,14,12,14,12); dvv.setLayoutParams(lpM(8));
                dvv.setOnClickListener(v->{
                    // Stores the choice, redraws the delivery list to move the check mark, then
                    // updates the summary with the new fee.
                    delMethod[0]=dv[0]; delFee[0]=fee; refreshDeliv[0].run(); if(refreshSum[0]!=null) refreshSum[0].run();
                });
                delivBox.addView(dvv);
            }
        };
        refreshDeliv[0].run(); col.addView(delivBox);

        // طريقة الدفع
        col.addView(sectionTitle("💰 طريقة الدفع",null));
        String[] payMethod = {"الدفع عند الاستلام"};
        String[][] pays = {
            {"💵 الدفع عند الاستلام","ادفع كاش أو بالكارت عند الاستلام"},
            {"👛 محفظة المتجر","رصيدك الحالي: "+money(wallet)},
            {"🏆 نقاط الولاء","عندك "+points+" نقطة (كل 100 = 50 ج.م)"},
            {"💳 بطاقة بنكية أونلاين","قريبًا — تحتاج حساب بوابة دفع للمتجر"}
        };
        LinearLayout payBox = col();
        final Runnable[] refreshPay = new Runnable[1];
        refreshPay[0] = () -> {
            payBox.removeAllViews();
            for(String[] pm : pays){
                // Drops the two-character emoji and the space, so this key matches the plain
                // strings tested on confirm, such as the wallet and points labels.
                String key = pm[0].substring(2).trim();
                boolean sel = payMethod[0].equals(key);
                LinearLayout pb = col();
                pb.setBackground(bgStroke(sel?CARD2:CARD,14,1,sel?GOLD:LINE));
                pad(pb,14,10,14,10); pb.setLayoutParams(lpM(8));
                pb.addView(tv((sel?"✅ ":"○ ")+pm[0],15,sel?GOLD:TEXT,true));
                pb.addView(tv(pm[1],12,SUB,false));
                pb.setOnClickListener(v->{
                    // The card option only opens an explanation dialog and leaves the earlier
                    // payment choice selected.
                    if(key.startsWith("بطاقة")){
                        info("الدفع بالبطاقة أونلاين 💳",
                            "الخيار ده لسه مش مفعّل بصراحة: محتاج حساب بوابة دفع (زي Paymob أو فوري) "
                            + "باسم صاحب المتجر عشان الفلوس توصله بأمان.\n\n"
                            + "دلوقتي تقدر تدفع عند الاستلام كاش أو بالكارت مع المندوب، "
                            + "أو من محفظة المتجر ونقاط الولاء.");
                        return;
                    }
                    payMethod[0]=key; refreshPay[0].run(); if(refreshSum[0]!=null) refreshSum[0].run();
                });
                payBox.addView(pb);
            }
        };
        refreshPay[0].run(); col.addView(payBox);
        // The summary is rebuilt from the delivery fee alone, so it must run again after every
        // delivery change.
        refreshSum[0] = () -> { summaryBox.removeAllViews(); summaryBox.addView(summaryCard(delFee[0])); };
        refreshSum[0].run(); col.addView(summaryBox);

        // تغليف هدية
        TextView gw = tv((giftWrap?"✅ ":"○ ")+"🎁 تغليف هدية (+"+money(GIFT_FEE)+")"+(giftMsg.isEmpty()?"":" — «"+giftMsg+"»"),14,giftWrap?GOLD:TEXT,true);
        gw.setBackground(bgStroke(CARD,14,1,giftWrap?GOLD:LINE)); pad(gw,14,12,14,12); gw.setLayoutParams(lpM(10));
        // Toggling saves and redraws in place, so typed details and choices stay and the label, summary and border
        // colour show the new state.
        gw.setOnClickListener(v->{ giftWrap=!giftWrap; save(); gw.setText((giftWrap?"✅ ":"○ ")+gw.getText().toString().substring(2)); gw.setTextColor(giftWrap?GOLD:TEXT);
            gw.setBackground(bgStroke(CARD,14,1,giftWrap?GOLD:LINE)); refreshSum[0].run(); });
        col.addView(gw);

        // زر الإتمام
        Button confirm = goldBtn("تأكيد الطلب ثم إرساله واتساب 💬"); confirm.setLayoutParams(lpM(18));
        confirm.setOnClickListener(v->{
            String n=name.getText().toString().trim(), ph=phone.getText().toString().trim(),
                   a=addr.getText().toString().trim(), c=city.getText().toString().trim();
            // Only checks that the phone has at least ten characters; the other fields must not be empty.
            if(n.isEmpty()||ph.length()<10||a.isEmpty()||c.isEmpty()){
                toast("كمّل الاسم ورقم الموبايل والعنوان الأول 📍"); return;
            }
            int sub = cartSubtotal();
            int disc = couponDiscount(sub);
            // Free delivery uses the discounted subtotal: a subtotal of 1600 with a 200 discount
            // gives 1400, so the selected fee still applies.
            int delF = (sub-disc)>=1500 ? 0 : delFee[0];   // شحن مجاني من 1500
            int wrapF = giftWrap ? GIFT_FEE : 0;
            int total = sub - disc + delF + wrapF;

            // دفع بالمحفظة / بالنقاط
            if(payMethod[0].equals("محفظة المتجر")){
                // An insufficient balance aborts before any state changes; otherwise the wallet is
                // charged before the order is built.
                if(wallet<total){ toast("رصيد المحفظة مش كفاية ("+money(wallet)+") 👛"); return; }
                wallet-=total;
            }
            if(payMethod[0].equals("نقاط الولاء")){
                // A total of 300 needs 600 points, because each point covers half a money unit.
                int pNeed=total*2; // الـ100 نقطة = 50 ج.م → ضعف
                if(points<pNeed){ toast("نقاطك مش كفاية: محتاج "+pNeed+" نقطة 🏆"); return; }
                points-=pNeed;
            }
            // Entered details are kept so the next checkout starts prefilled with them.
            userName=n; userPhone=ph; userAddr=a; userCity=c;
            placeOrder(n,ph,c,a,delMethod[0],payMethod[0],sub,disc,delF,total);
        });
        col.addView(confirm);
        col.addView(tv("بالضغط على تأكيد الطلب أنت موافق على شروط المتجر. الإرجاع خلال 14 يوم.",11,SUB,false));
        return scroll(col);
    }

    void fillAddress(EditText name, JSONObject ad, EditText phone, EditText city, EditText addr, View v){
        name.setText(ad.optString("name")); phone.setText(ad.optString("phone"));
        city.setText(ad.optString("city")); addr.setText(ad.optString("addr"));
        toast("اتملا العنوان من الدفتر 📒");
    }

    void placeOrder(String n,String ph,String c,String a,String deliv,String pay,int sub,int disc,int delF,int total){
        try{
            JSONObject o = new JSONObject();
            // With 3 earlier orders the id is AH- followed by a number from 10021 to 10027,
            // because the random part adds 0 to 6, less than the step of 7.
            String id = "AH-"+(orders.size()*7+10000+(int)(Math.random()*7));
            o.put("id",id);
            o.put("date",new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.US).format(new Date()));
            o.put("name",n); o.put("phone",ph); o.put("city",c); o.put("addr",a);
            o.put("delivery",deliv); o.put("pay",pay); o.put("status",0);
            o.put("sub",sub); o.put("disc",disc); o.put("delFee",delF); o.put("total",total);
            o.put("coupon",coupon); o.put("giftWrap",giftWrap); o.put("giftMsg",giftMsg);
            // A coupon that gave no discount is not marked as used.
            if(!coupon.isEmpty() && disc>0) usedCoupons.add(coupon);
            JSONArray items = new JSONArray();
            for(Map.Entry<String,Integer> e : cart.entrySet()){
                // The limit of 2 keeps any later '|' inside the variant; a key with no '|' gets an
                // empty variant.
                String[] p=e.getKey().split("\\|",2);
                P prod=byId(Integer.parseInt(p[0]));
                // Cart lines whose product id no longer resolves are skipped, so they neither
                // appear in the order nor change stock.
                if(prod==null) continue;
                JSONObject it=new JSONObject();
                it.put("pid",prod.id); it.put("name",prod.name); it.put("emoji",prod.emoji);
                it.put("variant",p.length>1?p[1]:""); it.put("qty",e.getValue()); it.put("price",prod.price);
                items.put(it);
                prod.stock=Math.max(0,prod.stock-e.getValue());
                // Warns whenever the stock left after this order is 10 or fewer, including when it
                // has been clamped to zero.
                if(prod.stock<=10) pushNotif("⚠️ مخزون منخفض: «"+prod.name+"» باقي "+prod.stock+" قطعة");
            }
            o.put("items",items);
            orders.add(0,o);
            // Integer division drops the remainder: a discounted subtotal of 1234 earns 123
            // points.
            int earnedPts = (sub-disc)/10;     // كل 10 جنيه = نقطة
            points += earnedPts;
            // Clearing all cart state before save() stores the finished order and the empty cart
            // together.
            cart.clear(); coupon=""; giftWrap=false; giftMsg=""; lastCartTs=0;
            cancelAbandonedReminder(); // الطلب تم → مفيش تذكير سلة
            save();
            pushNotif("👑 طلبك "+id+" اتأكد! الإجمالي "+money(total)+" وكسبت "+earnedPts+" نقطة 🏆");
            // The dialog can't be dismissed, so the user must pick sending, sharing or tracking
            // the order.
            new AlertDialog.Builder(this)
                .setTitle("🎉 تم استلام طلبك!")
                .setMessage("رقم الطلب: "+id+"\nالإجمالي: "+money(total)+"\nالدفع: "+pay+"\nالتوصيل: "+deliv+"\nكسبت "+earnedPts+" نقطة ولاء 🏆\n\nأكّد طلبك عبر واتساب عشان يوصل لصاحب المتجر فورًا.")
                .setPositiveButton("أكّد الطلب عبر واتساب 💬",(d,w)->sendOrderWhatsApp(o))
                .setNeutralButton("شارك الفاتورة 🧾",(d,w)->shareInvoice(o))
                .setNegativeButton("تابع طلبك 📦",(d,w)->show("orders"))
                .setCancelable(false).show();
            // Redraws the navigation after the cart is emptied so anything drawn from the cart
            // refreshes.
            drawNav();
        }catch(Exception ex){ toast("حصلت مشكلة، جرّب تاني"); }
    }


    /*
     * Builds two screens of a store activity in code as plain Android views. The first is an order
     * list with status tracking and actions for each order; the second is an account page with a
     * summary card, counters and a menu of navigation rows. Both read in-memory state held in the
     * fields (orders, favorites, points, wallet, user details, compare set, addresses) and return
     * their page wrapped by scroll. Cancelling an order edits that state, calls save and then
     * show("orders") to rebuild the list. Every move between screens goes through show with a string
     * key.
     */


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
        b.addView(menuRow("🎟️", "كوبوناتي", "كل كوبون مرة واحدة — STAR10 • WELCOME15 • GOLD20", () -> info("كوبونات الخصم 🎟️", "• STAR10: خصم 10% على أي طلب\n• WELCOME15: خصم 15% لأول طلب فوق 1000 ج.م\n• GOLD20: خصم 20% للطلبات فوق 5000 ج.م\n\nاكتب الكوبون في السلة قبل الدفع.")));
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


    /*
     * Activity code for the store's wallet notice, notification history and settings screen, all
     * working on shared user state kept in instance fields. pushNotif adds a message to the in-memory
     * history, persists it with save(), and then posts a system notification only when notifOn is set.
     * notifsScreen lists that history newest first. settingsScreen builds a profile form and menu rows
     * whose callbacks first change fields, then call save(), and then call show(...) so the screen is
     * rebuilt from the new values; theme and font changes also call buildRoot() before show.
     */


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


    /*
     * Builds two scrollable information screens for the store activity in code, without layout XML: a
     * comparison page and an about page. Each screen starts from a titled page container, stacks cards
     * and buttons onto it in display order, and returns it wrapped by scroll. Both read the shared
     * theme colour fields, and the about page also reads the product list. Their buttons pass a screen
     * key to show: the about page opens the comparison page, and the comparison page opens the store.
     * The about screen can also start a system share chooser.
     */


    // ═══════════════════════════ صفحة الأفضل ═══════════════════════════
    View whyScreen() {
        // The page container is created first so each card below is appended in top-to-bottom
        // order.
        LinearLayout ctn = page("\uD83D\uDC51 ليه إحنا أحسن؟","مقارنة صريحة قبل ما تدفع جنيه واحد");

        LinearLayout hero = col();
        hero.setBackground(grad(EMERALD,EMERALD2,18));
        pad(hero,16,14,16,14); hero.setLayoutParams(lpM(14));
        hero.addView(tv("«متجر سامر» مش منصة بتأجرلك مكان… ده متجرك إنت يا سامر، باسمك وملكك، من غير اشتراك شهري ولا عمولة على مبيعاتك.",15,Color.WHITE,true));
        ctn.addView(hero);

        // كل صف: اسم المنافس، وصفه ("—" = بدون وصف)، وميزتنا قدامه
        String[][] cmp = {
            {"\uD83C\uDFEA سلة (Salla)","منصة سعودية: باقة مجانية محدودة، وبعدها 99 ريال/شهر (بلس) أو 299 ريال/شهر (برو)، والدفع الإلكتروني بيبدأ من الباقة المدفوعة. مش مركزة على مصر أصلًا.","عندنا: صفر اشتراك، صفر عمولة، ومصمم لمصر بالجنيه والدفع عند الاستلام."},
            {"\uD83D\uDED2 زد (Zid)","زي سلة تقريبًا: مجاني للبداية ثم 99 ثم 299 ريال/شهر، ورسوم بوابة دفع على كل طلب. زد باي مش متاحة في مصر.","عندنا: المتجر كله في جيبك كتطبيق أندرويد أصلي باسمك، وانت المالك والمطوّر."},
            {"\uD83C\uDF0D شوبيفاي (Shopify)","العملاق العالمي: من 19-27 دولار/شهر للأساسي وبيوصل لآلاف الدولارات، وفوقها عمولة لحد 2% على كل طلب ببطاقة مع بوابة خارجية، ولوحة تحكم إنجليزية أساسًا.","عندنا: عربي 100% من اليمين لليسار، من غير دولار ولا عمولات خفية."},
            {"\uD83D\uDCE6 أمازون / نون / جومية","أسواق عملاقة: بتبيع وسط ملايين المنافسين، عمولات بيع ورسوم تخزين وشحن، وبراندك بيضيع وسط الزحمة وقوانينهم هي اللي بتحكم.","عندنا: براندك إنت بس في الواجهة، منتجاتك وأسعارك وعروضك بقرارك، وعميلك عميلك."},
            {"✨ اللي عندنا ومش عندهم","—","تطبيق أندرويد أصلي سريع من غير متصفح، نقاط ولاء ومحفظة وكوبونات، وضع مالك كامل لإدارة المنتجات والطلبات والمبيعات من موبايلك، وتصميم زمردي/ذهبي فخم يليق ببراند ملكي."},
        };
        // Each row must have three entries, since indexes 0 to 2 are read without a length check;
        // a shorter row throws ArrayIndexOutOfBoundsException.
        for (String[] r : cmp) {
            LinearLayout card = col();
            card.setBackground(bgStroke(CARD,16,1,LINE));
            pad(card,14,12,14,12); card.setLayoutParams(lpM(12));
            card.addView(tv(r[0],16,GOLD,true));
            // The dash marks a row with no description, so the middle text view is skipped; for
            // the last row only the title and the crowned line are added.
            if (!r[1].equals("—")) card.addView(tv(r[1],13,SUB,false));
            TextView best = tv("\uD83D\uDC51 "+r[2],14,TEXT,true);
            // The top margin separates the crowned line from the description, or from the title
            // when the description was skipped.
            best.setLayoutParams(lpM(6)); card.addView(best);
            ctn.addView(card);
        }

        LinearLayout extra = col();
        // Uses the GOLD stroke instead of LINE so this closing note stands apart from the
        // comparison cards above.
        extra.setBackground(bgStroke(CARD,16,1,GOLD));
        pad(extra,14,12,14,12); extra.setLayoutParams(lpM(16));
        extra.addView(tv("\uD83E\uDD1D وبصراحة كاملة",16,GOLD,true));
        extra.addView(tv("المنصات الكبيرة عندها خوادم وبوابات دفع وشركات شحن جاهزة. النسخة دي من «متجر سامر» شغالة بالكامل على الجهاز: الطلبات والمحفظة والنقاط محفوظة محليًا، والدفع بالبطاقة أونلاين والتوصيل الحقيقي لعملاء كتير محتاجين سيرفر وحساب بوابة دفع وشركة شحن — ودي خطوة تانية لما تقرر تكبر. اللي في إيدك دلوقتي هو متجر كامل التجربة والتصميم والإدارة، جاهز يعرض ويبيع ويستقبل طلبات على الجهاز.",13,TEXT,false));
        ctn.addView(extra);

        Button cta = goldBtn("ابدأ التسوق \uD83D\uDECD\uFE0F");
        // The button passes the key "store" to show, which is the only way out of this page
        // offered here.
        cta.setLayoutParams(lpM(16)); cta.setOnClickListener(v -> show("store"));
        ctn.addView(cta);

        // Wrapping in scroll last lets the whole stack of cards scroll as one view.
        return scroll(ctn);
    }

    // ═══════════════════════════ عن البرنامج ═══════════════════════════
    View aboutScreen() {
        LinearLayout ctn = page("ℹ️ عن البرنامج","متجر سامر — فخامة تليق بيك");

        LinearLayout hero = col();
        hero.setBackground(grad(EMERALD,EMERALD2,20));
        pad(hero,20,20,20,20); hero.setLayoutParams(lpM(14));
        hero.setGravity(Gravity.CENTER);
        TextView crown = tv("👑",54,GOLD2,false); crown.setGravity(Gravity.CENTER); hero.addView(crown);
        TextView title = tv("متجر سامر",26,GOLD2,true); title.setGravity(Gravity.CENTER); hero.addView(title);
        TextView ver = tv("الإصدار 2.0 • رقم التحميل 555111",13,0xFFE8E2CE,false); ver.setGravity(Gravity.CENTER); hero.addView(ver);
        ctn.addView(hero);

        LinearLayout info = col();
        info.setBackground(bgStroke(CARD,16,1,LINE));
        pad(info,16,14,16,14); info.setLayoutParams(lpM(14));
        info.addView(tv("👑 صاحب الفكرة والمالك والمطوّر",14,GOLD,true));
        info.addView(tv("سامر منصور",20,TEXT,true));
        info.addView(tv("رقم التحميل الثابت: 555111",15,TEXT,true));
        // The product count is read when the screen is built, so it reflects the list at that
        // moment. The category count is CATS length minus one, so a CATS array of 5 shows 4.
        info.addView(tv("عدد المنتجات: "+products.size()+" منتج في "+(CATS.length-1)+" فئات",13,SUB,false));
        info.addView(tv("تطبيق أندرويد أصلي بالعربية، يعمل بدون إنترنت، وبياناتك محفوظة على جهازك.",13,SUB,false));
        ctn.addView(info);

        Button share = goldBtn("📤 شارك التطبيق");
        share.setLayoutParams(lpM(14)); share.setOnClickListener(v -> {
            // ACTION_SEND with text/plain, wrapped in a chooser so the user picks the target app
            // each time rather than a saved default.
            Intent s = new Intent(Intent.ACTION_SEND); s.setType("text/plain");
            s.putExtra(Intent.EXTRA_TEXT,"👑 «متجر سامر» — متجر فاخر بالعربية\nرقم التحميل الثابت: 555111\nالمالك والمطوّر: سامر منصور");
            startActivity(Intent.createChooser(s,"شارك التطبيق"));
        });
        ctn.addView(share);

        Button why = ghostBtn("ليه إحنا أحسن من المنصات التانية؟");
        // Opens the comparison page by passing the key "why" to show.
        why.setLayoutParams(lpM(10)); why.setOnClickListener(v -> show("why"));
        ctn.addView(why);

        ctn.addView(tv("🤝 حدود بصراحة: الدفع بالبطاقة أونلاين والشحن الحقيقي وحسابات العملاء المتعددة محتاجة سيرفر وبوابة دفع وشركة شحن. الطلب يصل للمالك عبر واتساب، وباقي البيانات على الجهاز: كتالوج وسلة وكوبونات وطلبات ونقاط ومحفظة ووضع مالك ونسخ احتياطي.",12,SUB,false));

        return scroll(ctn);
    }


    /*
     * Builds the owner side of a storefront activity. A PIN dialog guards entry. A dashboard is then
     * assembled from the in-memory products list and the order JSON objects, and it shows totals, a
     * quick report, order status advancement, and product add, edit and delete. Click handlers change
     * the shared products, favs and orders lists and the admin flag directly, then call save() and
     * show("admin") so the dashboard is rebuilt from the changed state. An order's status is an
     * integer where a negative value means cancelled and 0 to 4 index STATUSES.
     */


  // ════════════════ قفل المالك والرقم السري ════════════════
  void adminGate(){
    if(admin){show("admin");return;}
    EditText et=new EditText(this); et.setHint("الرقم السري للمالك");
    // Number keypad with masked digits.
    et.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    et.setGravity(Gravity.CENTER);
    boolean firstTime=pinHash.isEmpty();
    new AlertDialog.Builder(this)
      .setTitle("🏪 وضع المالك — سامي فؤاد")
      .setMessage(firstTime?"المنطقة دي لصاحب المتجر بس.\nالرقم الافتراضي أول مرة هو رقم التحميل، وهنطلب منك تغيّره فورًا لحماية متجرك.":"المنطقة دي لصاحب المتجر بس: إدارة المنتجات والطلبات والمبيعات.")
      .setView(et)
      .setPositiveButton("دخول",(d,w)->{
        // promptChangePin runs after show("admin"), so the change-PIN prompt appears over the
        // freshly built dashboard.
        if(checkPin(et.getText().toString().trim())){admin=true;toast("أهلًا بيك يا سامي 👑");show("admin");
          if(pinHash.isEmpty())promptChangePin();
        }else toast("الرقم السري غلط 🔒");
      })
      .setNegativeButton("إلغاء",null).show();
  }

  // ════════════════ لوحة تحكم المالك ════════════════
  View adminScreen(){
    LinearLayout root=page("🏪 لوحة تحكم المالك","أهلًا سامي فؤاد — متجرك تحت إيدك");
    // إحصائيات
    int totalSales=0,totalOrders=orders.size(),inprog=0,delivered=0; HashMap<String,Integer> catSold=new HashMap<String,Integer>();
    // Cancelled orders are left out of sales, progress counts and the category tally, but
    // totalOrders still counts them. For example, statuses 0, 4 and -1 with totals 100, 200 and 50
    // give sales 300, one in progress, one delivered and three orders.
    for(JSONObject o:orders){int st=o.optInt("status",0);if(st>=0){totalSales+=o.optInt("total");
        if(st>=4)delivered++;else inprog++;}
      JSONArray it=o.optJSONArray("items");
      // Item quantities are summed per category of the matching product; items whose pid matches
      // no current product are skipped.
      if(it!=null&&st>=0)for(int i=0;i<it.length();i++){JSONObject x=it.optJSONObject(i);P p=byId(x.optInt("pid"));if(p!=null){catSold.put(p.cat,(catSold.containsKey(p.cat)?catSold.get(p.cat):0)+x.optInt("qty"));}}}
    int lowStock=0,outStock=0,stockValue=0;
    // A stock of 0 counts as out of stock and 1 to 10 as low. Stock value sums price times stock,
    // so 150×4 plus 20×0 gives 600.
    for(P p:products){if(p.stock==0)outStock++;else if(p.stock<=10)lowStock++;stockValue+=p.price*p.stock;}
    LinearLayout st=row();st.setLayoutParams(lpM(14));
    String[][] k={{money(totalSales),"إجمالي المبيعات"},{String.valueOf(totalOrders),"كل الطلبات"},{String.valueOf(inprog),"طلبات جارية"},{String.valueOf(delivered),"تم توصيلها"}};
    // Each tile has weight 1 and zero width, so the four tiles share the row equally.
    for(String[] s:k){LinearLayout c=col();c.setGravity(Gravity.CENTER);c.setBackground(grad(EMERALD,EMERALD2,16));pad(c,4,12,4,12);TextView big=tv(s[0],15,GOLD2,true);big.setGravity(Gravity.CENTER);c.addView(big);TextView small=tv(s[1],11,0xFFE8E2CE,false);small.setGravity(Gravity.CENTER);c.addView(small);LinearLayout.LayoutParams lpp=lp(0,-2);lpp.weight=1;lpp.setMarginEnd(dp(8));st.addView(c,lpp);}
    root.addView(st);
    // تقرير سريع
    LinearLayout rep=col();rep.setBackground(bgStroke(CARD,16,1,LINE));pad(rep,14,12,14,12);rep.setLayoutParams(lpM(12));
    rep.addView(tv("📊 نظرة سريعة",16,GOLD,true));
    rep.addView(tv("المنتجات: "+products.size()+"  •  قيمة المخزون: "+money(stockValue),13,TEXT,false));
    // Integer division by every order, cancelled ones included: sales of 300 across 3 orders shows
    // 100.
    rep.addView(tv("متوسط قيمة الطلب: "+(orders.isEmpty()?"—":money(totalSales/Math.max(1,orders.size()))),13,TEXT,false));
    rep.addView(tv("⚠️ مخزون منخفض (≤10): "+lowStock+" منتج  •  نفد: "+outStock+" منتج",13,lowStock+outStock>0?RED:GREEN,true));
    // Strict greater-than keeps the first entry seen on ties, in HashMap iteration order; the
    // value stays "—" when nothing was sold.
    String topCat="—";int topN=0;for(Map.Entry<String,Integer> en:catSold.entrySet())if(en.getValue()>topN){topN=en.getValue();topCat=en.getKey();}
    rep.addView(tv("🏆 أكتر فئة مبيعًا: "+topCat+(topN>0?(" ("+topN+" قطعة)"):""),13,TEXT,false));
    root.addView(rep);

    // إضافة منتج
    Button add=goldBtn("➕ أضف منتج جديد"); add.setLayoutParams(lpM(16));
    // Passing null makes productForm create a new product instead of editing one.
    add.setOnClickListener(v->productForm(null)); root.addView(add);

    root.addView(adminTools());

    // ── إدارة الطلبات (يغيّر الحالة) ──
    root.addView(sectionTitle("📦 إدارة الطلبات","غيّر حالة أي طلب والعميل هيشوف التحديث"));
    if(orders.isEmpty())root.addView(tv("مفيش طلبات لسه.",13,SUB,false));
    for(JSONObject o:orders){
      // The status is captured when the screen is built, so the button advances from the value
      // shown.
      int st2=o.optInt("status",0);
      LinearLayout c=col();c.setBackground(bgStroke(CARD,14,1,LINE));pad(c,12,10,12,10);c.setLayoutParams(lpM(8));
      c.addView(tv(o.optString("id")+" • "+o.optString("name")+" • "+money(o.optInt("total")),14,TEXT,true));
      c.addView(tv(o.optString("phone")+" • "+o.optString("city")+" — "+o.optString("addr"),12,SUB,false));
      // Statuses above 4 are clamped to the last label.
      c.addView(tv("الحالة: "+(st2<0?"❌ ملغي":STATUSES[Math.min(st2,4)])+" • "+o.optString("pay"),13,GOLD,true));
      // Only active orders that have not reached the final status get an advance button.
      if(st2>=0&&st2<4){
        Button nx=goldBtn("➡️ انقل لـ: "+STATUSES[st2+1]); nx.setTextSize(13); nx.setLayoutParams(lpM(8));
        // JSONObject.put declares a checked JSONException. The order moves up one step, then is
        // saved and announced, and the screen is rebuilt.
        nx.setOnClickListener(v->{try{o.put("status",st2+1);}catch(Exception e){}save();pushNotif("📦 طلب "+o.optString("id")+": "+STATUSES[st2+1]);show("admin");});
        c.addView(nx);
      }
      root.addView(c);
    }

    // ── إدارة المنتجات (تعديل/حذف) ──
    root.addView(sectionTitle("🛍️ إدارة المنتجات","عدّل السعر والمخزون أو احذف أي منتج"));
    for(P p:products){
      // The red border flags stock of 10 or less, out-of-stock items included.
      LinearLayout c=row();c.setBackground(bgStroke(CARD,14,1,p.stock<=10?RED:LINE));pad(c,12,10,12,10);c.setLayoutParams(lpM(8));
      c.addView(tv(p.emoji,24,TEXT,false));
      LinearLayout mid=col();LinearLayout.LayoutParams lpm2=lp(0,-2);lpm2.weight=1;lpm2.setMarginStart(dp(10));
      mid.addView(tv(p.name,14,TEXT,true));
      mid.addView(tv(p.cat+" • "+money(p.price)+" • مخزون "+p.stock,12,p.stock<=10?RED:SUB,false));
      c.addView(mid,lpm2);
      Button edit=ghostBtn("✏️"); edit.setOnClickListener(v->productForm(p)); c.addView(edit);
      Button del=btn("🗑️",dark?0xFF3A1414:0xFFFBE3E3,dark?0xFFFF9A9A:RED);
      LinearLayout.LayoutParams lpd=lp(-2,-2);lpd.setMarginStart(dp(6));
      // Removal happens only after confirmation, and the product's id is cleared from favs as
      // well.
      del.setOnClickListener(v->confirm("حذف المنتج؟","هيتحذف «"+p.name+"» من المتجر نهائيًا.",()->{products.remove(p);favs.remove(p.id);save();toast("اتحذف المنتج");show("admin");}));
      c.addView(del,lpd);
      root.addView(c);
    }

    Button out=ghostBtn("🔒 خروج من وضع المالك"); out.setLayoutParams(lpM(18));
    // Dropping the flag means the next adminGate call asks for the PIN again.
    out.setOnClickListener(v->{admin=false;show("me");}); root.addView(out);
    return scroll(root);
  }

  /**
   * A null old creates a product; otherwise the fields of old are overwritten in place.
   */
  void productForm(P old){
    LinearLayout l=col(); pad(l,20,10,20,10);
    EditText name=input("اسم المنتج",old==null?"":old.name); l.addView(name);
    EditText emoji=input("إيموجي المنتج (مثال 📱)",old==null?"🛍️":old.emoji); emoji.setLayoutParams(lpM(8)); l.addView(emoji);
    EditText cat=input("الفئة",old==null?"إلكترونيات":old.cat); cat.setLayoutParams(lpM(8)); l.addView(cat);
    EditText price=input("السعر بالجنيه",old==null?"":String.valueOf(old.price)); price.setInputType(InputType.TYPE_CLASS_NUMBER); price.setLayoutParams(lpM(8)); l.addView(price);
    EditText oldp=input("السعر قبل الخصم (0 لو مفيش)",old==null?"0":String.valueOf(old.old)); oldp.setInputType(InputType.TYPE_CLASS_NUMBER); oldp.setLayoutParams(lpM(8)); l.addView(oldp);
    EditText stock=input("المخزون",old==null?"20":String.valueOf(old.stock)); stock.setInputType(InputType.TYPE_CLASS_NUMBER); stock.setLayoutParams(lpM(8)); l.addView(stock);
    EditText var=input("الاختيارات مفصولة بـ | (مثال: أسود|أبيض)",old==null?"قياسي":old.variants); var.setLayoutParams(lpM(8)); l.addView(var);
    EditText desc=input("وصف المنتج",old!=null?old.desc:""); desc.setLayoutParams(lpM(8)); l.addView(desc);

    // رفع صورة حقيقية من المعرض
    if(old!=null){
      Button img=ghostBtn(old.img!=null&&!old.img.isEmpty()?"🖼️ غيّر صورة المنتج من المعرض":"🖼️ اختر صورة حقيقية من المعرض");
      img.setLayoutParams(lpM(10));
      img.setOnClickListener(v->pickProductImage(old));
      l.addView(img);
      l.addView(tv("الصورة بتتحفظ كرابط لملف المعرض على الجهاز. احفظ المنتج الأول لو جديد، ثم عدّله واختر صورته.",11,SUB,false));
    }

    ScrollView sv=new ScrollView(this); sv.addView(l);
    new AlertDialog.Builder(this).setTitle(old==null?"➕ منتج جديد":"✏️ تعديل منتج").setView(sv)
      .setPositiveButton("حفظ",(d,w)->{
        try{
          String n=name.getText().toString().trim();
          // parseInt throws on an empty or non-numeric price; the catch below turns that into a
          // toast. An empty old price or stock falls back to 0 instead.
          int pr=Integer.parseInt(price.getText().toString().trim());
          if(n.isEmpty()||pr<=0){toast("اكتب اسم وسعر صحيح");return;}
          int op=Integer.parseInt(oldp.getText().toString().trim().isEmpty()?"0":oldp.getText().toString().trim());
          int st2=Integer.parseInt(stock.getText().toString().trim().isEmpty()?"0":stock.getText().toString().trim());
          // In the edit branch, checkPriceDrops runs after price, old price and stock are updated
          // but before variants and description.
          if(old==null){
            // The new id is one above the highest existing id, and at least 1: ids 3 and 7 give 8,
            // and hue is then 8 % 8 = 0.
            int id=1;for(P x:products)id=Math.max(id,x.id+1);
            // New products start with rating 4.5 and zero reviews, and a blank emoji or blank
            // variants fall back to the defaults.
            products.add(0,new P(id,n,cat.getText().toString().trim(),emoji.getText().toString().trim().isEmpty()?"🛍️":emoji.getText().toString().trim(),pr,op,4.5,0,st2,id%8,desc.getText().toString().trim(),var.getText().toString().trim().isEmpty()?"قياسي":var.getText().toString().trim()));
            pushNotif("🆕 وصل منتج جديد: "+n+" بسعر "+money(pr));
          }else{old.name=n;old.cat=cat.getText().toString().trim();old.emoji=emoji.getText().toString().trim();old.price=pr;old.old=op;old.stock=st2;checkPriceDrops();old.variants=var.getText().toString().trim();old.desc=desc.getText().toString().trim();}
          // This runs only when parsing succeeded and validation passed; the early return above
          // skips it.
          save(); toast("اتحفظ المنتج ✅"); show("admin");
        }catch(Exception e){toast("راجع الأرقام اللي كتبتها");}
      }).setNegativeButton("إلغاء",null).show();
  }

  // ════════════════════════ الأدوات ════════════════════════

  String starsStr(int n){StringBuilder s=new StringBuilder();for(int i=0;i<Math.max(1,Math.min(5,n));i++)s.append("⭐");return s.toString();}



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
        if (o.optBoolean("giftWrap")) m.append("🎁 تغليف هدية: ").append(money(GIFT_FEE)).append(o.optString("giftMsg").isEmpty() ? "" : " — «" + o.optString("giftMsg") + "»").append("\n");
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


    /*
     * Builds several screens and dialogs of a shop activity: a side-by-side product comparison, a
     * review writer, a wishlist share, price-drop and abandoned-cart reminders, and an address book.
     * Each screen method lays out views and wires buttons that change the activity's in-memory
     * collections (cart, orders, compareSet, addresses, myReviews, priceWatch), call save(), and then
     * redraw through show() with a screen key. The reminder code pairs a one-shot alarm with a
     * timestamp check, and both use lastCartTs and abandonedTs.
     */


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
            add.setEnabled(p.stock > 0);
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


    /*
     * Holds the store's product list and user details, and builds two scrollable screens: a FAQ list
     * with a WhatsApp inquiry button, and a backup screen for JSON and CSV data. An export first keeps
     * its content in pendingExport and pendingExportName, then opens the system document creator with
     * request code 44. If that picker cannot start, the content is shared as text instead. An import
     * opens a document picker with request code 42 for JSON or 43 for CSV. readUri turns a chosen Uri
     * into a string, and parseCsvLine reverses the quoting that csvEsc applies in productsCsv.
     */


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
            {"🎟️ الكوبونات بتشتغل إزاي؟", "كل كوبون مرة واحدة لكل عميل: STAR10 خصم 10%، WELCOME15 خصم 15% لأول طلب فوق 1000 ج.م، GOLD20 خصم 20% فوق 5000 ج.م. اكتبه في السلة قبل الدفع."},
            {"🏆 نقاط الولاء؟", "بتكسب نقطة لكل 10 جنيهات، وكل 100 نقطة = خصم 50 ج.م بالضبط (نقطتين لكل جنيه) تختارها كطريقة دفع."},
            {"👛 محفظة المتجر؟", "بتبدأ من صفر، وصاحب المتجر يقدر يشحنها لك (مرتجع أو هدية) من وضع المالك، وتدفع منها في طلباتك."},
            {"🎁 تغليف الهدية؟", "اختياري بـ " + money(GIFT_FEE) + " مع رسالة هدية منك، بيظهر في الفاتورة ورسالة واتساب."},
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

        Button exportJson = goldBtn("⬇️ تصدير نسخة احتياطية JSON");
        exportJson.setLayoutParams(lpM(14));
        exportJson.setOnClickListener(v -> exportFile("demo-store-backup.json", "application/json", backupJson()));
        root.addView(exportJson);

        Button importJson = ghostBtn("⬆️ استيراد نسخة احتياطية JSON");
        importJson.setLayoutParams(lpM(10));
        // Request codes 42 and 43 let the result handler tell a JSON import from a CSV import.
        importJson.setOnClickListener(v -> importFile(42, "application/json"));
        root.addView(importJson);

        Button exportCsv = goldBtn("⬇️ تصدير المنتجات CSV");
        exportCsv.setLayoutParams(lpM(14));
        exportCsv.setOnClickListener(v -> exportFile("demo-store-products.csv", "text/csv", productsCsv()));
        root.addView(exportCsv);

        Button importCsv = ghostBtn("⬆️ استيراد منتجات CSV");
        importCsv.setLayoutParams(lpM(10));
        importCsv.setOnClickListener(v -> importFile(43, "text/*"));
        root.addView(importCsv);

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
        try {
            while ((n = in.read(buf)) > 0) baos.write(buf, 0, n);
        } finally {
            in.close();
        }
        return baos.toString("UTF-8");
    }


    /*
     * Keeps the store's in-memory state in one activity and builds the owner's settings screen in
     * code. That state covers products, cart, favourites, orders, coupons, addresses and reviews. Each
     * settings action changes a field, calls save() to persist it, then calls show("admin") to rebuild
     * the screen with the new values. File and image pickers are started with request codes, and
     * onActivityResult routes each returned Uri by that code. Image and export results depend on state
     * stored before the picker opens: pendingImgPid, and pendingExport with pendingExportName.
     */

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
            final int idx = ci;
            del.setOnClickListener(v -> { customCoupons.remove(idx); save(); show("admin"); });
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


    /*
     * Keeps an in-memory product list and a list of order JSON objects, and builds two dashboard
     * panels from them. The sales panel sums order totals over the last seven calendar days and sums
     * item revenue per product category. The low-stock panel lists products with stock of ten or less,
     * each with an edit button, plus a button that posts a notification. Both panels read the shared
     * lists when they are built, so they show the data as of that call. A static broadcast receiver
     * reads saved state from shared preferences and posts a reminder when the stored cart array is
     * non-empty.
     */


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
        SharedPreferences p = ctx.getSharedPreferences("demo_shop", MODE_PRIVATE);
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
