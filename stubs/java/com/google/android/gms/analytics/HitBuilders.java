/* Stand-in for Google Analytics (HitBuilders): builds the hit parameter maps that Tracker.send receives. */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> hit = new LinkedHashMap<>();

        public EventBuilder() {
            hit.put("t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("el", label);
        }

        public EventBuilder setValue(long value) {
            return set("ev", Long.toString(value));
        }

        public EventBuilder set(String name, String value) {
            hit.put(name, value);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(hit);
        }
    }

    public static class ScreenViewBuilder {
        private final List<Product> products = new ArrayList<>();
        private final Map<String, List<Product>> impressions = new LinkedHashMap<>();
        private ProductAction productAction;

        public ScreenViewBuilder addProduct(Product product) {
            products.add(product);
            return this;
        }

        public ScreenViewBuilder setProductAction(ProductAction action) {
            productAction = action;
            return this;
        }

        public ScreenViewBuilder addImpression(Product product, String listName) {
            List<Product> list = impressions.get(listName);
            if (list == null) {
                list = new ArrayList<>();
                impressions.put(listName, list);
            }
            list.add(product);
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("t", "screenview");
            if (productAction != null) {
                hit.putAll(productAction.toHitParameters());
            }
            for (int i = 0; i < products.size(); i++) {
                hit.putAll(products.get(i).toHitParameters("pr" + (i + 1)));
            }
            int list = 1;
            for (Map.Entry<String, List<Product>> e : impressions.entrySet()) {
                hit.put("il" + list + "nm", e.getKey());
                for (int i = 0; i < e.getValue().size(); i++) {
                    hit.putAll(e.getValue().get(i).toHitParameters("il" + list + "pi" + (i + 1)));
                }
                list++;
            }
            return hit;
        }
    }
}
