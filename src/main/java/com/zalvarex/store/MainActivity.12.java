/*
 * Builds the owner side of a storefront activity. A PIN dialog guards entry. A dashboard is then
 * assembled from the in-memory products list and the order JSON objects, and it shows totals, a
 * quick report, order status advancement, and product add, edit and delete. Click handlers change
 * the shared products, favs and orders lists and the admin flag directly, then call save() and
 * show("admin") so the dashboard is rebuilt from the changed state. An order's status is an
 * integer where a negative value means cancelled and 0 to 4 index STATUSES.
 */
package com.zalvarex.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
  /**
   * Colour values read by the view builders below; for example, EMERALD and EMERALD2 form the
   * gradient of each stat tile.
   */
  int CARD,EMERALD,EMERALD2,GOLD,GOLD2,GREEN,LINE,RED,SUB,TEXT;
  boolean dark=true;
  /**
   * List order is display order; new products are inserted at index 0 by productForm.
   */
  final ArrayList<P> products=new ArrayList<>();
  /**
   * Holds product ids; deleting a product also removes its id here.
   */
  final HashSet<Integer> favs=new HashSet<>();
  final ArrayList<JSONObject> orders=new ArrayList<>();
  /**
   * Once true, adminGate skips the PIN dialog; only the logout button sets it back to false.
   */
  boolean admin=false;
  /**
   * While empty, the dialog shows the first-time message, and a successful entry is followed by
   * promptChangePin.
   */
  String pinHash="";

  /**
   * Product record: old is the pre-discount price, and only an old above price yields a nonzero
   * discount; img starts as an empty string, meaning no picked image.
   */
  static class P {
    int id;
    String name,cat,emoji,desc,variants;
    int price,old,reviews,stock,hue;double rating; String img="";
    P(int id,String name,String cat,String emoji,int price,int old,double rating,int reviews,int stock,int hue,String desc,String variants){
      this.id=id;this.name=name;this.cat=cat;this.emoji=emoji;this.price=price;this.old=old;
      this.rating=rating;this.reviews=reviews;this.stock=stock;this.hue=hue;this.desc=desc;this.variants=variants;
    }
    // نسبة الخصم بالمية مقارنة بالسعر القديم
    int discount(){return old>price?(int)Math.round((old-price)*100.0/old):0;}
  }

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
}
