// Stand-in for the creditcardentry library (com.devmarvel:CreditCardEntry), which is not served.
package com.devmarvel.creditcardentry.fields;

import android.content.Context;
import android.util.AttributeSet;

import com.devmarvel.creditcardentry.internal.CreditCardUtil;

/**
 * Expiry field: keeps the text as MM/YY and, once complete, checks the month and that the date
 * is not in the past.
 */
public class ExpDateText extends CreditEntryFieldBase {

    public ExpDateText(Context context) {
        super(context);
    }

    public ExpDateText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpDateText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String format(String text) {
        String formatted = CreditCardUtil.formatExpDate(text);
        if (delegate != null && formatted.length() == 5) {
            if (CreditCardUtil.isValidExpDate(formatted)) {
                delegate.onExpirationDateValid(formatted);
            } else {
                delegate.onBadInput(this);
            }
        }
        return formatted;
    }
}
