/*
 * Runs an autocomplete box whose suggestions come from the server. Each filter run sends the typed
 * text together with the latitude and longitude stored in MyApp, waits synchronously for the item
 * list, and publishResults swaps that list into itemList. An optional ProgressWheel is shown while
 * a request runs and hidden when results are published. Each row uses one of two layouts: an entry
 * with a name shows the name, product and starred price, while an entry with no name shows only
 * the product. The static makeSectionOfTextBold bolds the typed text inside a suggestion and is
 * also used by other adapters.
 */
package com.bridelor.annlite.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.Miscellaneous.RetrofitModels;
import com.bridelor.annlite.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;

import timber.log.Timber;

public class ItemSearchAdapter extends ArrayAdapter<RetrofitModels.Item> implements Filterable {
    /**
     * publishResults replaces this list wholesale, and getCount, getItem and getView read only
     * this list. The ArrayAdapter's own list stays empty, because no items are passed to super.
     */
    public ArrayList<RetrofitModels.Item> itemList = new ArrayList<>();
    /**
     * The caller sets this if a spinner should show during searches. While it is null, both
     * showing and hiding are skipped.
     */
    public ProgressWheel wheel;
    Context context;
    /**
     * Holds the last text sent to the server. performFiltering writes it and getView reads it to
     * decide what to bold.
     */
    String searchText = "";
    Handler handler = new Handler();
    private ProgressDialog progrsBar;

    public ItemSearchAdapter(Context context) {
        super(context, R.layout.row_autocomplete_item);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, and convertView is not reused.
        View row = LayoutInflater.from(getContext()).inflate(
                R.layout.row_autocomplete_item, parent, false);
        RetrofitModels.Item item = itemList.get(position);
        TextView itemName = (TextView) row
                .findViewById(R.id.itemAutocomplete);
        TextView price =
                (TextView) row.findViewById(R.id.pricetxt);
        TextView productName =
                (TextView) row.findViewById(R.id.producttxt);
        RelativeLayout itemlyt =
                (RelativeLayout) row.findViewById(R.id.itemlyt);
        RelativeLayout prodlyt =
                (RelativeLayout) row.findViewById(R.id.prodlyt);
        TextView ptxt =
                (TextView) row.findViewById(R.id.prodonly);


        // A null item name marks a product-only entry. Its row shows just the product line, with
        // the query bolded.
        if (item.name == null) {
            itemlyt.setVisibility(View.GONE);
            prodlyt.setVisibility(View.VISIBLE);
            ptxt.setText(item.productName);
            ptxt.setText(makeSectionOfTextBold(item.productName, searchText));
        } else {
            prodlyt.setVisibility(View.GONE);
            itemlyt.setVisibility(View.VISIBLE);
            // In the item layout, the price follows the rupee sign and a space, and a small raised
            // star is appended.
            SpannableStringBuilder cs = new SpannableStringBuilder("\u20b9 " + item.price);
            cs.append(Html.fromHtml("<sup><small>*</small></sup>"));
            price.setText(cs);
            productName.setText(item.productName);
            itemName.setText(makeSectionOfTextBold(item.name, searchText));
        }

        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                // performFiltering runs on the filter's worker thread, so showing the wheel is
                // posted to the handler created with the adapter.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (wheel != null) {
                            wheel.setVisibility(View.VISIBLE);
                        }
                    }
                });

                FilterResults results = new FilterResults();

                // searchText is stored before the request, so rows drawn from these results bold
                // the same text that was searched.
                searchText = charSequence.toString();
                RetrofitModels.WebServices service = MyApp.retrofit.create(RetrofitModels.WebServices.class);
                HashMap<String, Object> params = new HashMap<>();
                params.put("text", charSequence.toString());
                params.put("latitude", MyApp.lat);
                params.put("longitude", MyApp.lng);
                Timber.wtf("autoparams %s", params.toString());
                Call<RetrofitModels.Items> call = service.uploadGetItemsfromText(params);

                try {
                    ArrayList<RetrofitModels.Item> filterData = new ArrayList<>();
                    if (charSequence != null) {
                        // execute blocks the filter thread until the server answers. An
                        // IOException leaves results with no values and a count of 0, which
                        // publishResults handles as no matches.
                        filterData = call.execute().body().items;
                    }
                    results.values = filterData;
                    if (filterData != null) {
                        results.count = filterData.size();
                    } else {
                        results.count = 0;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return results;
            }


            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // The wheel is hidden whatever the outcome, which balances the show posted at the
                // start of the run.
                if (wheel != null) {
                    wheel.setVisibility(View.INVISIBLE);
                }
                // With no matches, itemList keeps its old contents, but notifyDataSetInvalidated
                // tells the dropdown its data is no longer valid.
                if (results != null && results.count > 0) {
                    itemList = (ArrayList<RetrofitModels.Item>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Picking an item puts its name in the text box; for product-only entries that
                // name is null, so the product name goes there, as the map's item click takes it.
                if (!(resultValue instanceof RetrofitModels.Item)) return super.convertResultToString(resultValue);
                RetrofitModels.Item item = (RetrofitModels.Item) resultValue;
                return item.name != null ? item.name : item.productName;
            }
        };
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public RetrofitModels.Item getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    private void initProgressBar(String loaderMessage) {
        // Builds a spinner dialog and shows it at once. Neither back nor an outside touch can
        // cancel it, so only an explicit dismiss closes it.
        progrsBar = new ProgressDialog(context);
        progrsBar.setMessage(loaderMessage);
        progrsBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progrsBar.setCancelable(false);
        progrsBar.setCanceledOnTouchOutside(false);
        progrsBar.setIndeterminate(true);
        progrsBar.show();
    }

    /**
     * Finds the first case-insensitive occurrence of textToBold in text and bolds that span,
     * keeping the original casing. For example, with text "Basmati Rice" and textToBold "rice",
     * the match starts at 8 and ends at 12, so "Rice" is bold. A blank or all-space query, or no
     * match, returns the text with no span. Lowercasing uses Locale.US, so matching does not
     * depend on the device language.
     */
    public static SpannableStringBuilder makeSectionOfTextBold(String text, String textToBold) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        //see if we had a valid search string
        if (textToBold.length() > 0 && !textToBold.trim().equals("")) {
            //returns the original text if there are no matches found
            String testText = text.toLowerCase(Locale.US);
            String testTextToBold = textToBold.toLowerCase(Locale.US);
            int startingIndex = testText.indexOf(testTextToBold);
            int endingIndex = startingIndex + testTextToBold.length();

            if (startingIndex < 0 || endingIndex < 0) {
                return builder.append(text);
            } else if (startingIndex >= 0 && endingIndex >= 0) {

                builder.append(text);
                builder.setSpan(
                        new StyleSpan(Typeface.BOLD), startingIndex, endingIndex, 0);
            }
        } else {
            return builder.append(text);
        }

        return builder;
    }
}
