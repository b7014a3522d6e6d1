// Stand-in for the creditcardentry library (com.devmarvel:CreditCardEntry), which is not served.
package com.devmarvel.creditcardentry.fields;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.devmarvel.creditcardentry.internal.CreditCardFieldDelegate;

/**
 * An EditText that reformats its text after every change and reports to a delegate.
 */
public abstract class CreditEntryFieldBase extends EditText implements TextWatcher {

    protected CreditCardFieldDelegate delegate;
    private boolean formatting;

    public CreditEntryFieldBase(Context context) {
        super(context);
        addTextChangedListener(this);
    }

    public CreditEntryFieldBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public CreditEntryFieldBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTextChangedListener(this);
    }

    public void setDelegate(CreditCardFieldDelegate delegate) {
        this.delegate = delegate;
    }

    public CreditCardFieldDelegate getDelegate() {
        return delegate;
    }

    /**
     * Returns the formatted form of the text and reports to the delegate.
     */
    protected abstract String format(String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) return;
        formatting = true;
        String formatted = format(s.toString());
        if (!formatted.equals(s.toString())) {
            s.replace(0, s.length(), formatted);
        }
        formatting = false;
    }
}
