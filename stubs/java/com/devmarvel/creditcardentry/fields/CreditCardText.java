// Stand-in for the creditcardentry library (com.devmarvel:CreditCardEntry), which is not served.
package com.devmarvel.creditcardentry.fields;

import android.content.Context;
import android.util.AttributeSet;

import com.devmarvel.creditcardentry.internal.CreditCardUtil;
import com.devmarvel.creditcardentry.library.CardType;

/**
 * Card number field: groups the digits, follows the brand from the prefix and checks length and
 * Luhn once the number is complete.
 */
public class CreditCardText extends CreditEntryFieldBase {

    private CardType type = CardType.INVALID;

    public CreditCardText(Context context) {
        super(context);
    }

    public CreditCardText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreditCardText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CardType getType() {
        return type;
    }

    @Override
    protected String format(String text) {
        String number = CreditCardUtil.cleanNumber(text);
        CardType newType = CreditCardUtil.findCardType(number);
        if (newType != type) {
            type = newType;
            if (delegate != null) delegate.onCardTypeChange(type);
        }
        if (delegate != null && number.length() >= type.maxLength) {
            if (CreditCardUtil.isValidNumber(number)) {
                delegate.onCreditCardNumberValid(number);
            } else {
                delegate.onBadInput(this);
            }
        }
        return CreditCardUtil.formatNumber(number, type);
    }
}
