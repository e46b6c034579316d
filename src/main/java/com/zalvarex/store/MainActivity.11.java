/*
 * Builds two scrollable information screens for the store activity in code, without layout XML: a
 * comparison page and an about page. Each screen starts from a titled page container, stacks cards
 * and buttons onto it in display order, and returns it wrapped by scroll. Both read the shared
 * theme colour fields, and the about page also reads the product list. Their buttons pass a screen
 * key to show: the about page opens the comparison page, and the comparison page opens the store.
 * The about screen can also start a system share chooser.
 */
package com.zalvarex.store;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * Activity holding the theme colours and product list that the screen builders read.
 */
public class MainActivity extends Activity {

    // ═══════════════════════════ ألوان / ثيم ═══════════════════════════
    int CARD, LINE, GOLD, GOLD2, TEXT, SUB, EMERALD, EMERALD2;

    /**
     * A final reference, so the list object stays the same while its contents can change; the
     * about screen reads its size each time it is built.
     */
    final ArrayList<P> products = new ArrayList<>();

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

}
