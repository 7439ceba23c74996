/* Stand-in for Google Analytics (ecommerce Product): holds the product's values and gives them to the hit map. */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class Product {
    private final Map<String, String> values = new LinkedHashMap<>();

    private Product put(String key, String value) {
        values.put(key, value);
        return this;
    }

    public Product setId(String id) {
        return put("id", id);
    }

    public Product setName(String name) {
        return put("nm", name);
    }

    public Product setPrice(double price) {
        return put("pr", Double.toString(price));
    }

    public Product setQuantity(int quantity) {
        return put("qt", Integer.toString(quantity));
    }

    public Product setBrand(String brand) {
        return put("br", brand);
    }

    public Product setCategory(String category) {
        return put("ca", category);
    }

    public Product setVariant(String variant) {
        return put("va", variant);
    }

    public Product setPosition(int position) {
        return put("ps", Integer.toString(position));
    }

    public Product setCustomDimension(int index, String value) {
        return put("cd" + index, value);
    }

    public Product setCouponCode(String couponCode) {
        return put("cc", couponCode);
    }

    /** The product's hit parameters, each key prefixed (e.g. "pr1"). */
    public Map<String, String> toHitParameters(String prefix) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            out.put(prefix + e.getKey(), e.getValue());
        }
        return out;
    }

    @Override
    public String toString() {
        return "Product" + values;
    }
}
