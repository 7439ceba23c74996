/*
 * Reports analytics to Google Analytics through one Tracker that onCreate builds from the
 * TrackingID entry of getInfo(). Exception reporting, advertising ID collection and automatic
 * activity tracking are turned on for it. Until onCreate runs, getDefaultTracker returns null, and
 * sends inside the try blocks fail and are only logged. trackEvent turns a parameter map into an
 * event hit, and the three-argument form routes its value through it. trackPurchase sends an
 * ecommerce purchase as a screen-view hit, and the measure methods send fixed sample hits.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.minelor.platformsdk.AnalyticsBase;
import com.minelor.platformsdk.AnalyticsUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnalyticsGoogle extends AnalyticsBase {
    private Tracker mTracker;

    /**
     * Synchronized getter for the tracker that every hit in this class goes through.
     */
    public synchronized Tracker getDefaultTracker() {
        return mTracker;
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        ILog("onCreate() keys " + getInfo());

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity.getApplication());
        mTracker = analytics.newTracker(getInfo().optString("TrackingID"));

        //enable Exception reporting.
        mTracker.enableExceptionReporting(true);

        // enable advertising features
        mTracker.enableAdvertisingIdCollection(true);

        // enable auto activity tracking
        mTracker.enableAutoActivityTracking(true);
    }

    @Override
    public void trackEvent(String name, HashMap<String, Object> params) {
        ILog("trackEvent(" + name + "," + params + ") invoked!");
        try {
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            // The event name is only the default action; a params entry named "action" overrides
            // it.
            event.setAction(name);
            if (params != null) {
                Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Object> entry = iter.next();
                    Object value = entry.getValue();
                    String key = entry.getKey();

                    // The special keys label, action, category and value fill the hit's standard
                    // fields. Every other key is set as a raw hit parameter under its own name.
                    if (key.equals("label"))
                        event.setLabel(value.toString());
                    else if (key.equals("action"))
                        event.setAction(value.toString());
                    else if (key.equals("category"))
                        event.setCategory(value.toString());
                    else if (key.equals("value"))
                        event.setValue(((Number) value).longValue());
                    else
                        event.set(key, value.toString());
                }
            }

            getDefaultTracker().send(event.build());
        } catch (Exception e) {
            ELog("trackEvent failed", e);
        }
    }

    @Override
    public void trackEvent(String name, HashMap<String, Object> params, double value) {
        ILog("trackEvent(" + name + "," + params + "," + value + ")");
        // Writes into the caller's map, replacing any existing "value". The cast truncates toward
        // zero, so 3.9 becomes 3 and -2.7 becomes -2. Without params, a new map carries the value.
        if (params == null)
            params = new HashMap<String, Object>();
        params.put("value", (long) value);
        trackEvent(name, params);
    }

    @Override
    public void trackPurchase(String id, String name, double unitPrice, int quantity, String transactionID) {
        ILog("trackPurchase(" + id + "," + name + "," + unitPrice + "," + quantity + "," + transactionID + ")");

        try {
            Product product;
            // Use GA Android SDK API to build product object.
            product = new Product()
                    .setId(id)
                    .setName(name)
                    .setPrice(unitPrice)
                    .setQuantity(quantity)
                    .setBrand("ExampleStudio");

            // Revenue is unitPrice × quantity, and the tax below is fixed at 30% of it: 4.99 × 2
            // gives revenue 9.98 and tax 2.994.
            double totalPayPrice = unitPrice * quantity;
            // A null or empty ID is replaced with one from generateRandomTransactionID, built from
            // the user ID.
            if (transactionID == null || transactionID.isEmpty())
                transactionID = generateRandomTransactionID(getUserID());

            // adding GA ecommerce.
            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                    .setTransactionId(transactionID)
                    .setTransactionAffiliation(AnalyticsUtils.getMarketType())
                    .setTransactionRevenue(totalPayPrice)
                    .setTransactionTax(totalPayPrice * 0.3);

            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                    .addProduct(product)
                    .setProductAction(productAction);

            Tracker t = getDefaultTracker();
            // The screen name is set on the shared tracker, so later hits from it also carry
            // "transaction" until another screen name is set.
            t.setScreenName("transaction");
            t.send(builder.build());
        } catch (Exception e) {
            ELog("trackPurchase failed", e);
        }
    }

    @Override
    public String getVersion() {
        return "Google3.10.1";
    }

    /**
     * Sends a fixed sample product impression in the "Search Results" list on screen
     * "searchResults".
     */
    private void measureImpression() {
        Product product = new Product()
                .setId("P12345")
                .setName("Android Warhol T-Shirt")
                .setCategory("Apparel/T-Shirts")
                .setBrand("Google")
                .setVariant("Black")
                .setPosition(1)
                .setCustomDimension(1, "Member");

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().addImpression(product,
                "Search Results");

        Tracker t = getDefaultTracker();
        t.setScreenName("searchResults");
        t.send(builder.build());
    }

    /**
     * Sends a click on the same fixed sample product from the "Search Results" list.
     */
    private void measureAction() {
        Product product = new Product()
                .setId("P12345")
                .setName("Android Warhol T-Shirt")
                .setCategory("Apparel/T-Shirts")
                .setBrand("Google")
                .setVariant("Black")
                .setPosition(1)
                .setCustomDimension(1, "Member");

        ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK)
                .setProductActionList("Search Results");

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction);

        Tracker t = getDefaultTracker();
        t.setScreenName("searchResults");
        t.send(builder.build());
    }

    /**
     * Sends a fixed sample purchase with hard-coded transaction ID, revenue, tax, shipping and
     * coupon values on screen "transaction".
     */
    private void measureTransaction() {
        Product p1 = new Product()
                .setId("P12345")
                .setName("Android Warhol T-Shirt")
                .setCategory("Apparel/T-Shirts")
                .setBrand("Google")
                .setVariant("black")
                .setPrice(29.20)
                .setCouponCode("APPARELSALE")
                .setQuantity(1);

        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId("T12345")
                .setTransactionAffiliation("Google Store - Online")
                .setTransactionRevenue(37.39)
                .setTransactionTax(2.85)
                .setTransactionShipping(5.34)
                .setTransactionCouponCode("SUMMER2013");

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(p1)
                .setProductAction(productAction);

        Tracker t = getDefaultTracker();
        t.setScreenName("transaction");
        t.send(builder.build());
    }
}
