/*
 * Builds the store's browsing and product-detail screens from state held in fields of the
 * activity. The store screen reads the search, category, sort, offer, stock and price fields, and
 * every control writes one of them and calls show("store") so the whole page is rebuilt from the
 * new state. The product page records the visit in the recent list and lays out price, variants,
 * quantity, cart, compare, price-watch, bundle, review and related sections. Handlers that change
 * favourites, comparison or watches call openProduct again with the current variant and quantity
 * so the page redraws without losing the shopper's choices.
 */
package com.zalvarex.store;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import org.json.JSONObject;

public class MainActivity extends Activity {

    // One emoji per entry of CATS, same order
    static final String[] CAT_EMOJI = {"\ud83d\udc51", "\ud83d\udcf1", "\ud83d\udc57", "\u231a", "\ud83d\udc84",
            "\ud83c\udfe0", "\ud83c\udfcb\ufe0f", "\ud83e\uddf8", "\ud83c\udf6f"};

    int GOLD, CARD, TEXT, SUB, LINE, GREEN;

    /**
     * Full catalogue; the bundle and related-product sections on the detail page scan it in list
     * order.
     */
    final ArrayList<P> products = new ArrayList<>();
    /**
     * Ids of favourited products; the heart toggle on the detail page adds or removes ids and then
     * saves.
     */
    final HashSet<Integer> favs = new HashSet<>();

    /**
     * The count label on the store screen drops its category suffix only while this equals the
     * starting value "الكل".
     */
    String curCat = "الكل";

    String sortMode = "الأحدث";
    String searchQ = "";
    boolean onlyOffers = false;
    boolean onlyStock = false;

    /**
     * 0 is the value paired with the first price chip "أي سعر"; the other chips set 1000, 3000 or
     * 10000.
     */
    int maxPrice = 0;
    /**
     * Ids of viewed products, most recent first, kept to at most 12 entries by openProduct.
     */
    final ArrayList<Integer> recent = new ArrayList<>();
    /**
     * Insertion-ordered set, so a product can be in the comparison only once and entries keep the
     * order they were added.
     */
    final LinkedHashSet<Integer> compareSet = new LinkedHashSet<>();
    final ArrayList<JSONObject> myReviews = new ArrayList<>();
    /**
     * Maps a product id to its price at the moment the watch was turned on.
     */
    final HashMap<Integer, Integer> priceWatch = new HashMap<>();

    // ==================== موديل المنتج =====

    static class P {
        /**
         * old is the earlier price; it only counts as a discount when it is above price.
         */
        int id, price, old, stock, hue, reviews;
        double rating;
        String name, cat, emoji, desc, variants, img = "";

        P(int id, String name, String cat, String emoji, int price,
                int old, double rating, int reviews, int stock, int hue,
                String desc, String var) {
            this.id = id; this.name = name; this.cat = cat; this.emoji = emoji;
            this.price = price; this.old = old; this.rating = rating;
            this.reviews = reviews; this.stock = stock; this.hue = hue;
            this.desc = desc; this.variants = var;
        }

        /**
         * Rounded percentage off the old price, e.g. old 1000 and price 750 give 250 * 100.0 /
         * 1000 = 25; when old is not above price the result is 0, which also avoids dividing by an
         * old of 0.
         */
        int discount() {
            return old > price ? (int) Math.round(
                    (old - price) * 100.0 / old) : 0;
        }
    }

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
            add3.setOnClickListener(v -> {
                // Each item goes in with quantity 1; the viewed product keeps the chosen variant
                // while the other two use their first variant.
                addToCart(p, varRef[0], 1);
                addToCart(m1, firstVariant(m1), 1);
                addToCart(m2, firstVariant(m2), 1);
                toast("اتضافوا للسلة ✅");
                drawNav();
            });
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

}
