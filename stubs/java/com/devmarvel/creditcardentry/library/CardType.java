// Stand-in for the creditcardentry library (com.devmarvel:CreditCardEntry), which is not served.
package com.devmarvel.creditcardentry.library;

import movies.fimplus.vn.andtv.R;

/**
 * Card brands known to the entry fields. name is the brand id handed to the payment gateway,
 * frontResource the card image (0 where the app has none).
 */
public enum CardType {
    VISA("VISA", R.drawable.visa, 16),
    MASTERCARD("Master", R.drawable.ic_mastercard, 16),
    AMEX("AMEX", 0, 15),
    JCB("JCB", 0, 16),
    DINERS("Diners", 0, 14),
    DISCOVER("Discover", 0, 16),
    INVALID("Unknown", 0, 16);

    public final String name;
    public final int frontResource;
    public final int maxLength;

    CardType(String name, int frontResource, int maxLength) {
        this.name = name;
        this.frontResource = frontResource;
        this.maxLength = maxLength;
    }
}
