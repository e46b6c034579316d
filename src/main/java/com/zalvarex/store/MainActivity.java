/*
 * Holds the storefront's shared state: a product record type, light and dark color palettes, fixed
 * catalog tables, and the collections and settings for cart, favorites, orders, coupons, addresses
 * and filters. applyThemeColors fills the color fields from the dark flag, so they stay zero until
 * it runs. addP wraps each product in a P record and appends it to the list.
 */
package com.zalvarex.store;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import org.json.JSONObject;

public class MainActivity extends Activity {

    // نموذج المنتج
    static class P {
        /**
         * Product record; img starts as an empty string rather than null.
         */
        int id; String name, cat, emoji; int price, old; double rating; int reviews, stock, hue; String desc, img="", variants;
        P(int id,String n,String c,String e,int p,int o,double r,int rv,int s,int h,String d,String v){
            this.id=id;name=n;cat=c;emoji=e;price=p;old=o;rating=r;reviews=rv;stock=s;hue=h;desc=d;variants=v; }
        /**
         * Percent off, rounded: old 200 and price 150 give 50*100/200 = 25. When old is not above
         * price, including an old of 0, it returns 0 and skips the division.
         */
        int discount(){ return old>price? (int)Math.round((old-price)*100.0/old):0; }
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

}
