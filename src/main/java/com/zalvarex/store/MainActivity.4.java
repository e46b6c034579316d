/*
 * Builds the product-browsing views of a store activity and holds the shopper's cart, favourites
 * and comparison set in memory. Each product is a P record; productVisual stacks a background, a
 * glyph, an optional image and badges; productCard wraps that visual with text, price and an
 * action row; addGrid lays cards out two per row. Card actions change the shared cart, favs and
 * compareSet, and the methods shown here then call save and redraw through drawNav or show.
 */
package com.zalvarex.store;

import android.app.Activity;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class MainActivity extends Activity {

    /* ============ Data model ============ */
    static class P {
        /**
         * Prices are whole numbers and old is the price before discount; hue picks the background
         * pair in GRADS, and a stock of zero or below marks the product as sold out.
         */
        int id; String name, cat, emoji; int price, old; double rating; int reviews, stock; int hue;
        String desc, variants; String img = "";   // صورة المنتج
        P(int id, String name, String cat, String emoji, int price, int old, double rating, int reviews, int stock, int hue, String desc, String variants) {
            this.id=id; this.name=name; this.cat=cat; this.emoji=emoji; this.price=price; this.old=old;
            this.rating=rating; this.reviews=reviews; this.stock=stock; this.hue=hue; this.desc=desc; this.variants=variants;
        }
        /**
         * The percentage is rounded, e.g. old 200 and price 150 give 50*100/200 = 25, old 3 and
         * price 2 give 33; when old is not above price there is no discount and 0 is returned.
         */
        int discount() { return old > price ? (int)Math.round((old-price)*100.0/old) : 0; }
    }

    /* ============ State ============ */
    int CARD, GOLD, GOLD2, LINE, RED, SUB, TEXT;
    /**
     * The insertion order of the map keeps cart lines in the order they were first added, and the
     * same product in another variant becomes a separate line.
     */
    final LinkedHashMap<String,Integer> cart = new LinkedHashMap<>();   // "id|variant" -> qty
    final HashSet<Integer> favs = new HashSet<>();
    String screen = "home";

    /**
     * Keeps product ids in the order they were added for comparison, and the card's compare icon
     * shows a tick while its id is present.
     */
    final LinkedHashSet<Integer> compareSet = new LinkedHashSet<>();

    /**
     * Set to the current time on every addToCart call, just before the reminder is scheduled.
     */
    long lastCartTs = 0;

    /**
     * Each pair is passed as the first and second values to grad for a product background.
     */
    static final int[][] GRADS = {
        {-16037322, -3562969}, {-15062420, -5103841}, {-12506790, -13695165},
        {-7459358, -11927328}, {-15785945, -13872284}, {-8446691, -3562969},
        {-15511970, -9325952}, {-12968847, -2658953}
    };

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
        save(); show(screen.equals("detail") ? "store" : screen); screen.equals("store");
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
}
