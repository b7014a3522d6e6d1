/*
 * Shows the sync rules as a frameless dialog with a header title, a back button and a fixed list
 * of paragraphs. onViewCreated looks up every view and fills each paragraph from its own string
 * resource parsed as HTML, with the parser call chosen by API level. Key handling sits in two
 * places: the content container swallows digit keys, and a dialog-level listener installed in
 * onResume closes the dialog on Enter or D-pad center. The back button also closes it and changes
 * its text color with focus.
 */
package movies.fimplus.vn.andtv.v2.payment.screens;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.v2.payment.customView.CustomPaymentHeader;

/**
 * Create it through newInstance so the no-frame style is applied before the dialog is built.
 */
public class RulesFragment extends DialogFragment {
    /**
     * One TextView per rules paragraph; tvRules191 and tvRules192 are filled from the content191
     * and content192 strings, between tvRules19 and tvRules20 in the code.
     */
    private Button btnBack;
    private TextView tvRules;
    private TextView tvRules1;
    private TextView tvRules2;
    private TextView tvRules3;
    private TextView tvRules4;
    private TextView tvRules5;
    private TextView tvRules6;
    private TextView tvRules7;
    private TextView tvRules8;
    private TextView tvRules9;
    private TextView tvRules10;
    private TextView tvRules11;
    private TextView tvRules12;
    private TextView tvRules13;
    private TextView tvRules14;
    private TextView tvRules15;
    private TextView tvRules16;
    private TextView tvRules17;
    private TextView tvRules18;
    private TextView tvRules19;
    private TextView tvRules191;
    private TextView tvRules192;
    private TextView tvRules20;
    private TextView tvRules21;

    /**
     * The container is the view that receives the digit-key filter.
     */
    private CustomPaymentHeader headerLayout;
    private ConstraintLayout container;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public RulesFragment() {
        //default constructor
    }

    /**
     * setStyle has to run before the dialog is created, which is why it is called here and not in
     * a view callback; STYLE_NO_FRAME drops the default dialog frame and the given theme is
     * applied to the dialog.
     */
    public static RulesFragment newInstance() {
        RulesFragment fragment = new RulesFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment adds the returned view to its dialog
        // itself.
        return inflater.inflate(R.layout.fragment_rules2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every id must exist in fragment_rules2; findViewById returns null for a missing id, and
        // the listener or setText calls below would then throw.
        headerLayout = view.findViewById(R.id.header_layout);
        container = view.findViewById(R.id.constraint_container);
        btnBack = view.findViewById(R.id.btn_back);
        tvRules = view.findViewById(R.id.tv_rules_cotent);
        tvRules1 = view.findViewById(R.id.tv_rules_cotent1);
        tvRules2 = view.findViewById(R.id.tv_rules_cotent2);
        tvRules3 = view.findViewById(R.id.tv_rules_cotent3);
        tvRules4 = view.findViewById(R.id.tv_rules_cotent4);
        tvRules5 = view.findViewById(R.id.tv_rules_cotent5);
        tvRules6 = view.findViewById(R.id.tv_rules_cotent6);
        tvRules7 = view.findViewById(R.id.tv_rules_cotent7);
        tvRules8 = view.findViewById(R.id.tv_rules_cotent8);
        tvRules9 = view.findViewById(R.id.tv_rules_cotent9);
        tvRules10 = view.findViewById(R.id.tv_rules_cotent10);
        tvRules11 = view.findViewById(R.id.tv_rules_cotent11);
        tvRules12 = view.findViewById(R.id.tv_rules_cotent12);
        tvRules13 = view.findViewById(R.id.tv_rules_cotent13);
        tvRules14 = view.findViewById(R.id.tv_rules_cotent14);
        tvRules15 = view.findViewById(R.id.tv_rules_cotent15);
        tvRules16 = view.findViewById(R.id.tv_rules_cotent16);
        tvRules17 = view.findViewById(R.id.tv_rules_cotent17);
        tvRules18 = view.findViewById(R.id.tv_rules_cotent18);
        tvRules19 = view.findViewById(R.id.tv_rules_cotent19);
        tvRules191 = view.findViewById(R.id.tv_rules_cotent191);
        tvRules192 = view.findViewById(R.id.tv_rules_cotent192);
        tvRules20 = view.findViewById(R.id.tv_rules_cotent20);
        tvRules21 = view.findViewById(R.id.tv_rules_cotent21);
        // While the container holds focus, key-down of digits 0 to 9 is consumed so number keys on
        // the remote do nothing. Every other key, and every key-up event, returns false and
        // continues through normal dispatch.
        container.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyEvent.getKeyCode()) {
                        case KeyEvent.KEYCODE_0:
                        case KeyEvent.KEYCODE_1:
                        case KeyEvent.KEYCODE_2:
                        case KeyEvent.KEYCODE_3:
                        case KeyEvent.KEYCODE_4:
                        case KeyEvent.KEYCODE_5:
                        case KeyEvent.KEYCODE_6:
                        case KeyEvent.KEYCODE_7:
                        case KeyEvent.KEYCODE_8:
                        case KeyEvent.KEYCODE_9: {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // The title comes from a string resource and is set through the custom header view.
        headerLayout.setText(getString(R.string.str_sync_rules_title));
        // Closes the dialog, the same result as the Enter key listener in onResume.
        btnBack.setOnClickListener(v -> {
            dismiss();
        });
        // On a remote-driven screen focus is the main visual cue, so the text color switches
        // between the focused and normal colors.
        btnBack.setOnFocusChangeListener((view1, b) -> {
            if (b) {
                btnBack.setTextColor(getResources().getColor(R.color.btn_text_focus));
            } else {
                btnBack.setTextColor(getResources().getColor(R.color.btn_text_normal));
            }
        });
        // The flags overload exists from API 24. Compact mode separates block elements with single
        // line breaks, while the one-argument form used on older devices behaves like legacy mode
        // with blank lines between blocks, so paragraph spacing can differ between versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Each content string goes to the TextView with the same suffix. Adding a paragraph
            // needs a field, a lookup above and a setText line in both branches.
            tvRules.setText(Html.fromHtml(getString(R.string.str_sync_rules_content), Html.FROM_HTML_MODE_COMPACT));
            tvRules1.setText(Html.fromHtml(getString(R.string.str_sync_rules_content1), Html.FROM_HTML_MODE_COMPACT));
            tvRules2.setText(Html.fromHtml(getString(R.string.str_sync_rules_content2), Html.FROM_HTML_MODE_COMPACT));
            tvRules3.setText(Html.fromHtml(getString(R.string.str_sync_rules_content3), Html.FROM_HTML_MODE_COMPACT));
            tvRules4.setText(Html.fromHtml(getString(R.string.str_sync_rules_content4), Html.FROM_HTML_MODE_COMPACT));
            tvRules5.setText(Html.fromHtml(getString(R.string.str_sync_rules_content5), Html.FROM_HTML_MODE_COMPACT));
            tvRules6.setText(Html.fromHtml(getString(R.string.str_sync_rules_content6), Html.FROM_HTML_MODE_COMPACT));
            tvRules7.setText(Html.fromHtml(getString(R.string.str_sync_rules_content7), Html.FROM_HTML_MODE_COMPACT));
            tvRules8.setText(Html.fromHtml(getString(R.string.str_sync_rules_content8), Html.FROM_HTML_MODE_COMPACT));
            tvRules9.setText(Html.fromHtml(getString(R.string.str_sync_rules_content9), Html.FROM_HTML_MODE_COMPACT));
            tvRules10.setText(Html.fromHtml(getString(R.string.str_sync_rules_content10), Html.FROM_HTML_MODE_COMPACT));
            tvRules11.setText(Html.fromHtml(getString(R.string.str_sync_rules_content11), Html.FROM_HTML_MODE_COMPACT));
            tvRules12.setText(Html.fromHtml(getString(R.string.str_sync_rules_content12), Html.FROM_HTML_MODE_COMPACT));
            tvRules13.setText(Html.fromHtml(getString(R.string.str_sync_rules_content13), Html.FROM_HTML_MODE_COMPACT));
            tvRules14.setText(Html.fromHtml(getString(R.string.str_sync_rules_content14), Html.FROM_HTML_MODE_COMPACT));
            tvRules15.setText(Html.fromHtml(getString(R.string.str_sync_rules_content15), Html.FROM_HTML_MODE_COMPACT));
            tvRules16.setText(Html.fromHtml(getString(R.string.str_sync_rules_content16), Html.FROM_HTML_MODE_COMPACT));
            tvRules17.setText(Html.fromHtml(getString(R.string.str_sync_rules_content17), Html.FROM_HTML_MODE_COMPACT));
            tvRules18.setText(Html.fromHtml(getString(R.string.str_sync_rules_content18), Html.FROM_HTML_MODE_COMPACT));
            tvRules19.setText(Html.fromHtml(getString(R.string.str_sync_rules_content19), Html.FROM_HTML_MODE_COMPACT));
            tvRules191.setText(Html.fromHtml(getString(R.string.str_sync_rules_content191), Html.FROM_HTML_MODE_COMPACT));
            tvRules192.setText(Html.fromHtml(getString(R.string.str_sync_rules_content192), Html.FROM_HTML_MODE_COMPACT));
            tvRules20.setText(Html.fromHtml(getString(R.string.str_sync_rules_content20), Html.FROM_HTML_MODE_COMPACT));
            tvRules21.setText(Html.fromHtml(getString(R.string.str_sync_rules_content21), Html.FROM_HTML_MODE_COMPACT));
        } else {
            // Same mapping as above, using the older one-argument parser.
            tvRules.setText(Html.fromHtml(getString(R.string.str_sync_rules_content)));
            tvRules1.setText(Html.fromHtml(getString(R.string.str_sync_rules_content1)));
            tvRules2.setText(Html.fromHtml(getString(R.string.str_sync_rules_content2)));
            tvRules3.setText(Html.fromHtml(getString(R.string.str_sync_rules_content3)));
            tvRules4.setText(Html.fromHtml(getString(R.string.str_sync_rules_content4)));
            tvRules5.setText(Html.fromHtml(getString(R.string.str_sync_rules_content5)));
            tvRules6.setText(Html.fromHtml(getString(R.string.str_sync_rules_content6)));
            tvRules7.setText(Html.fromHtml(getString(R.string.str_sync_rules_content7)));
            tvRules8.setText(Html.fromHtml(getString(R.string.str_sync_rules_content8)));
            tvRules9.setText(Html.fromHtml(getString(R.string.str_sync_rules_content9)));
            tvRules10.setText(Html.fromHtml(getString(R.string.str_sync_rules_content10)));
            tvRules11.setText(Html.fromHtml(getString(R.string.str_sync_rules_content11)));
            tvRules12.setText(Html.fromHtml(getString(R.string.str_sync_rules_content12)));
            tvRules13.setText(Html.fromHtml(getString(R.string.str_sync_rules_content13)));
            tvRules14.setText(Html.fromHtml(getString(R.string.str_sync_rules_content14)));
            tvRules15.setText(Html.fromHtml(getString(R.string.str_sync_rules_content15)));
            tvRules16.setText(Html.fromHtml(getString(R.string.str_sync_rules_content16)));
            tvRules17.setText(Html.fromHtml(getString(R.string.str_sync_rules_content17)));
            tvRules18.setText(Html.fromHtml(getString(R.string.str_sync_rules_content18)));
            tvRules19.setText(Html.fromHtml(getString(R.string.str_sync_rules_content19)));
            tvRules191.setText(Html.fromHtml(getString(R.string.str_sync_rules_content191)));
            tvRules192.setText(Html.fromHtml(getString(R.string.str_sync_rules_content192)));
            tvRules20.setText(Html.fromHtml(getString(R.string.str_sync_rules_content20)));
            tvRules21.setText(Html.fromHtml(getString(R.string.str_sync_rules_content21)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getDialog is available by the time onResume runs, and the listener is installed again on
        // every resume.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A dialog key listener runs before the focused view receives the key, so Enter or
                // D-pad center closes the dialog wherever focus is, even on the back button;
                // returning true keeps the key from going any further.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        dismiss();
                        return true;
                    }
                }
                // Other keys and all key-up events fall through to normal handling, so D-pad
                // navigation still moves focus.
                return false;
            }
        });
    }
}
