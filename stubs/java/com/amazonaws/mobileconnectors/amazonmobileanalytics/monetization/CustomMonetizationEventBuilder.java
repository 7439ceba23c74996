/* Stand-in for the Amazon mobile analytics purchase event builder: builds an AnalyticsEvent from the values it is given. */
package com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;

public class CustomMonetizationEventBuilder {
    private final EventClient eventClient;
    private String store;
    private String productId;
    private Double itemPrice;
    private Double quantity;
    private String currency;

    private CustomMonetizationEventBuilder(EventClient eventClient) {
        this.eventClient = eventClient;
    }

    public static CustomMonetizationEventBuilder create(EventClient eventClient) {
        return new CustomMonetizationEventBuilder(eventClient);
    }

    public CustomMonetizationEventBuilder withStore(String value) {
        store = value;
        return this;
    }

    public CustomMonetizationEventBuilder withProductId(String value) {
        productId = value;
        return this;
    }

    public CustomMonetizationEventBuilder withItemPrice(double value) {
        itemPrice = value;
        return this;
    }

    public CustomMonetizationEventBuilder withQuantity(double value) {
        quantity = value;
        return this;
    }

    public CustomMonetizationEventBuilder withCurrency(String value) {
        currency = value;
        return this;
    }

    /** A purchase event holding the store, product and currency as attributes and price and quantity as metrics. */
    public AnalyticsEvent build() {
        // Builds the event from whatever was set, nulls included. The SDK's build returns null
        // when required fields are missing.
        return eventClient.createEvent("purchase")
                .withAttribute("store", store)
                .withAttribute("productId", productId)
                .withAttribute("currency", currency)
                .withMetric("itemPrice", itemPrice)
                .withMetric("quantity", quantity);
    }
}
