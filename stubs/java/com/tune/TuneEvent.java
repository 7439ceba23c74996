/* Stand-in for the Tune attribution SDK event: holds the values it is built with. */
package com.tune;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TuneEvent {
    private final String name;
    /**
     * Values live only in this map and show only through toString; the real class exposes them
     * through getters such as getRevenue.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public TuneEvent(String name) {
        this.name = name;
    }

    private TuneEvent with(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public TuneEvent withRevenue(double revenue) {
        return with("revenue", revenue);
    }

    public TuneEvent withReceipt(String receipt, String signature) {
        with("receipt", receipt);
        return with("receiptSignature", signature);
    }

    public TuneEvent withLevel(int level) {
        return with("level", level);
    }

    public TuneEvent withQuantity(int quantity) {
        return with("quantity", quantity);
    }

    public TuneEvent withRating(int rating) {
        return with("rating", rating);
    }

    public TuneEvent withContentId(String contentId) {
        return with("contentId", contentId);
    }

    public TuneEvent withContentType(String contentType) {
        return with("contentType", contentType);
    }

    public TuneEvent withCurrencyCode(String currencyCode) {
        return with("currencyCode", currencyCode);
    }

    public TuneEvent withSearchString(String searchString) {
        return with("searchString", searchString);
    }

    public TuneEvent withAdvertiserRefId(String refId) {
        return with("advertiserRefId", refId);
    }

    public TuneEvent withDate1(Date date) {
        return with("date1", date);
    }

    public TuneEvent withDate2(Date date) {
        return with("date2", date);
    }

    public TuneEvent withAttribute1(String value) {
        return with("attribute1", value);
    }

    public TuneEvent withAttribute2(String value) {
        return with("attribute2", value);
    }

    public TuneEvent withAttribute3(String value) {
        return with("attribute3", value);
    }

    public TuneEvent withAttribute4(String value) {
        return with("attribute4", value);
    }

    public TuneEvent withAttribute5(String value) {
        return with("attribute5", value);
    }

    public TuneEvent withEventItems(List<TuneEventItem> items) {
        return with("eventItems", items);
    }

    @Override
    public String toString() {
        return "TuneEvent{" + name + ", " + values + "}";
    }
}
