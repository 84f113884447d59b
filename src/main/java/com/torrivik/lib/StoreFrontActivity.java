/*
 * Lists the items of one store category, chosen by the int extra EXTRA_TYPE, taken from the
 * StoreManager singleton and shown through StoreAdapter. Tapping a row opens StoreItemActivity
 * with the item's name, its date or price, and its long description. Row thumbnails are loaded by
 * ImageCache using the activity's handler. If no store manager is available, a toast is shown and
 * the screen closes. onHome and onOrder are view click handlers.
 */
package com.torrivik.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.torrivik.lib.helpers.ImageCache;
import com.torrivik.lib.helpers.StoreManager;

import java.util.List;

public class StoreFrontActivity extends Activity {
    /**
     * Intent extra key for the store type int passed to getList.
     */
    public static final String EXTRA_TYPE = "com.torrivik.lib.StoreFrontActivity.type";
    
    private StoreManager mStoreManager;
    private List<StoreManager.StoreItem> mList;
    private ListView mListView;
    private int mStoreType;
    
    /**
     * Created in onCreate and passed to ImageCache.setImage for every row the adapter binds.
     */
    private Handler mHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_storefront);
        
        mHandler = new Handler();
        
        Intent intent = getIntent();
        
        // getExtras() is dereferenced directly, so an intent with no extras throws a
        // NullPointerException; a bundle without this key yields 0.
        mStoreType = intent.getExtras().getInt(EXTRA_TYPE);
        
        mStoreManager = StoreManager.getInstance(this);
        // A null manager means the list cannot be built. The else branch is what keeps the list
        // setup from running after finish(), since finish() does not stop this method.
        if (mStoreManager == null) {
            Toast.makeText(this, R.string.store_load_error, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mList = mStoreManager.getList(mStoreType);
            // Debug logging of every loaded item name.
            for (StoreManager.StoreItem item : mList) {
                Log.d("TEST", "Item: " + item.name);
            }
            mListView = (ListView) findViewById(android.R.id.list);
            mListView.setAdapter(new StoreAdapter(this, mList));
            // The order button stays visible only for store type 0 with a non-empty
            // food_order_number; for example, type 1 or an empty number hides it. INVISIBLE keeps
            // its space in the layout.
            if (mStoreType != 0 || "".equals(getString(R.string.food_order_number))) {
                findViewById(R.id.order).setVisibility(View.INVISIBLE);
            }
            // The JSON store loads here at once: its layout's spinner and Refresh are the Parse store's
            findViewById(R.id.switcher).setVisibility(View.GONE);
            
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    // Launch store item activity.
                    Intent intent = new Intent(adapter.getContext(), StoreItemActivity.class);
                    StoreManager.StoreItem item = (StoreManager.StoreItem) adapter.getItemAtPosition(position);
                    intent.putExtra("com.torrivik.lib.StoreItemActivity.name", item.name);
                    // Items with a date send the date, and others send the price, under one extra
                    // key.
                    intent.putExtra("com.torrivik.lib.StoreItemActivity.dateprice", item.date != null ? item.date : item.price);
                    intent.putExtra("com.torrivik.lib.StoreItemActivity.description", item.descriptionLong);
                    startActivity(intent);
                }
            });
        }
        
    }
    
    public void onHome(View v) {
        this.finish();
    }
    
    public void onOrder(View v) {
        // ACTION_VIEW on a tel: URI opens the dialer with the configured number rather than
        // placing the call.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + getResources().getString(R.string.food_order_number)));
        startActivity(i);
    }
    
    /**
     * Row adapter over the store list. The super constructor names R.id.name as its default text
     * view, but getView fills every field itself.
     */
    public class StoreAdapter extends ArrayAdapter<StoreManager.StoreItem> {
        
        public StoreAdapter(Context context, List<StoreManager.StoreItem> objects) {
            super(context, R.layout.listitem_shop, R.id.name, objects);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            // Rows are recycled. A null convertView is inflated once; otherwise the old view is
            // rebound to this position's item, so every field must be set on each call.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listitem_shop, null, false);
            }
            
            ImageView iv = (ImageView) convertView.findViewById(R.id.image);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView description = (TextView) convertView.findViewById(R.id.description);
            
            StoreManager.StoreItem item = getItem(position);
            
            // Runs on every bind, including recycled rows, so the image view is set for the
            // current item.
            ImageCache.setImage(convertView.getContext(),item.thumbImage,iv,mHandler);
    
            name.setText(item.name);
            description.setText(item.description);
            
            return convertView;
            
        }
        
    }
}
