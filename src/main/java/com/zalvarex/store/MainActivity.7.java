/*
 * Builds the store's favourites and cart screens and works out cart prices from shared state. The
 * cart maps "id|variant" keys to quantities. Product prices come from the catalogue list, and a
 * coupon code is checked against a used set, a first-order rule, minimum subtotals and custom
 * coupon entries. Every cart control changes that state, calls save() and then show("cart"), so
 * the screen is rebuilt from the new values. The summary card adds up the subtotal, coupon
 * discount, shipping (free from 1500 after discount), the 49 gift-wrap charge and loyalty points.
 */
package com.zalvarex.store;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;

public class MainActivity extends Activity {

    // ألوان الثيم
    int CARD, GOLD, GREEN, LINE, RED, SUB, TEXT;

    // ═══════════════════ قاعدة البيانات (كتالوج) ═══════════════════
    static class P {
        /**
         * Prices are whole-currency ints, and old is the price before discount; img starts empty
         * rather than null.
         */
        int id, price, old, stock, hue; String name, cat, emoji, desc, variants; double rating; int reviews; String img = "";
        P(int id,String name,String cat,String emoji,int price,int old,double rating,int reviews,int stock,int hue,String desc,String variants){
            this.id=id;this.name=name;this.cat=cat;this.emoji=emoji;this.price=price;this.old=old;this.rating=rating;this.reviews=reviews;this.stock=stock;this.hue=hue;this.desc=desc;this.variants=variants;
        }
        /**
         * Percent off old, rounded; for example old 1000 and price 750 gives 250*100.0/1000 = 25.
         * It returns 0 whenever old is not above price, so a zero old price with a non-negative
         * price never divides by zero.
         */
        int discount(){ return old>price? (int)Math.round((old-price)*100.0/old):0; }
    }
    final ArrayList<P> products = new ArrayList<>();

    // حالة التطبيق
    boolean dark = true;
    /**
     * Insertion order is kept, so cart rows appear in the order items were first added.
     */
    final LinkedHashMap<String,Integer> cart = new LinkedHashMap<>(); // key: "id|variant" -> qty
    final HashSet<Integer> favs = new HashSet<>();
    /**
     * Only emptiness is read here: an empty list is what lets WELCOME15 apply.
     */
    final ArrayList<JSONObject> orders = new ArrayList<>();
    String coupon = "";          // كوبون مطبّق
    String giftMsg = "";         // رسالة الهدية
    boolean giftWrap = false;    // تغليف هدية فاخر
    /**
     * A code in this set gets zero discount and an "already used" error; this code only reads it.
     */
    final java.util.HashSet<String> usedCoupons = new java.util.HashSet<>(); // كوبونات اتستُخدمت (مرة واحدة لكل كوبون)
    /**
     * Each entry is read by key with defaults: code, min (default 0) and pct (default 0, clamped
     * when applied).
     */
    final ArrayList<JSONObject> customCoupons = new ArrayList<>();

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
        TextView gt=tv((giftWrap?"✅ ":"○ ")+"🎁 تغليف هدية فاخر (+"+money(49)+")",15,giftWrap?GOLD:TEXT,true);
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
        if(giftWrap) s.addView(sumRow("🎁 تغليف هدية",money(49),TEXT));
        if(disc>0) s.addView(sumRow("خصم الكوبون "+coupon,"− "+money(disc),GREEN));
        s.addView(sumRow("التوصيل",shp==0?"مجاني 🎉":money(shp),shp==0?GREEN:TEXT));
        if(shp>0) s.addView(tv("أضف منتجات بـ "+money(1500-afterD)+" كمان والشحن يبقى مجاني!",12,GOLD,true));
        View line=new View(this); line.setBackgroundColor(LINE); LinearLayout.LayoutParams lpp=lp(-1,dp(1)); lpp.topMargin=dp(8); lpp.bottomMargin=dp(8); s.addView(line,lpp);
        // Gift wrap is added after the shipping check, so its 49 never counts toward free
        // shipping. Continuing the example with wrap: 1440+60+49 = 1549.
        int total = afterD+shp + (giftWrap?49:0);
        s.addView(sumRow("الإجمالي",money(total),GOLD));
        // Points are afterD/10 truncated, excluding shipping and wrap; 1440 earns 144.
        s.addView(tv("هتكسب "+(afterD/10)+" نقطة ولاء مع الطلب ده 🏆",12,SUB,false));
        return s;
    }
    /**
     * The label gets weight 1 so it fills the row and pushes the value to the far end.
     */
    View sumRow(String a,String b,int c){ LinearLayout r=row(); TextView l=tv(a,14,TEXT,false); r.addView(l,lp(0,-2)); ((LinearLayout.LayoutParams)r.getChildAt(0).getLayoutParams()).weight=1; TextView v=tv(b,15,c,true); r.addView(v); return r; }

}
