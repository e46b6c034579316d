/*
 * Builds an Arabic storefront's scrolling home page and its filtered product list in code, with no
 * layout resources. Both read the shared products list of P entries; homeScreen also reads points,
 * wallet, recent and flashEnd to assemble the hero, offer carousel, category strip, optional
 * countdown, recently viewed, deals, loyalty card and top sellers. Taps set curCat where a
 * category is chosen and then call show with a screen key. filtered applies curCat, onlyOffers,
 * onlyStock, maxPrice and searchQ in turn, then orders what passes by sortMode.
 */
package com.zalvarex.store;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    // ========== Catalog ==========
    static class P {
        /**
         * price is the current price and old the earlier one that discount compares against; img
         * starts empty.
         */
        String img=""; int id; String name, cat, emoji; int price, old; double rating; int reviews; int stock;
        int hue; String desc, variants;
        P(int id,String n,String c,String e,int p,int o,double r,int rv,int s,int hue,String d,String v){
            this.id=id;name=n;cat=c;emoji=e;price=p;old=o;rating=r;reviews=rv;stock=s;this.hue=hue;desc=d;variants=v;}
        /**
         * Percent off old, rounded: old 1000 and price 750 give 250*100.0/1000 = 25. When old is
         * not above price, including old of 0, it returns 0, which also avoids dividing by zero.
         */
        int discount(){ return old>price? (int)Math.round((old-price)*100.0/old):0; }
    }
    /**
     * Indexed in step with CATS; homeScreen starts at index 1, so slot 0 goes with the
     * all-categories entry and is never drawn.
     */
    static final String[] CAT_EMOJI = {"👑","📱","👗","⌚","💄","🏠","🏋️","🧸","🍯"};
    /**
     * Each row is an ARGB start and end colour pair; offer cards cycle through the rows.
     */
    static final int[][] GRADS = {
      {0xFF0B4A36,0xFFC9A227},{0xFF1A2A6C,0xFFB21F1F},{0xFF414D5A,0xFF2F0743},{0xFF8E2DE2,0xFF4A00E0},
      {0xFF0F2027,0xFF2C5364},{0xFF7F1D1D,0xFFC9A227},{0xFF134E5E,0xFF71B280},{0xFF3A1C71,0xFFD76D77}};

    // ========== Theme ==========
    int CARD, EMERALD, EMERALD2, GOLD, GOLD2, LINE, RED, SUB, TEXT;

    // ========== State ==========
    final ArrayList<P> products = new ArrayList<>();
    /**
     * Both appear on the loyalty card, with wallet formatted through money.
     */
    int points = 0, wallet = 0;
    /**
     * curCat of "الكل" means no category filter in filtered. The default sortMode matches no case
     * there, so it falls to newest first by id.
     */
    String curCat = "الكل", sortMode = "الأحدث", searchQ = "";
    /**
     * A maxPrice of 0 means no price cap.
     */
    boolean onlyOffers=false,onlyStock=false; int maxPrice=0;
    /**
     * The countdown tick reads this to decide whether to keep rescheduling itself.
     */
    String screen = "home";
    /**
     * Holds product ids, not P objects; they are resolved through byId when the home page is
     * built.
     */
    final ArrayList<Integer> recent = new ArrayList<>();

    // ========== Home ==========
    long flashEnd = 0;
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
        String[][] offers={{"🎉 كوبون SAMER10","خصم 10% على طلبك","مرة واحدة لكل عميل"},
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
            // The Handler is bound to the main looper, so each update touches the view on the UI
            // thread. tick runs once right away, then reposts itself every second only while
            // screen is still "home", and stops for good once time runs out.
            final Handler h=new Handler(Looper.getMainLooper());
            // Ticks once a second while the home screen is shown
            Runnable tick=new Runnable(){@Override public void run(){
                long left=flashEnd-System.currentTimeMillis();
                if(left<=0){cd.setText("⚡ انتهى عرض الفلاش");return;}
                // With 3,723,000 ms left, hh = 1, mm = 123,000/60,000 = 2 and ss = 3,000/1,000 =
                // 3.
                long hh=left/3600000,mm=(left%3600000)/60000,ss=(left%60000)/1000;
                cd.setText("⚡ فلاش سيل! باقي "+hh+" ساعة و"+mm+" دقيقة و"+ss+" ثانية");
                cd.setContentDescription(cd.getText());
                if(screen.equals("home")) h.postDelayed(this,1000);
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
}
