/*
 * Holds one product's title and thumbnail URL in public, mutable fields.
 */
package com.jalrotec.tac.home;

public class ProductItem {
    public String mTitle;
    public String mThumbUrl;

    public ProductItem(String title, String thumbUrl) {
        mThumbUrl = thumbUrl;
        mTitle = title;
    }
}
