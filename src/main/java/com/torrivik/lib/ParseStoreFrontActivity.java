/*
 * Lists store items of one type from ParseStoreManager, taking the type from the launching
 * intent's EXTRA_TYPE. Type 2 shows events with dates, other types show priced items with images,
 * and type 0 can also show a phone order button. Each onStart reloads on a worker thread and posts
 * back to the UI thread either an error toast and finish or a new adapter; the ViewSwitcher shows
 * child 0 while loading and child 1 once the list is set. Tapping a row passes its fields to
 * StoreItemActivity, and onHome and onRefresh set ParseStoreManager.refresh before leaving or
 * reloading.
 */
package com.torrivik.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.torrivik.lib.helpers.ParseStoreManager;
import com.torrivik.lib.helpers.ParseStoreManager.ParseStoreItem;
import com.parse.ParseException;

import java.util.List;

public class ParseStoreFrontActivity extends Activity {

    /**
     * Same string MenuActivity passes as a literal to StoreFrontActivity, so both store screens
     * read the type under one key.
     */
    public static final String EXTRA_TYPE = "com.torrivik.lib.StoreFrontActivity.type";

    public class ParseStoreAdapter extends ArrayAdapter<ParseStoreItem> {
        public ParseStoreAdapter(final Context context, final List<ParseStoreItem> objects) {
            // R.id.name is the TextView the base ArrayAdapter would fill, but getView below
            // inflates and fills its own views.
            super(context, R.layout.listitem_shop, R.id.name, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // The layout is picked only when inflating, and recycled views are reused as they
                // are; this holds because mStoreType is set once in onCreate and never changes.
                if (mStoreType == 2) {
                    convertView = inflater.inflate(R.layout.listitem_event, null, false);
                } else {
                    convertView = inflater.inflate(R.layout.listitem_shop, null, false);
                }
            }

            ParseStoreItem item = getItem(position);

            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView description = (TextView) convertView.findViewById(R.id.description);
            name.setText(item.title);
            // Rows are recycled, so a missing description is set to empty rather than left over
            // from an earlier item.
            if (item.description != null)
                description.setText(item.description);
            else
                description.setText("");

            if (mStoreType != 2) {
                TextView price = (TextView) convertView.findViewById(R.id.price);
                price.setText(item.price);

                ImageView iv = (ImageView) convertView.findViewById(R.id.image);

                // Clears any image left over from a recycled row before this item's image is
                // decoded.
                iv.setImageResource(android.R.color.transparent);

                if (item.image != null) {
                    try {
                        // Decodes the bytes on every bind; a ParseException leaves the transparent
                        // placeholder in place.
                        byte[] bytes = item.image.getData();
                        iv.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                TextView date = (TextView) convertView.findViewById(R.id.date);
                date.setText(item.date);
            }
            return convertView;
        }
    }

    private static final String TAG = "ParseStoreFrontActivity";
    private ViewSwitcher mViewSwitcher;
    private ListView mListView;
    private List<ParseStoreItem> mList;
    private ParseStoreManager mStoreManager;
    private int mStoreType;
    private Handler mHandler;
    private String noimage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storefront);
        mHandler = new Handler();

        // Get the store type out of the extra, also handle events specially
        Intent intent = getIntent();
        // The launching intent must carry extras or getExtras() is null; a missing EXTRA_TYPE key
        // reads as 0, the food type.
        mStoreType = intent.getExtras().getInt(EXTRA_TYPE);

        mListView = (ListView) findViewById(android.R.id.list);

        // Special case for hiding the food order section
        if (mStoreType != 0 || "".equals(getString(R.string.food_order_number)))
            findViewById(R.id.order).setVisibility(View.INVISIBLE);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                Intent intent = new Intent(list.getContext(), StoreItemActivity.class);
                ParseStoreItem item = (ParseStoreItem) list.getItemAtPosition(position);
                intent.putExtra("com.torrivik.lib.StoreItemActivity.name", item.title);
                intent.putExtra("com.torrivik.lib.StoreItemActivity.dateprice",
                        item.date != null ? item.date : item.price);
                if (item.image != null) {
                    intent.putExtra("com.torrivik.lib.StoreItemActivity.image", item.image.getUrl());
                } else {
                    // Rows with no image pass the logo URL from resources instead.
                    noimage = getResources().getString(R.string.logo_url);
                    intent.putExtra("com.torrivik.lib.StoreItemActivity.image", noimage);
                }
                intent.putExtra("com.torrivik.lib.StoreItemActivity.description", item.description);
                startActivity(intent);

            }
        });

        mViewSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reloading in onStart means that coming back from StoreItemActivity also fetches the list
        // again.
        refresh();
    }

    public void onHome(View v) {
        ParseStoreManager.refresh = "noway";
        finish();
    }

    private void refresh() {

        // Reset from the last time and do some network IO
        mViewSwitcher.setDisplayedChild(0);
        // Created on the UI thread, so every view change and finish() posted from the worker runs
        // there.
        final Handler h = new Handler();
        final Activity activity = this;
        (new Thread(new Runnable() {
            @Override
            public void run() {

                // Do blocking IO here
                ParseStoreManager.flush();
                // Assigned on the worker thread and read in the posted runnable, which is posted
                // only after this assignment.
                mStoreManager = ParseStoreManager.getInstance(activity);

                if (mStoreManager == null) {
                    // Fail - store couldn't load; the toast must be shown
                    // from the UI thread.
                    h.post(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, R.string.store_load_error, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } else {
                    h.post(new Runnable() {
                        public void run() {

                            // Set up our list adapter
                            mList = mStoreManager.getList(mStoreType);
                            Log.d(TAG, "List contains " + mList.size() + " entries");
                            // Each refresh builds a new adapter over the fetched list and replaces
                            // the old one.
                            mListView.setAdapter(new ParseStoreAdapter(activity, mList));
                            mViewSwitcher.setDisplayedChild(1);
                        }
                    });
                }
            }
        })).start();

    }

    public void onRefresh(View v) {
        // refresh is a static string on ParseStoreManager; this handler and onHome set different
        // values before reloading or leaving.
        ParseStoreManager.refresh = "youbet";
        refresh();
    }

    public void onOrder(View v) {
        // Builds a tel: URI from the food order number string and opens it with ACTION_VIEW.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("tel:%s", getResources().getString(
                R.string.food_order_number))));
        startActivity(i);
    }
}
