/*
 * An on-screen keyboard for remote or D-pad input that builds text as a list of key strings and
 * mirrors it into a registered TextView or EditText. The two-argument constructor reads a type
 * attribute. Unless that type is "number", it inflates the key grid and labels it lowercase.
 * setContentKey relabels the same child buttons for lowercase, uppercase or symbol layouts, while
 * setNumberKey hides all but ten keys to form a digit pad. Clicks, including performClick from
 * hardware keys, go through the listener from setOnclickItem, while Enter and D-pad center in
 * dispatchKeyEvent act on the focused key directly and add the OTP and voice callbacks. Call
 * registerView first so typing starts from the view's current text; after each change the full
 * text is reported to onTextChangedListener and written back to that view.
 */
package movies.fimplus.vn.andtv.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import movies.fimplus.vn.andtv.R;

/**
 * Keys of keyBoardLayout are addressed by child position throughout. In the letter layouts,
 * children 0–25 are letters, 26–35 are digits and 36 is the symbol key. D-pad wrapping treats
 * 0–12, 13–25 and 26–37 as rows.
 */
public class CustomKeyboard extends GridLayout {
    private Context context;
    private GridLayout keyBoardLayout;
    /**
     * Copy of the first key's layout params, kept and reused by every setContentKey call, which
     * edits its column span and margins and re-applies it to collapse or restore that key.
     */
    private GridLayout.LayoutParams params;
    /**
     * Typed text as one entry per key press, or one per character after registerView; showText
     * joins the entries and delete drops the last one, so a multi-character label is removed in
     * one step.
     */
    private ArrayList<String> content;
    /**
     * Current layout: 1 lowercase, 2 uppercase, 3 symbols; written only at the end of
     * setContentKey and read by the up/ctrl handlers, D-pad wrapping and hardware key mapping.
     */
    private int option;
    private Button firstButton, btnClear, btnClearAll, btnCtrl;
    private ImageButton btnSpace, btnUp, btnVoiceSearch;
    /**
     * Entry i labels child i in the lowercase layout, so "a" is child 0, "1" is child 26 and "0"
     * is child 35; the hardware key mapping in dispatchKeyEvent depends on these positions.
     */
    private String[] listKey1 = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m",
            "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z",
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "#+-"};

    /**
     * Same positions as listKey1 for the uppercase layout; only the letters differ.
     */
    private String[] listKey2 = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "#+-"};

    /**
     * Labels for children 1–35 in the symbol layout; entry 0 is never read because the loop starts
     * at 1 while the first key is collapsed. Hardware punctuation maps to these indices, e.g.
     * comma at 21, period at 25.
     */
    private String[] listKey3 = {"", "-", "/", ":", ";", "(", ")", "$", "&", "@", "\"",
            "*", "+", "=", "[", "]", "{", "}", "#", "%", "^", ",", "?", "!", "'", ".",
            "_", "\\", "|", "~", "<", ">", "¥", "£", "¥", "•"};

    /**
     * Written to children 15–24 by setNumberKey(true): listKey4[0] goes to child 15, so hardware 0
     * lands on child 15 and 9 on child 24.
     */
    private String[] listKey4 = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9"};

    /**
     * Restored to children 15–24 when number mode is turned off; these equal listKey1[15..24] (p
     * to y), so the restored letters are lowercase whatever the current option is.
     */
    private String[] listKey5 = {"p", "q", "r", "s", "t","u", "v", "w", "x", "y"};
    /**
     * Comes from the first attribute of the custom_keyboard styleable; "number" makes initView
     * skip inflating entirely.
     */
    private String type = "";
    /**
     * isNumber switches D-pad wrapping and hardware mapping to the ten-digit layout; isVoiceSearch
     * gates the voice callback; isOtp routes Enter on delete and on keys to mOnKeyOtpListener.
     */
    private boolean isNumber = false, isVoiceSearch = false, isOtp = false;
    public onTextChangedListener mOnTextChangedListener = null;
    public onKeyClickListener mOnKeyClickListener = null;
    public onKeyOtpListener mOnKeyOtpListener = null;
    /**
     * Registered target whose text is overwritten from content after each change; while null,
     * changes reach only the listeners.
     */
    View view = null;

    /**
     * This constructor sets neither context nor the key fields and never calls initView, so
     * methods that touch keys, content or the input manager need the two-argument constructor.
     */
    public CustomKeyboard(Context context) {
        super(context, null);
    }

    public CustomKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        // Reads index 0 of the styleable array before recycling; a missing attribute yields null
        // and leaves type as "".
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.custom_keyboard);
        CharSequence typeText = a.getString(0);
        a.recycle();
        if (typeText != null) {
            type = typeText.toString();
        }
        // Must run after type is set, because initView checks it to decide whether to inflate.
        initView(context, attrs);
    }

    public CustomKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With any type other than "number", inflates the layout into this view and collects the
     * control buttons. It then labels the grid lowercase and attaches a click listener to every
     * grid child. With "number", nothing is inflated and all key fields stay null.
     */
    public void initView(Context context, AttributeSet attrs) {
        if (!type.equals("number")) {
            inflate(context, R.layout.custom_keyboard, this);
            firstButton = findViewById(R.id.btn_first);
            btnVoiceSearch = findViewById(R.id.btn_voice);
            btnCtrl = findViewById(R.id.btn_ctrl);
            btnUp = findViewById(R.id.btn_up);
            btnSpace = findViewById(R.id.btn_space);
            btnClear = findViewById(R.id.btn_delete);
            btnClearAll = findViewById(R.id.btn_clear_all);
            keyBoardLayout = findViewById(R.id.gl_container);
            // copy layout params of the first button
            params = new GridLayout.LayoutParams(firstButton.getLayoutParams());
            content = new ArrayList<>();
            // Starts in the lowercase layout, which also sets option to 1 before any click can
            // read it.
            setContentKey(1, null);
            setOnclickItem();
        }
    }

    /**
     * Relabels the shared key buttons in place. Option 3 collapses child 0, labels children 1–35
     * from listKey3 and shows text on btnCtrl. Any other option restores child 0 with span 1 and
     * 2dp margins. Options 1 and 2 then label children 0–36, e.g. option 2 gives child 0 "A",
     * child 26 "1" and child 36 "#+-".
     */
    private void setContentKey(int option, String text) {
        keyBoardLayout.requestLayout();
        //handle sets content for other controls
        if (option == 3) {
            firstButton.setVisibility(INVISIBLE);
            // A zero-size column spec lets the invisible first key take no grid column; INVISIBLE
            // alone would still keep its cell.
            params.columnSpec = spec(0, 0);
            firstButton.setLayoutParams(params);
            for (int i = 1; i <= 35; i++) {
                Button btnIndex = (Button) keyBoardLayout.getChildAt(i);
                btnIndex.setText(listKey3[i]);
            }
            // btnCtrl then shows "ABC" or "abc", naming the letter layout to return to; the ctrl
            // handler reads it and the up key flips it while symbols are shown.
            btnCtrl.setText(text);
        } else {
            firstButton.setVisibility(VISIBLE);
            params.columnSpec = spec(0, 1);
            // 2dp converted and rounded up, e.g. at 240 dpi 2 × 240 / 160 = 3.0 gives 3 px, and at
            // 213 dpi 2.66 also gives 3 px.
            int margins = (int) Math.ceil(convertDpToPixels(2, context));
            params.setMargins(margins, margins, margins, margins);
            firstButton.setLayoutParams(params);
        }
        // thiet lap noi dung cho cac phim khi nhay len chu thuong hoac chu hoa
        if (option == 1) {
            // listKey1 and listKey2 have 37 entries, so the grid must hold at least 37 Button
            // children at positions 0–36.
            for (int i = 0; i <= 36; i++) {
                Button btnIndex = (Button) keyBoardLayout.getChildAt(i);
                btnIndex.setText(listKey1[i]);
            }
        } else if (option == 2) {
            for (int i = 0; i <= 36; i++) {
                Button btnIndex = (Button) keyBoardLayout.getChildAt(i);
                btnIndex.setText(listKey2[i]);
            }
        }
        // Stored last, so the handlers that read option after this call see the new layout.
        this.option = option;

    }

    /**
     * Every grid child gets the same listener, which edits content by view id, then notifies the
     * text listener and writes the text back. Touch clicks reach it, and so do the performClick
     * calls dispatchKeyEvent makes for space, delete and hardware character keys.
     */
    private void setOnclickItem() {
        // xu ly su kien cho phim ms` click 
        for (int i = 0; i < keyBoardLayout.getChildCount(); i++) {
            keyBoardLayout.getChildAt(i).setOnClickListener(new OnClickListener() {
                public void onClick(View view) {

                    switch (view.getId()) {
                        case R.id.btn_clear_all:
                            // This path only empties content; the OTP clear-all callback is raised
                            // only from the Enter path.
                            content.clear();
                            break;
                        case R.id.btn_delete:
                            // Delete on empty content does nothing rather than throwing.
                            if (!content.isEmpty()) {
                                content.remove(content.size() - 1);
                            }
                            break;
                        case R.id.btn_space:
                            // Space is only added after some text, so the text never starts with a
                            // space: empty content plus space stays "".
                            if (!content.isEmpty()) {
                                content.add(" ");
                            }
                            break;
                        // In letter layouts the up key swaps 1 and 2; in symbols it only flips the
                        // btnCtrl label, so a later ctrl press returns to the chosen case.
                        case R.id.btn_up:
                            if (option != 3) {
                                if (option == 1) {
                                    setContentKey(2, null);
                                } else {
                                    setContentKey(1, null);
                                }
                            } else if (btnCtrl.getText().equals("ABC")) {
                                btnCtrl.setText("abc");
                            } else {
                                btnCtrl.setText("ABC");
                            }
                            break;
                        // From letters, switches to symbols and records the case in the label
                        // ("ABC" from uppercase, "abc" from lowercase); from symbols, that label
                        // picks the letter layout to go back to.
                        case R.id.btn_ctrl:
                            if (option != 3) {
                                if (option == 2) {
                                    setContentKey(3, "ABC");
                                } else {
                                    setContentKey(3, "abc");
                                }
                            } else {
                                if (btnCtrl.getText().equals("ABC")) {
                                    setContentKey(2, null);
                                } else if (btnCtrl.getText().equals("abc")) {
                                    setContentKey(1, null);
                                }
                            }
                            break;
                        default:
                            // Any other Button child appends its label. Children that are not
                            // Buttons, such as an ImageButton, add nothing but still trigger the
                            // notify and write-back below.
                            if (view instanceof Button) {
                                content.add(((Button) view).getText().toString());
                            }

                    }

                    // The listener gets the whole text, not the pressed key, and fires before the
                    // registered view is updated.
                    if (mOnTextChangedListener != null) {
                        mOnTextChangedListener.ontextChanged(showText());
                    }
                    addTextToView();
                }
            });
        }
    }

    public void setOnTextChangedListener(onTextChangedListener mOnTextChangedListener) {
        this.mOnTextChangedListener = mOnTextChangedListener;
    }

    public void setOnKeyClickListener(onKeyClickListener mOnKeyClickListener) {
        this.mOnKeyClickListener = mOnKeyClickListener;
    }

    /**
     * This listener is only called from the Enter/center path in dispatchKeyEvent, never from the
     * click listener.
     */
    public void setOnKeyOtpListener(onKeyOtpListener mOnKeyOtpListener) {
        this.mOnKeyOtpListener = mOnKeyOtpListener;
    }

    /**
     * Sets the target, hides the system soft keyboard and reloads content from the view's current
     * text. Passing null clears the target but leaves content untouched. Nothing is written back
     * or reported here; the view keeps its text until the next key changes it.
     */
    public void registerView(View view) {
        this.view = view;
        if (view != null) {
            hideKeyboardSystem(view);
            if (!this.content.isEmpty()) {
                this.content.clear();
            }
            String textView = "";
            // EditText is tested first though it is a TextView too; both branches read the same
            // getText().
            if (view instanceof EditText) {
                textView = ((EditText) view).getText().toString();
            } else if (view instanceof TextView) {
                textView = ((TextView) view).getText().toString();
            }
            if (!textView.equals("")) {
                // Splitting on "" yields single-character pieces, so each later delete removes one
                // character of the loaded text.
                String[] arrText = textView.split("");
                for (int i = 0; i < arrText.length; i++) {
                    this.content.add(arrText[i]);
                }
            }
        }
    }

    /**
     * key is a child position of the grid; an index with no child makes getChildAt return null and
     * requestFocus throw. The D-pad wrapping below relies on this.
     */
    public void requestFocusKey(int key) {
        keyBoardLayout.getChildAt(key).requestFocus();
    }

    /**
     * Checks only the direct children of the grid, so focus on the registered view or elsewhere
     * returns false.
     */
    public boolean isFocus() {
        for (int i = 0; i < keyBoardLayout.getChildCount(); i++) {
            if (keyBoardLayout.getChildAt(i).isFocused()) {
                // focus now
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the focused grid child or null; dispatchKeyEvent treats null as "no key to press"
     * and leaves Enter unconsumed.
     */
    public View getFocusView() {
        for (int i = 0; i < keyBoardLayout.getChildCount(); i++) {
            if (keyBoardLayout.getChildAt(i).isFocused()) {
                return keyBoardLayout.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Same index rule as requestFocusKey: a position with no child throws.
     */
    public boolean isKeyFocused(int index) {
        return keyBoardLayout.getChildAt(index).isFocused();
    }

    /**
     * Reports 1, 2 or 3 only; number mode is tracked separately by isNumber and does not change
     * this value.
     */
    public int getTypeKeyboard() {
        return this.option;
    }

    public View getRegisterView(){
        if (this.view != null) {
            return this.view;
        } else {
            return null;
        }
    }

    /**
     * Goes through btnUp's click listener, so it toggles case (or the ctrl label in symbols) and
     * also notifies and writes back the text.
     */
    public void setCapitlizeOption(){
        btnUp.performClick();
    }

    /**
     * Joins entries in insertion order; empty content gives "", and ["a", "#+-", " "] gives "a#+-
     * ".
     */
    private String showText() {
        String textView = "";
        for (String i : content) {
            textView += i;
        }
        return textView;
    }

    /**
     * Replaces the registered view's whole text with showText(), so any edit made to the view
     * outside this keyboard is lost on the next key.
     */
    private void addTextToView() {
        if (this.view != null) {
            if (this.view instanceof EditText) {
                ((EditText) view).setText(showText());
            } else if (this.view instanceof TextView) {
                ((TextView) view).setText(showText());
            }

        }
    }

    /**
     * Clears any set animation on every grid child first so that only the given key plays the
     * focus animation.
     */
    private void setAnimationKeyFocus(View view) {
        for (int i = 0; i < keyBoardLayout.getChildCount(); i++) {
            keyBoardLayout.getChildAt(i).setAnimation(null);
        }
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.custom_keyboard_key_focus));
    }

    /**
     * Handles ACTION_DOWN only and never calls super, so grid children get no key events through
     * this method. Returning false leaves the event to the framework's default handling, such as
     * focus movement. It runs in three stages: space, delete and Enter; D-pad wrap at row ends;
     * then hardware character keys mapped to a child index and clicked.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_SPACE:
                    // Focusing the on-screen key before clicking it keeps the highlight on the key
                    // that acts; the click listener then edits content.
                    btnSpace.requestFocus();
                    btnSpace.performClick();
                    return true;
                case KeyEvent.KEYCODE_DEL:
                    // Goes through the click listener, which removes the last entry without
                    // checking isOtp.
                    btnClear.requestFocus();
                    btnClear.performClick();
                    return true;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // button on keyboard clicked by keycode enter or center
                    View currentFocusKey = getFocusView();
                    if (currentFocusKey != null) {
                        switch (currentFocusKey.getId()) {
                            case R.id.btn_space:
                                // Same leading-space rule as the click path; the view is rewritten
                                // only when a space was actually added.
                                if (!content.isEmpty()) {
                                    content.add(" ");
                                    addTextToView();
                                }
                                break;
                            case R.id.btn_delete:
                                // In OTP mode content is left as is and the decision goes to the
                                // listener; without a listener the press does nothing.
                                if (isOtp) {
                                    if (mOnKeyOtpListener != null) {
                                        mOnKeyOtpListener.onBtnClearClick();
                                    }
                                } else {
                                    if (!content.isEmpty()) {
                                        content.remove(content.size() - 1);
                                        addTextToView();
                                    }
                                }
                                break;
                            case R.id.btn_clear_all:
                                if (!content.isEmpty()) {
                                    content.clear();
                                    addTextToView();
                                }

                                // The clear-all callback fires whenever a listener is set,
                                // regardless of isOtp or whether content was already empty.
                                if (mOnKeyOtpListener != null) {
                                    mOnKeyOtpListener.onBtnClearAllClick();
                                }
                                break;
                            case R.id.btn_ctrl:
                                // Same layout switching as the click listener's ctrl case.
                                if (option != 3) {
                                    if (option == 2) {
                                        setContentKey(3, "ABC");
                                    } else {
                                        setContentKey(3, "abc");
                                    }
                                } else {
                                    if (btnCtrl.getText().equals("ABC")) {
                                        setContentKey(2, null);
                                    } else if (btnCtrl.getText().equals("abc")) {
                                        setContentKey(1, null);
                                    }
                                }
                                break;
                            case R.id.btn_up:
                                if (option != 3) {
                                    if (option == 1) {
                                        setContentKey(2, null);
                                    } else {
                                        setContentKey(1, null);
                                    }
                                } else if (btnCtrl.getText().equals("ABC")) {
                                    btnCtrl.setText("abc");
                                } else {
                                    btnCtrl.setText("ABC");
                                }
                                break;
                            case R.id.btn_voice:
                                // The voice callback needs both isVoiceSearch and a listener;
                                // content is not changed.
                                if (isVoiceSearch) {
                                    if (mOnKeyClickListener != null) {
                                        mOnKeyClickListener.onBtnVoiceSearchClick();
                                    }
                                }
                                break;
                            default:
                                if (currentFocusKey instanceof Button) {
                                    // The OTP number callback fires for any Button label, not only
                                    // digits, and before the label is appended.
                                    if (isOtp && mOnKeyOtpListener != null) {
                                        mOnKeyOtpListener.onBtnNumberClick();
                                        content.add(((Button) currentFocusKey).getText().toString());
                                        addTextToView();
                                    } else {
                                        content.add(((Button) currentFocusKey).getText().toString());
                                        addTextToView();
                                    }
                                }
                        }

                        // Fires for every focused key, including ctrl, up and voice, even when the
                        // text did not change.
                        if (mOnTextChangedListener != null) {
                            mOnTextChangedListener.ontextChanged(showText());
                        }
                        // Consumed only when a grid key held focus; otherwise control reaches the
                        // character mapping, where Enter matches nothing and false is returned.
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // In number mode, right from the last digit (child 24) wraps to the first
                    // (child 15); other keys fall through to default focus search.
                    if (isNumber) {
                        if (keyBoardLayout.getChildAt(24).isFocused()) {
                            requestFocusKey(15);
                            return true;
                        }
                    } else {
                        // The symbol layout's rows start one position later because child 0 is
                        // collapsed: 13→1, 26→14, 37→27, versus 12→0, 25→13, 37→26 for letters.
                        if (option == 3) {
                            if (keyBoardLayout.getChildAt(13).isFocused()) {
                                requestFocusKey(1);
                                return true;
                            } else if (keyBoardLayout.getChildAt(26).isFocused()) {
                                requestFocusKey(14);
                                return true;
                            } else if (keyBoardLayout.getChildAt(37).isFocused()) {
                                requestFocusKey(27);
                                return true;
                            }
                        } else {
                            if (keyBoardLayout.getChildAt(12).isFocused()) {
                                requestFocusKey(0);
                                return true;
                            } else if (keyBoardLayout.getChildAt(25).isFocused()) {
                                requestFocusKey(13);
                                return true;
                            } else if (keyBoardLayout.getChildAt(37).isFocused()) {
                                requestFocusKey(26);
                                return true;
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Mirror of the right-wrap rules: the first key of a row jumps to its last
                    // key, e.g. child 0 to 12 in letter layouts or child 15 to 24 in number mode.
                    if (isNumber) {
                        if (keyBoardLayout.getChildAt(15).isFocused()) {
                            requestFocusKey(24);
                            return true;
                        }
                    } else {
                        if (option == 3) {
                            if (keyBoardLayout.getChildAt(1).isFocused()) {
                                requestFocusKey(13);
                                return true;
                            } else if (keyBoardLayout.getChildAt(14).isFocused()) {
                                requestFocusKey(26);
                                return true;
                            } else if (keyBoardLayout.getChildAt(27).isFocused()) {
                                requestFocusKey(37);
                                return true;
                            }
                        } else {
                            if (keyBoardLayout.getChildAt(0).isFocused()) {
                                requestFocusKey(12);
                                return true;
                            } else if (keyBoardLayout.getChildAt(13).isFocused()) {
                                requestFocusKey(25);
                                return true;
                            } else if (keyBoardLayout.getChildAt(26).isFocused()) {
                                requestFocusKey(37);
                                return true;
                            }
                        }
                    }
                    break;
            }

            // In letter layouts, keycodes map to the positions in listKey1: A–Z to 0–25, 1–9 to
            // 26–34 and 0 to 35. Clicking appends the child's current label, so KEYCODE_3 goes to
            // child 28 and adds "3", and KEYCODE_A adds "A" in the uppercase layout.
            if (!isNumber) {
                //Xu ly su kien nhap tren ban phim cho view khong phai number
                if (option != 3) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_0:
                            keyBoardLayout.getChildAt(35).requestFocus();
                            keyBoardLayout.getChildAt(35).performClick();
                            return true;
                        case KeyEvent.KEYCODE_1:
                            keyBoardLayout.getChildAt(26).requestFocus();
                            keyBoardLayout.getChildAt(26).performClick();
                            return true;
                        case KeyEvent.KEYCODE_2:
                            keyBoardLayout.getChildAt(27).requestFocus();
                            keyBoardLayout.getChildAt(27).performClick();
                            return true;
                        case KeyEvent.KEYCODE_3:
                            keyBoardLayout.getChildAt(28).requestFocus();
                            keyBoardLayout.getChildAt(28).performClick();
                            return true;
                        case KeyEvent.KEYCODE_4:
                            keyBoardLayout.getChildAt(29).requestFocus();
                            keyBoardLayout.getChildAt(29).performClick();
                            return true;
                        case KeyEvent.KEYCODE_5:
                            keyBoardLayout.getChildAt(30).performClick();
                            keyBoardLayout.getChildAt(30).requestFocus();
                            return true;
                        case KeyEvent.KEYCODE_6:
                            keyBoardLayout.getChildAt(31).requestFocus();
                            keyBoardLayout.getChildAt(31).performClick();
                            return true;
                        case KeyEvent.KEYCODE_7:
                            keyBoardLayout.getChildAt(32).requestFocus();
                            keyBoardLayout.getChildAt(32).performClick();
                            return true;
                        case KeyEvent.KEYCODE_8:
                            keyBoardLayout.getChildAt(33).requestFocus();
                            keyBoardLayout.getChildAt(33).performClick();
                            return true;
                        case KeyEvent.KEYCODE_9:
                            keyBoardLayout.getChildAt(34).requestFocus();
                            keyBoardLayout.getChildAt(34).performClick();
                            return true;
                        case KeyEvent.KEYCODE_A:
                            keyBoardLayout.getChildAt(0).requestFocus();
                            keyBoardLayout.getChildAt(0).performClick();
                            return true;
                        case KeyEvent.KEYCODE_B:
                            keyBoardLayout.getChildAt(1).requestFocus();
                            keyBoardLayout.getChildAt(1).performClick();
                            return true;
                        case KeyEvent.KEYCODE_C:
                            keyBoardLayout.getChildAt(2).requestFocus();
                            keyBoardLayout.getChildAt(2).performClick();
                            return true;
                        case KeyEvent.KEYCODE_D:
                            keyBoardLayout.getChildAt(3).requestFocus();
                            keyBoardLayout.getChildAt(3).performClick();
                            return true;
                        case KeyEvent.KEYCODE_E:
                            keyBoardLayout.getChildAt(4).requestFocus();
                            keyBoardLayout.getChildAt(4).performClick();
                            return true;
                        case KeyEvent.KEYCODE_F:
                            keyBoardLayout.getChildAt(5).requestFocus();
                            keyBoardLayout.getChildAt(5).performClick();
                            return true;
                        case KeyEvent.KEYCODE_G:
                            keyBoardLayout.getChildAt(6).requestFocus();
                            keyBoardLayout.getChildAt(6).performClick();
                            return true;
                        case KeyEvent.KEYCODE_H:
                            keyBoardLayout.getChildAt(7).requestFocus();
                            keyBoardLayout.getChildAt(7).performClick();
                            return true;
                        case KeyEvent.KEYCODE_I:
                            keyBoardLayout.getChildAt(8).requestFocus();
                            keyBoardLayout.getChildAt(8).performClick();
                            return true;
                        case KeyEvent.KEYCODE_J:
                            keyBoardLayout.getChildAt(9).requestFocus();
                            keyBoardLayout.getChildAt(9).performClick();
                            return true;
                        case KeyEvent.KEYCODE_K:
                            keyBoardLayout.getChildAt(10).requestFocus();
                            keyBoardLayout.getChildAt(10).performClick();
                            return true;
                        case KeyEvent.KEYCODE_L:
                            keyBoardLayout.getChildAt(11).requestFocus();
                            keyBoardLayout.getChildAt(11).performClick();
                            return true;
                        case KeyEvent.KEYCODE_M:
                            keyBoardLayout.getChildAt(12).requestFocus();
                            keyBoardLayout.getChildAt(12).performClick();
                            return true;
                        case KeyEvent.KEYCODE_N:
                            keyBoardLayout.getChildAt(13).requestFocus();
                            keyBoardLayout.getChildAt(13).performClick();
                            return true;
                        case KeyEvent.KEYCODE_O:
                            keyBoardLayout.getChildAt(14).requestFocus();
                            keyBoardLayout.getChildAt(14).performClick();
                            return true;
                        case KeyEvent.KEYCODE_P:
                            keyBoardLayout.getChildAt(15).requestFocus();
                            keyBoardLayout.getChildAt(15).performClick();
                            return true;
                        case KeyEvent.KEYCODE_Q:
                            keyBoardLayout.getChildAt(16).requestFocus();
                            keyBoardLayout.getChildAt(16).performClick();
                            return true;
                        case KeyEvent.KEYCODE_R:
                            keyBoardLayout.getChildAt(17).requestFocus();
                            keyBoardLayout.getChildAt(17).performClick();
                            return true;
                        case KeyEvent.KEYCODE_S:
                            keyBoardLayout.getChildAt(18).requestFocus();
                            keyBoardLayout.getChildAt(18).performClick();
                            return true;
                        case KeyEvent.KEYCODE_T:
                            keyBoardLayout.getChildAt(19).requestFocus();
                            keyBoardLayout.getChildAt(19).performClick();
                            return true;
                        case KeyEvent.KEYCODE_U:
                            keyBoardLayout.getChildAt(20).requestFocus();
                            keyBoardLayout.getChildAt(20).performClick();
                            return true;
                        case KeyEvent.KEYCODE_V:
                            keyBoardLayout.getChildAt(21).requestFocus();
                            keyBoardLayout.getChildAt(21).performClick();
                            return true;
                        case KeyEvent.KEYCODE_W:
                            keyBoardLayout.getChildAt(22).requestFocus();
                            keyBoardLayout.getChildAt(22).performClick();
                            return true;
                        case KeyEvent.KEYCODE_X:
                            keyBoardLayout.getChildAt(23).requestFocus();
                            keyBoardLayout.getChildAt(23).performClick();
                            return true;
                        case KeyEvent.KEYCODE_Y:
                            keyBoardLayout.getChildAt(24).requestFocus();
                            keyBoardLayout.getChildAt(24).performClick();
                            return true;
                        case KeyEvent.KEYCODE_Z:
                            keyBoardLayout.getChildAt(25).requestFocus();
                            keyBoardLayout.getChildAt(25).performClick();
                            return true;
                    }

                } else {
                    // In the symbol layout, punctuation maps to listKey3 positions: comma 21,
                    // period 25, minus 1, equals 13, brackets 14 and 15, backslash 27, semicolon
                    // 4, apostrophe 24, slash 2. Letters and digits are not mapped here and return
                    // false.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_COMMA) {
                        keyBoardLayout.getChildAt(21).requestFocus();
                        keyBoardLayout.getChildAt(21).performClick();
                        return true;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_PERIOD) {
                        keyBoardLayout.getChildAt(25).requestFocus();
                        keyBoardLayout.getChildAt(25).performClick();
                        return true;
                    }
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_MINUS:
                            keyBoardLayout.getChildAt(1).requestFocus();
                            keyBoardLayout.getChildAt(1).performClick();
                            return true;
                        case KeyEvent.KEYCODE_EQUALS:
                            keyBoardLayout.getChildAt(13).requestFocus();
                            keyBoardLayout.getChildAt(13).performClick();
                            return true;
                        case KeyEvent.KEYCODE_LEFT_BRACKET:
                            keyBoardLayout.getChildAt(14).requestFocus();
                            keyBoardLayout.getChildAt(14).performClick();
                            return true;
                        case KeyEvent.KEYCODE_RIGHT_BRACKET:
                            keyBoardLayout.getChildAt(15).requestFocus();
                            keyBoardLayout.getChildAt(15).performClick();
                            return true;
                        case KeyEvent.KEYCODE_BACKSLASH:
                            keyBoardLayout.getChildAt(27).requestFocus();
                            keyBoardLayout.getChildAt(27).performClick();
                            return true;
                        case KeyEvent.KEYCODE_SEMICOLON:
                            keyBoardLayout.getChildAt(4).requestFocus();
                            keyBoardLayout.getChildAt(4).performClick();
                            return true;
                        case KeyEvent.KEYCODE_APOSTROPHE:
                            keyBoardLayout.getChildAt(24).requestFocus();
                            keyBoardLayout.getChildAt(24).performClick();
                            return true;
                        case KeyEvent.KEYCODE_SLASH:
                            keyBoardLayout.getChildAt(2).requestFocus();
                            keyBoardLayout.getChildAt(2).performClick();
                            return true;
                    }
                }
            } else {
                if (isNumber) {
                    // Digits map to children 15–24, where setNumberKey wrote "0" to "9", e.g.
                    // KEYCODE_7 goes to child 22 and appends listKey4[7], "7"; letter keys are not
                    // handled.
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_0:
                            keyBoardLayout.getChildAt(15).requestFocus();
                            keyBoardLayout.getChildAt(15).performClick();
                            return true;
                        case KeyEvent.KEYCODE_1:
                            keyBoardLayout.getChildAt(16).requestFocus();
                            keyBoardLayout.getChildAt(16).performClick();
                            return true;
                        case KeyEvent.KEYCODE_2:
                            keyBoardLayout.getChildAt(17).requestFocus();
                            keyBoardLayout.getChildAt(17).performClick();
                            return true;
                        case KeyEvent.KEYCODE_3:
                            keyBoardLayout.getChildAt(18).requestFocus();
                            keyBoardLayout.getChildAt(18).performClick();
                            return true;
                        case KeyEvent.KEYCODE_4:
                            keyBoardLayout.getChildAt(19).requestFocus();
                            keyBoardLayout.getChildAt(19).performClick();
                            return true;
                        case KeyEvent.KEYCODE_5:
                            keyBoardLayout.getChildAt(20).performClick();
                            keyBoardLayout.getChildAt(20).requestFocus();
                            return true;
                        case KeyEvent.KEYCODE_6:
                            keyBoardLayout.getChildAt(21).requestFocus();
                            keyBoardLayout.getChildAt(21).performClick();
                            return true;
                        case KeyEvent.KEYCODE_7:
                            keyBoardLayout.getChildAt(22).requestFocus();
                            keyBoardLayout.getChildAt(22).performClick();
                            return true;
                        case KeyEvent.KEYCODE_8:
                            keyBoardLayout.getChildAt(23).requestFocus();
                            keyBoardLayout.getChildAt(23).performClick();
                            return true;
                        case KeyEvent.KEYCODE_9:
                            keyBoardLayout.getChildAt(24).requestFocus();
                            keyBoardLayout.getChildAt(24).performClick();
                            return true;
                    }
                }

            }
        }
        // Reached by ACTION_UP events and by any key not handled above.
        return false;
    }


    /**
     * Multiplies by densityDpi / 160 (DENSITY_DEFAULT), e.g. 2dp at 320 dpi gives 4.0; no rounding
     * is done here, and callers round the result themselves.
     */
    public static float convertDpToPixels(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Receives the full joined text after each change from both the click path and the Enter path.
     */
    public interface onTextChangedListener {
        void ontextChanged(String text);
    }

    /**
     * Called only from the Enter/center path on the voice key while isVoiceSearch is true.
     */
    public interface onKeyClickListener {
        void onBtnVoiceSearchClick();
    }

    /**
     * Raised only from the Enter/center path: number on any Button key when isOtp is set, clear on
     * delete when isOtp is set, and clear-all whenever this listener is set.
     */
    public interface onKeyOtpListener {
        void onBtnNumberClick();

        void onBtnClearClick();

        void onBtnClearAllClick();
    }


    public void hideKeyboardSystem(View view) {
        // Uses the context stored by the two-argument constructor; the input manager hides the
        // soft keyboard attached to the given view's window.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //Hide Keyboard by view
    }

    /**
     * Number mode hides every grid child except 15–24 and relabels those as digits, so the digits
     * keep the grid cells of p to y. That is why the digit mapping and D-pad wrap use 15 and 24.
     * Turning it off shows the keys again and relabels 15–24 lowercase. The grid must have
     * children up to position 42.
     */
    public void setNumberKey(boolean isNumber, boolean isVoiceSearch) {
        if (isNumber) {
            // Hides 0–14 here and 25–37 below, leaving only the ten cells 15–24 as keys.
            for (int i = 0; i <= 14; i++) {
                keyBoardLayout.getChildAt(i).setVisibility(GONE);
            }
            for (int i = 25; i <= 37; i++) {
                keyBoardLayout.getChildAt(i).setVisibility(GONE);
            }
            int position = 0;
            for (int i = 15; i <= 24; i++) {

                ((Button) keyBoardLayout.getChildAt(i)).setText(listKey4[position]);
                position = position + 1;
            }
            btnCtrl.setVisibility(GONE);
            btnUp.setVisibility(GONE);
            btnVoiceSearch.setVisibility(GONE);
            btnSpace.setVisibility(GONE);
            keyBoardLayout.getChildAt(42).setVisibility(GONE);
        } else {
            // Restore bon phim day du
            for (int i = 0; i <= 14; i++) {
                keyBoardLayout.getChildAt(i).setVisibility(VISIBLE);
            }
            for (int i = 25; i <= 37; i++) {
                keyBoardLayout.getChildAt(i).setVisibility(VISIBLE);
            }
            int position = 0;
            for (int i = 15; i <= 24; i++) {

                ((Button) keyBoardLayout.getChildAt(i)).setText(listKey5[position]);
                position = position + 1;
            }
            btnCtrl.setVisibility(VISIBLE);
            btnUp.setVisibility(VISIBLE);
            btnVoiceSearch.setVisibility(VISIBLE);
            btnSpace.setVisibility(VISIBLE);
            keyBoardLayout.getChildAt(42).setVisibility(VISIBLE);
        }
        // Runs after both branches, so the voice key's final state always follows isVoiceSearch;
        // false gives INVISIBLE, which keeps its cell even in number mode where it was just set
        // GONE.
        if (isVoiceSearch) {
            btnVoiceSearch.setVisibility(VISIBLE);
        } else {
            btnVoiceSearch.setVisibility(INVISIBLE);
        }

        // Stored after the views change; dispatchKeyEvent reads these to choose its wrap and
        // mapping rules.
        this.isNumber = isNumber;
        this.isVoiceSearch = isVoiceSearch;

    }

    public void setOtp(Boolean isOtp){
        // Only Boolean.FALSE disables OTP handling: both TRUE and null give true, e.g.
        // setOtp(null) turns OTP routing on.
        this.isOtp = !Boolean.FALSE.equals(isOtp);
    }
}
