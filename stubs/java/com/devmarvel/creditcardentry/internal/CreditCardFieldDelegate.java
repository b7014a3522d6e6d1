// Stand-in for the creditcardentry library (com.devmarvel:CreditCardEntry), which is not served.
package com.devmarvel.creditcardentry.internal;

import android.widget.EditText;

import com.devmarvel.creditcardentry.fields.CreditEntryFieldBase;
import com.devmarvel.creditcardentry.library.CardType;

public interface CreditCardFieldDelegate {

    void onCardTypeChange(CardType type);

    void onCreditCardNumberValid(String creditCardNumber);

    void onExpirationDateValid(String dateString);

    void onBadInput(EditText field);

    void focusOnPreviousField(CreditEntryFieldBase field);
}
