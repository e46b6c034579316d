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
package com.zalvarex.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Colour values passed to the view helpers for backgrounds, strokes and text, with GOLD
     * marking selected options.
     */
    int CARD, CARD2, GOLD, LINE, SUB, TEXT;
    /**
     * Keys have the form "productId|variant" and map to quantities; placeOrder splits each key at
     * the first '|', and the insertion order sets the order of the order's items.
     */
    final LinkedHashMap<String,Integer> cart = new LinkedHashMap<>();
    /**
     * placeOrder inserts at index 0, so the newest order comes first; the list size also feeds the
     * generated order id.
     */
    final ArrayList<JSONObject> orders = new ArrayList<>();
    String coupon = "";
    /**
     * Spent at twice the order total when paying by points, since 100 points are worth 50; earned
     * at one point per 10 of the discounted subtotal.
     */
    int points = 0;
    /**
     * Compared against and reduced by the full order total when the wallet payment option is
     * chosen.
     */
    int wallet = 0;
    String userName = "ضيف المتجر";
    String userPhone = "";
    String userAddr = "";
    String userCity = "القاهرة";
    String giftMsg = "";
    boolean giftWrap = false;
    /**
     * Gets a coupon only when an order actually applied a discount with it.
     */
    final HashSet<String> usedCoupons = new HashSet<>();
    final ArrayList<JSONObject> addresses = new ArrayList<>();
    /**
     * Reset to 0 once an order is placed, together with the other cart state.
     */
    long lastCartTs = 0L;

    /* ══════════════════════════════════════════════════════════
     *  الأصناف (المخزون)
     * ══════════════════════════════════════════════════════════ */
    static class P {
        /**
         * Product record; price and old are whole money units, and stock is lowered by placeOrder
         * but never below zero.
         */
        int id;
        String name, cat, emoji, desc, variants;
        int price, old, stock;
        double rating;
        int reviews, hue;
        String img = "";
        P(int id,String n,String c,String e,int p,int o,double r,int rv,int s,int hue,String d,String var){
            this.id=id;name=n;cat=c;emoji=e;price=p;old=o;rating=r;reviews=rv;stock=s;this.hue=hue;desc=d;variants=var;
        }
        /**
         * Percentage off, rounded: old 200 and price 150 give 50*100/200 = 25; gives 0 when there
         * is no higher old price.
         */
        int discount(){ return old>price ? (int)Math.round((old-price)*100.0/old) : 0; }
    }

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
                tag.setOnClickListener(v->{
                    name.setText(ad.optString("name")); phone.setText(ad.optString("phone"));
                    city.setText(ad.optString("city")); addr.setText(ad.optString("addr"));
                    toast("اتملا العنوان من الدفتر 📒");
                });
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
        TextView gw = tv((giftWrap?"✅ ":"○ ")+"🎁 تغليف هدية (+"+money(49)+")"+(giftMsg.isEmpty()?"":" — «"+giftMsg+"»"),14,giftWrap?GOLD:TEXT,true);
        gw.setBackground(bgStroke(CARD,14,1,giftWrap?GOLD:LINE)); pad(gw,14,12,14,12); gw.setLayoutParams(lpM(10));
        // Toggling saves and rebuilds the whole checkout screen, so the label and the border
        // colour show the new state.
        gw.setOnClickListener(v->{ giftWrap=!giftWrap; save(); show("checkout"); });
        col.addView(gw);

        // زر الإتمام
        Button confirm = goldBtn("تأكيد الطلب ثم إرساله واتساب 💬"); confirm.setLayoutParams(lpM(18));
        confirm.setOnClickListener(v->{
            String n=name.getText().toString().trim(), ph=phone.getText().toString().trim(),
                   a=addr.getText().toString().trim(), c=city.getText().toString().trim();
            // Only checks that the phone has at least ten characters; the city may be empty.
            if(n.isEmpty()||ph.length()<10||a.isEmpty()){
                toast("كمّل الاسم ورقم الموبايل والعنوان الأول 📍"); return;
            }
            int sub = cartSubtotal();
            int disc = couponDiscount(sub);
            // Free delivery uses the discounted subtotal: a subtotal of 1600 with a 200 discount
            // gives 1400, so the selected fee still applies.
            int delF = (sub-disc)>=1500 ? 0 : delFee[0];   // شحن مجاني من 1500
            int wrapF = giftWrap ? 49 : 0;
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

    void placeOrder(String n,String ph,String c,String a,String deliv,String pay,int sub,int disc,int delF,int total){
        try{
            JSONObject o = new JSONObject();
            // With 3 earlier orders the id is AH- followed by a number from 10021 to 10110,
            // because the random part adds 0 to 89.
            String id = "AH-"+(orders.size()*7+10000+(int)(Math.random()*90));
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

}
