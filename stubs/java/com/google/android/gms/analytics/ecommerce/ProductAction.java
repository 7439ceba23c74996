/* Stand-in for Google Analytics (ecommerce ProductAction): holds the action's values and gives them to the hit map. */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductAction {
    public static final String ACTION_PURCHASE = "purchase";
    public static final String ACTION_CLICK = "click";

    private final Map<String, String> values = new LinkedHashMap<>();

    public ProductAction(String action) {
        values.put("pa", action);
    }

    private ProductAction put(String key, String value) {
        values.put(key, value);
        return this;
    }

    public ProductAction setTransactionId(String id) {
        return put("ti", id);
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return put("ta", affiliation);
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return put("tr", Double.toString(revenue));
    }

    public ProductAction setTransactionTax(double tax) {
        return put("tt", Double.toString(tax));
    }

    public ProductAction setTransactionShipping(double shipping) {
        return put("ts", Double.toString(shipping));
    }

    public ProductAction setTransactionCouponCode(String couponCode) {
        return put("tcc", couponCode);
    }

    public ProductAction setProductActionList(String listName) {
        return put("pal", listName);
    }

    /** The action's hit parameters. */
    public Map<String, String> toHitParameters() {
        return new LinkedHashMap<>(values);
    }

    @Override
    public String toString() {
        return "ProductAction" + values;
    }
}
