/*
 * Shows shops from shopsGenerated in a RecyclerView. Each row has the name (gray if removed), a
 * colored circle with the name's first letter, a distance in metres or kilometres, and, when
 * MyApp.isItem is set, a rupee price. Tapping a row drives the public mapFrag: it shows a marker,
 * sets delivery visibility, fades in the details panel and records the clicked shop and its
 * address. The constructor never sets mapFrag, so callers must assign it before any row is tapped.
 */
package com.bridelor.annlite.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.Shop;
import com.bridelor.annlite.Views.Fragments.MapFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import timber.log.Timber;

public class ShopsAdapter extends RecyclerView.Adapter<ShopsAdapter.ShopsViewHolder> {


    int layoutResource;
    public List<Shop> shopsGenerated;
    Context context;
    public MapFragment mapFrag;
    ProgressDialog progrsBar;
    /**
     * Row backgrounds cycle through these four entries by position modulo 4, so position 5 uses
     * index 1.
     */
    String[] colors={"#efa400","#de0905","#48c823","#00d3f0"};
    public ShopsAdapter(Context context,
                        int layoutResource, List<Shop> shops) {
        this.context = context;
        this.layoutResource = layoutResource;
        shopsGenerated = shops;

    }

    @Override
    public ShopsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rowLayoutView = layoutInflater
                .inflate(layoutResource, parent, false);
        ShopsViewHolder shopsViewHolder = new ShopsViewHolder(rowLayoutView);
        return shopsViewHolder;
    }

    @Override
    public void onBindViewHolder(ShopsAdapter.ShopsViewHolder
                                         holder, int position) {

        // The shop is picked by the holder's layout position, while bindShop also receives the
        // position argument and uses it for the circle color.
        int pos = holder.getLayoutPosition();
        Shop shop = shopsGenerated.get(pos);
        Timber.wtf("Gray out %b",shop.realmGet$isRemoved());
        bindShop(holder, shop,position);
    }

    @Override
    public int getItemCount() {
        return shopsGenerated.size();
    }

    private void bindShop(ShopsViewHolder holder, Shop shop, int position) {

      // Removed shops are drawn gray and all others in the fixed color below. Both branches set
      // the color, so a recycled row never keeps an earlier shop's color.
      if (shop.realmGet$isRemoved()) {
            holder.shopName.setTextColor(Color.GRAY);

        } else {
            holder.shopName.setTextColor(Color.parseColor("#000003"));
        }
        holder.shopName.setText(shop.realmGet$shopName());
        Timber.wtf("Shopname %s",holder.shopName);
        // substring(0,1) needs a non-empty shop name; an empty name throws
        // StringIndexOutOfBoundsException.
        holder.txtCircleLetter.setText(shop.realmGet$shopName().substring(0,1));
        String dist ;
        // From 1000 up, the distance is divided by 1000.0 and rounded HALF_UP to two places: 1234
        // gives 1.234 and then "1.23 kms". Below that, 999 shows as "999 mts".
        if (shop.realmGet$distance() >= 1000) {
            Double truncatedDouble =  BigDecimal.valueOf(shop.realmGet$distance()/(double) 1000)
                    .setScale(2, RoundingMode.HALF_UP)
                    .doubleValue();
            dist = truncatedDouble + " kms";
        } else {
            dist = shop.realmGet$distance() + " mts";
        }
        holder.distancetxt.setText(dist);
   if(MyApp.isItem)
       {
           holder.pricetxt.setVisibility(View.VISIBLE);
        // && short-circuits, so the source is only read when the price is positive. Any other case
        // shows the rupee sign with "--".
        if(shop.realmGet$price() > 0 && shop.realmGet$source().equals("ann"))
        {
            holder.pricetxt.setText("\u20B9 "+shop.realmGet$price());
        }
        else
        {
            holder.pricetxt.setText("\u20B9 "+"--");
        }

   }

     else {
        // INVISIBLE rather than GONE keeps the price's space, so row layout stays the same in both
        // modes.
        holder.pricetxt.setVisibility(View.INVISIBLE);
    }
        GradientDrawable bgShape ;
        // The cast requires the txtCircle background to be a GradientDrawable; any other drawable
        // type throws ClassCastException.
        bgShape= (GradientDrawable)holder.txtCircleLetter.getBackground();
        bgShape.setColor(Color.parseColor(colors[position%4]));

    }

    public class ShopsViewHolder extends
            RecyclerView.ViewHolder {

        TextView shopName;
        RelativeLayout getShopContainer;
        RelativeLayout shopContainer;
        TextView txtCircleLetter;
        TextView pricetxt;
        TextView distancetxt;

        /**
         * The holder is an inner class, so its click listener reads the adapter's current
         * shopsGenerated and mapFrag at tap time rather than at creation time.
         */
        public ShopsViewHolder(View itemView) {
            super(itemView);
            getShopContainer = (RelativeLayout) itemView
                    .findViewById(R.id.testframe);
            shopName = (TextView) itemView
                    .findViewById(R.id.txt_data);
            shopContainer =(RelativeLayout)itemView
                    .findViewById(R.id.lyt_container);
            txtCircleLetter =(TextView)itemView.findViewById(R.id.txtCircle);
            pricetxt=(TextView)itemView.findViewById(R.id.pricetxt);
            distancetxt=(TextView)itemView.findViewById(R.id.distancetxt);
            shopContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The row's layout position is passed on, which is the same index used below
                    // to read the tapped shop from shopsGenerated.
                    mapFrag.showMarkerAt(getLayoutPosition());

                    if(shopsGenerated.get(getLayoutPosition()).realmGet$source().equals("ann") && MyApp.iname!= null && mapFrag.user.realmGet$addresses().size() != 0) {
                       mapFrag.delivery.setVisibility(View.VISIBLE);
                    } else {
                        mapFrag.delivery.setVisibility(View.VISIBLE);
                    }
                    // Fades the details panel to full opacity over 400 ms. The fragment's
                    // detailsFadeListener receives the animation callbacks.
                    mapFrag.detailslyt.animate()
                            .alpha(1.0f).setDuration(400).setListener(mapFrag.detailsFadeListener);
                    mapFrag.clickedShop = shopsGenerated.get(getLayoutPosition());
                    mapFrag.address.setText(shopsGenerated.get(getLayoutPosition()).realmGet$address());
                }
            });

        }

    }
}
