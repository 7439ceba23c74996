/* Stand-in for the Tune attribution SDK event item: holds one purchased item. */
package com.tune;

public class TuneEventItem {
    public final String item;
    public double revenue;
    public double unitPrice;
    public int quantity;

    public TuneEventItem(String item) {
        this.item = item;
    }

    @Override
    public String toString() {
        return "TuneEventItem{" + item + ", revenue=" + revenue + ", unitPrice=" + unitPrice + ", quantity=" + quantity + "}";
    }
}
