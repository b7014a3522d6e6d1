/*
 * Builds ready-made Android dialogs for a remote-driven screen: two loading overlays, message
 * dialogs with one optional submit button, and confirm dialogs with cancel and submit buttons.
 * Each static method follows the same steps. It creates a new Dialog on the given Activity with
 * the app theme, removes the title and the dimming, makes the background transparent, inflates a
 * layout, fills the HeaderView title and the texts, and returns the dialog without showing it, so
 * the caller must call show(). Each dialog's key listener consumes the ACTION_DOWN of digit keys
 * 0–9 and channel up/down. Message dialogs dismiss themselves before calling
 * MessageCallBack.OnSubmit. Confirm dialogs only forward to ConfirmCallBack.OnSubmit or OnCancel
 * and stay open until the caller dismisses them.
 */
package movies.fimplus.vn.andtv.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.callback.ConfirmCallBack;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;

/**
 * Holder of static factories with no fields, so each call builds an independent Dialog and no
 * state passes between calls.
 */
public class DialogUtils {
    /**
     * Returns a compact, centred loading dialog. Its key listener returns false for Back, so Back
     * reaches the default Dialog handling and, because the dialog is cancelable, closes it.
     * Touches outside the window do not. The caller owns show() and dismiss().
     */
    public static Dialog loadding(Activity context) {
        Point size = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(size);

        // Themed with R.style.AppTheme; the window calls that follow override the theme's
        // background, title and dim settings for this one dialog.
        Dialog dialogLoadding = new Dialog(context, R.style.AppTheme);


        // WRAP_CONTENT on both axes lets loading_layout decide the window size. loaddingFull uses
        // the same layout in a full-screen window.
        dialogLoadding.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Writing gravity straight into the window's attributes centres the wrap-content window on
        // screen.
        dialogLoadding.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Returning true marks a key as consumed, so it never reaches the Activity below. Only
        // ACTION_DOWN is consumed, so the matching ACTION_UP of a digit still returns false and is
        // passed on. Back and D-pad keys are not in the list and keep their default behaviour.
        dialogLoadding.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {

                // Swallow digit and channel keys while the dialog is shown
                return event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 ||
                        keyCode == KeyEvent.KEYCODE_2 ||
                        keyCode == KeyEvent.KEYCODE_3 ||
                        keyCode == KeyEvent.KEYCODE_4 ||
                        keyCode == KeyEvent.KEYCODE_5 ||
                        keyCode == KeyEvent.KEYCODE_6 ||
                        keyCode == KeyEvent.KEYCODE_7 ||
                        keyCode == KeyEvent.KEYCODE_8 ||
                        keyCode == KeyEvent.KEYCODE_9 ||
                        keyCode == KeyEvent.KEYCODE_CHANNEL_UP ||
                        keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN);
            }
        });

        // requestWindowFeature must run before setContentView, or the framework throws
        // AndroidRuntimeException. Every method in this class keeps that order.
        dialogLoadding.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window background, only the layout's own drawables are visible around
        // the content.
        dialogLoadding.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing FLAG_DIM_BEHIND keeps the screen behind the dialog at full brightness instead
        // of the default dimmed backdrop.
        dialogLoadding.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        // The layout is inflated after all window features and flags are set, matching the order
        // the feature request requires.
        dialogLoadding.setContentView(R.layout.loading_layout);
        // Cancelable lets Back close the dialog. setCanceledOnTouchOutside(false) on the next line
        // stops taps outside the window from doing the same.
        dialogLoadding.setCancelable(true);
        dialogLoadding.setCanceledOnTouchOutside(false);

        return dialogLoadding;
    }

    /**
     * Same as loadding except that the window is MATCH_PARENT, so the transparent dialog covers
     * the whole screen and receives every touch and key while loading_layout is shown. Key
     * filtering and cancel rules are identical.
     */
    public static Dialog loaddingFull(Activity context) {
        Point size = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(size);

        Dialog dialogLoadding = new Dialog(context, R.style.AppTheme);


        // Full-screen size is the only difference from loadding. Focus and touches stay with this
        // window until it is dismissed or cancelled.
        dialogLoadding.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogLoadding.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialogLoadding.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {

                // Same filter as in loadding: digit and channel keys are consumed on key-down
                // only, and everything else, Back included, goes to the default handling.
                return event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 ||
                        keyCode == KeyEvent.KEYCODE_2 ||
                        keyCode == KeyEvent.KEYCODE_3 ||
                        keyCode == KeyEvent.KEYCODE_4 ||
                        keyCode == KeyEvent.KEYCODE_5 ||
                        keyCode == KeyEvent.KEYCODE_6 ||
                        keyCode == KeyEvent.KEYCODE_7 ||
                        keyCode == KeyEvent.KEYCODE_8 ||
                        keyCode == KeyEvent.KEYCODE_9 ||
                        keyCode == KeyEvent.KEYCODE_CHANNEL_UP ||
                        keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN);
            }
        });

        dialogLoadding.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLoadding.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogLoadding.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        dialogLoadding.setContentView(R.layout.loading_layout);
        dialogLoadding.setCancelable(true);
        dialogLoadding.setCanceledOnTouchOutside(false);

        return dialogLoadding;
    }

    /**
     * Builds a full-screen dialog with a title, a plain-text message and one optional submit
     * button. The header back action, the submit button and the Back key (when callBack is
     * non-null) all end the same way: dismiss first, then callBack.OnSubmit(). With a null
     * callBack, the button and header do nothing and Back falls through to the default cancel.
     */
    public static Dialog dialogMessage(Activity context, final MessageCallBack callBack, String title, String message, String textSubmit) {
        Point size = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(size);

        final Dialog dialogMessage = new Dialog(context, R.style.AppTheme);

        // MATCH_PARENT makes the window cover the screen. Transparent parts of message_layout show
        // the Activity beneath without dimming.
        dialogMessage.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogMessage.getWindow().getAttributes().gravity = Gravity.CENTER;

        dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMessage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogMessage.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        // The views below are looked up only after this call. Before it the dialog has no content,
        // and findViewById would find nothing.
        dialogMessage.setContentView(R.layout.message_layout);

        HeaderView hvLayout = dialogMessage.findViewById(R.id.hv_layout);
        TextView tvMessage = dialogMessage.findViewById(R.id.tv_message);

        hvLayout.setTvTitle(title);
        // The header back action uses the same dismiss-then-submit path as the button, so the
        // caller sees leaving through the header as a submit.
        hvLayout.setCallBack(() -> {
            if (callBack != null) {
                dialogMessage.dismiss();
                callBack.OnSubmit();
            }
        });
        tvMessage.setText(message);
        Button btnSubmit = dialogMessage.findViewById(R.id.btn_register);
        // The label is set before the visibility check, so a non-empty textSubmit both labels the
        // button and keeps it visible.
        btnSubmit.setText(textSubmit);

        // A null or empty label hides the button with INVISIBLE rather than GONE, so it keeps its
        // space in the layout. For example, textSubmit "" leaves an empty slot. An INVISIBLE view
        // cannot take focus, so the final requestFocus then has no effect.
        if (textSubmit == null || textSubmit.isEmpty())
            btnSubmit.setVisibility(View.INVISIBLE);

        // Branch order matters. Digit and channel keys are consumed first. Back on ACTION_DOWN
        // with a callback dismisses and submits, and returns true so the default cancel does not
        // also run. Everything else, including Back with a null callBack, returns false and gets
        // the default handling, which here cancels the dialog.
        dialogMessage.setOnKeyListener((arg0, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 ||
                    keyCode == KeyEvent.KEYCODE_2 ||
                    keyCode == KeyEvent.KEYCODE_3 ||
                    keyCode == KeyEvent.KEYCODE_4 ||
                    keyCode == KeyEvent.KEYCODE_5 ||
                    keyCode == KeyEvent.KEYCODE_6 ||
                    keyCode == KeyEvent.KEYCODE_7 ||
                    keyCode == KeyEvent.KEYCODE_8 ||
                    keyCode == KeyEvent.KEYCODE_9 ||
                    keyCode == KeyEvent.KEYCODE_CHANNEL_UP ||
                    keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN)) {
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && callBack != null) {

                // arg0 is this same dialog, so this close matches what the button and header do
                // before OnSubmit.
                arg0.dismiss();
                callBack.OnSubmit();

                return true;
            } else
                return false;
        });
        // Dismiss comes before the callback, so a callback that opens another screen or dialog
        // does so while this one is already closing.
        btnSubmit.setOnClickListener(v -> {
            if (callBack != null) {
                dialogMessage.dismiss();
                callBack.OnSubmit();
            }
        });

        // Cancelable only matters for keys the listener returns false for, such as Back when
        // callBack is null.
        dialogMessage.setCancelable(true);
        // Initial focus goes to the submit button, so the remote's OK key acts on it at once when
        // it is visible.
        btnSubmit.requestFocus();
        return dialogMessage;
    }
    /**
     * Overload that also lets the caller choose whether the header back icon appears. Its key
     * listener consumes Back whenever callBack is non-null but neither dismisses nor submits. With
     * a callback, the dialog therefore closes only through the button or the header back action.
     * With a null callBack, Back falls through to the default cancel.
     */
    public static Dialog dialogMessage(Activity activity, final MessageCallBack callBack, String title, String message, String btnText, boolean isShowBack) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);

        final Dialog dialog = new Dialog(activity, R.style.AppTheme);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        dialog.setContentView(R.layout.message_layout);

        HeaderView hvLayout = dialog.findViewById(R.id.hv_layout);
        TextView tvMessage = dialog.findViewById(R.id.tv_message);

        // The title goes into the shared HeaderView. Its back callback, set next, dismisses and
        // then submits when callBack exists.
        hvLayout.setTvTitle(title);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (callBack != null) {
                    dialog.dismiss();
                    callBack.OnSubmit();
                }
            }
        });
        // As coded, isShowBack true sets the icon to GONE and false sets it to VISIBLE. GONE also
        // removes the icon's space from the layout, unlike the INVISIBLE used for the button.
        if (isShowBack) {
            hvLayout.getIvBack().setVisibility(View.GONE);
        } else {
            hvLayout.getIvBack().setVisibility(View.VISIBLE);
        }
        tvMessage.setText(message);
        Button btnSubmit = dialog.findViewById(R.id.btn_register);
        btnSubmit.setText(btnText);

        // Same hiding rule as the five-argument overload: a null or empty btnText makes the button
        // INVISIBLE, and focus cannot land on it.
        if (btnText == null || btnText.isEmpty())
            btnSubmit.setVisibility(View.INVISIBLE);

        // Digit and channel keys are consumed. Back on key-down returns true only when callBack is
        // set, which blocks the default cancel without running any action. For example, with a
        // callback set, pressing Back leaves the dialog on screen. With callBack null, Back
        // returns false and the cancelable dialog closes.
        dialog.setOnKeyListener((arg0, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 ||
                    keyCode == KeyEvent.KEYCODE_2 ||
                    keyCode == KeyEvent.KEYCODE_3 ||
                    keyCode == KeyEvent.KEYCODE_4 ||
                    keyCode == KeyEvent.KEYCODE_5 ||
                    keyCode == KeyEvent.KEYCODE_6 ||
                    keyCode == KeyEvent.KEYCODE_7 ||
                    keyCode == KeyEvent.KEYCODE_8 ||
                    keyCode == KeyEvent.KEYCODE_9 ||
                    keyCode == KeyEvent.KEYCODE_CHANNEL_UP ||
                    keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN)) {
                return true;
            } else return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && callBack != null;
        });
        // The button is the one path in this overload that both dismisses and calls OnSubmit from
        // a remote click.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    dialog.dismiss();
                    callBack.OnSubmit();
                }
            }
        });

        // Cancel through Back only happens when callBack is null, because the listener above
        // consumes Back otherwise.
        dialog.setCancelable(true);
        btnSubmit.requestFocus();
        return dialog;
    }

    /**
     * Background-image overload built on message_layout_bg. It matches the isShowBack overload in
     * header, button and key behaviour, but parses the message as HTML and loads imageUrl into
     * iv_bg behind the content.
     */
    public static Dialog dialogMessage(Activity activity, final MessageCallBack callBack, String title, String message, String btnText, boolean isShowBack, String imageUrl) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);

        final Dialog dialog = new Dialog(activity, R.style.AppTheme);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        // message_layout_bg must contain iv_bg besides the header, message and button ids, since
        // all four are looked up below.
        dialog.setContentView(R.layout.message_layout_bg);

        HeaderView hvLayout = dialog.findViewById(R.id.hv_layout);
        TextView tvMessage = dialog.findViewById(R.id.tv_message);
        ImageView iv_bg = dialog.findViewById(R.id.iv_bg);

        hvLayout.setTvTitle(title);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (callBack != null) {
                    dialog.dismiss();
                    callBack.OnSubmit();
                }
            }
        });
        // Same inverted-looking mapping as the previous overload: true hides the back icon and
        // false shows it.
        if (isShowBack) {
            hvLayout.getIvBack().setVisibility(View.GONE);
        } else {
            hvLayout.getIvBack().setVisibility(View.VISIBLE);
        }
        // Html.fromHtml turns markup such as <b> or <br> in message into styled text. The other
        // message dialogs show the string as is.
        tvMessage.setText(Html.fromHtml(message));
        Button btnSubmit = dialog.findViewById(R.id.btn_register);
        btnSubmit.setText(btnText);

        if (btnText == null || btnText.isEmpty())
            btnSubmit.setVisibility(View.INVISIBLE);
        // Glide loads imageUrl asynchronously and ties the request to the Activity's lifecycle, so
        // this method returns before the image arrives. DiskCacheStrategy.DATA caches the
        // downloaded source data rather than the decoded, resized result. withCrossFade fades the
        // image in once it is ready.
        Glide.with(activity)
                .load(imageUrl)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .transition(DrawableTransitionOptions.withCrossFade()).into(iv_bg);


        // Identical key rules to the isShowBack overload: digits and channels are consumed, and
        // Back is consumed with no action when callBack is set, otherwise passed to the default
        // cancel.
        dialog.setOnKeyListener((arg0, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 ||
                    keyCode == KeyEvent.KEYCODE_2 ||
                    keyCode == KeyEvent.KEYCODE_3 ||
                    keyCode == KeyEvent.KEYCODE_4 ||
                    keyCode == KeyEvent.KEYCODE_5 ||
                    keyCode == KeyEvent.KEYCODE_6 ||
                    keyCode == KeyEvent.KEYCODE_7 ||
                    keyCode == KeyEvent.KEYCODE_8 ||
                    keyCode == KeyEvent.KEYCODE_9 ||
                    keyCode == KeyEvent.KEYCODE_CHANNEL_UP ||
                    keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN)) {
                return true;
            } else return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && callBack != null;
        });
        // Submit dismisses and then notifies, matching the header back action wired above.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    dialog.dismiss();
                    callBack.OnSubmit();
                }
            }
        });

        dialog.setCancelable(true);
        btnSubmit.requestFocus();
        return dialog;
    }

    /**
     * Behaves the same as the five-argument dialogMessage: same layout, a plain-text message, an
     * optional button, and dismiss followed by OnSubmit from the header, the button or the Back
     * key when callBack is set. It is written with anonymous classes instead of lambdas.
     */
    public static Dialog dialogErrorMessage(Activity context, final MessageCallBack callBack, String title, String message, String textSubmit) {
        Point size = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(size);

        final Dialog dialogMessage = new Dialog(context, R.style.AppTheme);

        dialogMessage.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogMessage.getWindow().getAttributes().gravity = Gravity.CENTER;

        dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMessage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogMessage.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        dialogMessage.setContentView(R.layout.message_layout);

        HeaderView hvLayout = dialogMessage.findViewById(R.id.hv_layout);
        TextView tvMessage = dialogMessage.findViewById(R.id.tv_message);

        hvLayout.setTvTitle(title);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (callBack != null) {
                    dialogMessage.dismiss();
                    callBack.OnSubmit();
                }
            }
        });

        tvMessage.setText(message);
        Button btnSubmit = dialogMessage.findViewById(R.id.btn_register);
        btnSubmit.setText(textSubmit);

        // A null or empty textSubmit makes the button INVISIBLE. The Back key and header then
        // remain the ways out.
        if (textSubmit == null || textSubmit.isEmpty())
            btnSubmit.setVisibility(View.INVISIBLE);

        dialogMessage.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {

                // Three-way decision, in order: consume digit and channel keys; turn Back into
                // dismiss plus OnSubmit when callBack exists and consume it; otherwise return
                // false so the default handling, including cancel on Back, applies.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 ||
                        keyCode == KeyEvent.KEYCODE_2 ||
                        keyCode == KeyEvent.KEYCODE_3 ||
                        keyCode == KeyEvent.KEYCODE_4 ||
                        keyCode == KeyEvent.KEYCODE_5 ||
                        keyCode == KeyEvent.KEYCODE_6 ||
                        keyCode == KeyEvent.KEYCODE_7 ||
                        keyCode == KeyEvent.KEYCODE_8 ||
                        keyCode == KeyEvent.KEYCODE_9 ||
                        keyCode == KeyEvent.KEYCODE_CHANNEL_UP ||
                        keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN)) {
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && callBack != null) {

                    arg0.dismiss();
                    callBack.OnSubmit();

                    return true;
                } else
                    return false;
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    dialogMessage.dismiss();
                    callBack.OnSubmit();
                }
            }
        });

        // The dialog is cancelable, so with a null callBack the unconsumed Back key closes it
        // without any callback.
        dialogMessage.setCancelable(true);
        btnSubmit.requestFocus();
        return dialogMessage;
    }

    /**
     * Builds a full-screen confirm dialog with a title, a description, and cancel and submit
     * buttons that report to ConfirmCallBack. No handler here dismisses the dialog. OnSubmit and
     * OnCancel are only forwarded, so the caller must keep the returned Dialog and close it
     * itself. Back is not handled by the key listener, so it cancels the dialog through the
     * default handling without calling OnCancel.
     */
    public static Dialog dialogConfirm(Activity context, final ConfirmCallBack back, String title, String des, String cancel, String submit) {
        Point size = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(size);

        final Dialog dialogConfirm = new Dialog(context, R.style.AppTheme);

        dialogConfirm.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogConfirm.getWindow().getAttributes().gravity = Gravity.CENTER;

        dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConfirm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogConfirm.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        // confirm_layout must provide hv_layout, tv_description, btn_cancel and btn_submit, since
        // each is looked up and used below.
        dialogConfirm.setContentView(R.layout.confirm_layout);

        HeaderView hvLayout = dialogConfirm.findViewById(R.id.hv_layout);

        hvLayout.setTvTitle(title);
        TextView tvDes = dialogConfirm.findViewById(R.id.tv_description);
        TextView tvDesMain = dialogConfirm.findViewById(R.id.tv_des_main);
        Button btnCancel = dialogConfirm.findViewById(R.id.btn_cancel);
        Button btnSubmit = dialogConfirm.findViewById(R.id.btn_submit);


        tvDes.setText(des);

        // Header back maps to OnCancel, like the cancel button, rather than to OnSubmit as in the
        // message dialogs.
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (back != null) {
                    back.OnCancel();
                }
            }
        });

        // A null cancel label keeps whatever text the layout gives btn_cancel. The submit label is
        // always applied.
        if (cancel != null)
            btnCancel.setText(cancel);
        btnSubmit.setText(submit);

        // Both button handlers check back for null. With a null callback the buttons do nothing,
        // and only Back can close the dialog.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (back != null) {
                    back.OnCancel();
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (back != null) {
                    back.OnSubmit();
                }
            }
        });

        // Only digit and channel keys are consumed. Back returns false here and triggers the
        // default cancel, which closes the dialog with no ConfirmCallBack call.
        dialogConfirm.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {

                return event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 ||
                        keyCode == KeyEvent.KEYCODE_2 ||
                        keyCode == KeyEvent.KEYCODE_3 ||
                        keyCode == KeyEvent.KEYCODE_4 ||
                        keyCode == KeyEvent.KEYCODE_5 ||
                        keyCode == KeyEvent.KEYCODE_6 ||
                        keyCode == KeyEvent.KEYCODE_7 ||
                        keyCode == KeyEvent.KEYCODE_8 ||
                        keyCode == KeyEvent.KEYCODE_9 ||
                        keyCode == KeyEvent.KEYCODE_CHANNEL_UP ||
                        keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN);
            }
        });

        // Back still closes this dialog through cancel, but taps around it do not.
        dialogConfirm.setCancelable(true);
        dialogConfirm.setCanceledOnTouchOutside(false);
        // Focus starts on submit, so pressing OK on the remote confirms unless the user first
        // moves to cancel.
        btnSubmit.requestFocus();
        return dialogConfirm;
    }

    /**
     * Smaller confirm dialog on confirm_layout_small. Unlike dialogConfirm, it intercepts Back:
     * the key is consumed and mapped to OnCancel, so the dialog does not close by itself and the
     * ConfirmCallBack has to dismiss it.
     */
    public static Dialog dialogConfirmSmall(Activity context, final ConfirmCallBack back, String title, String des, String cancel, String submit) {
        Point size = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(size);

        final Dialog dialogConfirm = new Dialog(context, R.style.AppTheme);

        dialogConfirm.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogConfirm.getWindow().getAttributes().gravity = Gravity.CENTER;

        dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConfirm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogConfirm.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        dialogConfirm.setContentView(R.layout.confirm_layout_small);

        HeaderView hvLayout = dialogConfirm.findViewById(R.id.hv_layout);
        // Header back forwards to OnCancel and leaves the dialog open, as the cancel button and
        // Back key do.
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (back != null) {
                    back.OnCancel();
                }
            }
        });
        hvLayout.setTvTitle(title);
        TextView tvDes = dialogConfirm.findViewById(R.id.tv_description);
        TextView tvDesMain = dialogConfirm.findViewById(R.id.tv_des_main);
        Button btnCancel = dialogConfirm.findViewById(R.id.btn_cancel);
        Button btnSubmit = dialogConfirm.findViewById(R.id.btn_submit);


        tvDes.setText(des);

        // A null cancel keeps the layout's own label. The submit text is applied even when null.
        if (cancel != null)
            btnCancel.setText(cancel);
        btnSubmit.setText(submit);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (back != null) {
                    back.OnCancel();
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (back != null) {
                    back.OnSubmit();
                }
            }
        });


        // Because the key listener below consumes Back first, the cancelable flag does not let
        // Back close this dialog.
        dialogConfirm.setCancelable(true);
        dialogConfirm.setCanceledOnTouchOutside(false);
        // The listener runs before the default key handling. Back on key-down returns true even
        // when back is null, so a dialog built without a callback cannot be closed by Back at all.
        dialogConfirm.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 ||
                        keyCode == KeyEvent.KEYCODE_2 ||
                        keyCode == KeyEvent.KEYCODE_3 ||
                        keyCode == KeyEvent.KEYCODE_4 ||
                        keyCode == KeyEvent.KEYCODE_5 ||
                        keyCode == KeyEvent.KEYCODE_6 ||
                        keyCode == KeyEvent.KEYCODE_7 ||
                        keyCode == KeyEvent.KEYCODE_8 ||
                        keyCode == KeyEvent.KEYCODE_9 ||
                        keyCode == KeyEvent.KEYCODE_CHANNEL_UP ||
                        keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN)) {
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

                    if (back != null) {
                        back.OnCancel();
                    }

                    return true;
                } else
                    return false;
            }
        });
        // Submit gets initial focus, so a single OK press on the remote calls OnSubmit.
        btnSubmit.requestFocus();
        return dialogConfirm;
    }

    /**
     * Same as dialogConfirmSmall but built on confirm_layout_small1, with a second description
     * line des1 shown in tv_des1. Back, header and both buttons behave the same way, and nothing
     * here dismisses the dialog.
     */
    public static Dialog dialogConfirmSmall1(Activity context, final ConfirmCallBack back, String title, String des, String des1, String cancel, String submit, Boolean typeWebCheckOut) {
        Point size = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(size);

        final Dialog dialogConfirm = new Dialog(context, R.style.AppTheme);

        dialogConfirm.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogConfirm.getWindow().getAttributes().gravity = Gravity.CENTER;

        dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConfirm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogConfirm.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        // confirm_layout_small1 must contain tv_des1 besides the ids used by dialogConfirmSmall.
        dialogConfirm.setContentView(R.layout.confirm_layout_small1);

        HeaderView hvLayout = dialogConfirm.findViewById(R.id.hv_layout);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (back != null) {
                    back.OnCancel();
                }
            }
        });
        hvLayout.setTvTitle(title);
        TextView tvDes = dialogConfirm.findViewById(R.id.tv_description);
        TextView tvDes1 = dialogConfirm.findViewById(R.id.tv_des1);
        Button btnCancel = dialogConfirm.findViewById(R.id.btn_cancel);
        Button btnSubmit = dialogConfirm.findViewById(R.id.btn_submit);


        // Both description lines are set directly from the arguments, des into tv_description and
        // des1 into tv_des1.
        tvDes.setText(des);
        tvDes1.setText(des1);

        if (cancel != null)
            btnCancel.setText(cancel);
        btnSubmit.setText(submit);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (back != null) {
                    back.OnCancel();
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (back != null) {
                    back.OnSubmit();
                }
            }
        });


        dialogConfirm.setCancelable(true);
        dialogConfirm.setCanceledOnTouchOutside(false);
        // Back handling matches dialogConfirmSmall: it is consumed on key-down, forwarded to
        // OnCancel when back is non-null, and the dialog stays open either way.
        dialogConfirm.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 ||
                        keyCode == KeyEvent.KEYCODE_2 ||
                        keyCode == KeyEvent.KEYCODE_3 ||
                        keyCode == KeyEvent.KEYCODE_4 ||
                        keyCode == KeyEvent.KEYCODE_5 ||
                        keyCode == KeyEvent.KEYCODE_6 ||
                        keyCode == KeyEvent.KEYCODE_7 ||
                        keyCode == KeyEvent.KEYCODE_8 ||
                        keyCode == KeyEvent.KEYCODE_9 ||
                        keyCode == KeyEvent.KEYCODE_CHANNEL_UP ||
                        keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN)) {
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

                    if (back != null) {
                        back.OnCancel();
                    }

                    return true;
                } else
                    return false;
            }
        });
        // Returned unshown with submit focused. The caller shows it and dismisses it from its
        // callback.
        btnSubmit.requestFocus();
        return dialogConfirm;
    }

    /**
     * Payment confirm dialog built on confirm_payment_layout_small. Its wiring matches
     * dialogConfirmSmall: header back, the cancel button and the Back key call OnCancel, submit
     * calls OnSubmit, and nothing dismisses the dialog.
     */
    public static Dialog dialogConfirmPayment(Activity context, final ConfirmCallBack back, String title, String description, String cancel, String submit) {
        Point size = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(size);

        final Dialog dialogConfirm = new Dialog(context, R.style.AppTheme);

        dialogConfirm.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogConfirm.getWindow().getAttributes().gravity = Gravity.CENTER;

        dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConfirm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogConfirm.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        dialogConfirm.setContentView(R.layout.confirm_payment_layout_small);

        HeaderView hvLayout = dialogConfirm.findViewById(R.id.hv_layout);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (back != null) {
                    back.OnCancel();
                }
            }
        });
        hvLayout.setTvTitle(title);
        TextView tvDes = dialogConfirm.findViewById(R.id.tv_description);
        TextView tvDesMain = dialogConfirm.findViewById(R.id.tv_des_main);
        Button btnCancel = dialogConfirm.findViewById(R.id.btn_cancel);
        Button btnSubmit = dialogConfirm.findViewById(R.id.btn_submit);


        // Only tv_description is filled here. Any other text in confirm_payment_layout_small comes
        // from the layout itself.
        tvDes.setText(description);

        if (cancel != null)
            btnCancel.setText(cancel);
        btnSubmit.setText(submit);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (back != null) {
                    back.OnCancel();
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (back != null) {
                    back.OnSubmit();
                }
            }
        });


        // The listener below consumes Back before the default handling, so this cancelable flag
        // never lets Back close the dialog. Back only reaches OnCancel.
        dialogConfirm.setCancelable(true);
        dialogConfirm.setCanceledOnTouchOutside(false);
        // Example: on Back key-down with a non-null back, OnCancel runs once and true is returned.
        // The key-up then returns false but causes no second call.
        dialogConfirm.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 ||
                        keyCode == KeyEvent.KEYCODE_2 ||
                        keyCode == KeyEvent.KEYCODE_3 ||
                        keyCode == KeyEvent.KEYCODE_4 ||
                        keyCode == KeyEvent.KEYCODE_5 ||
                        keyCode == KeyEvent.KEYCODE_6 ||
                        keyCode == KeyEvent.KEYCODE_7 ||
                        keyCode == KeyEvent.KEYCODE_8 ||
                        keyCode == KeyEvent.KEYCODE_9 ||
                        keyCode == KeyEvent.KEYCODE_CHANNEL_UP ||
                        keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN)) {
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

                    if (back != null) {
                        back.OnCancel();
                    }

                    return true;
                } else
                    return false;
            }
        });
        btnSubmit.requestFocus();
        return dialogConfirm;
    }

    /**
     * Two-line variant of dialogConfirmPayment on the same layout. It also fills tv_description_1
     * from description1. Buttons, header and keys behave as in dialogConfirmPayment, and the
     * caller must dismiss the dialog.
     */
    public static Dialog dialogConfirmPayment1(Activity context, final ConfirmCallBack back, String title, String description, String description1, String cancel, String submit) {
        Point size = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(size);

        final Dialog dialogConfirm = new Dialog(context, R.style.AppTheme);

        dialogConfirm.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogConfirm.getWindow().getAttributes().gravity = Gravity.CENTER;

        dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConfirm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogConfirm.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        // Shares confirm_payment_layout_small with dialogConfirmPayment. That layout therefore
        // holds tv_description_1, which only this method fills.
        dialogConfirm.setContentView(R.layout.confirm_payment_layout_small);

        HeaderView hvLayout = dialogConfirm.findViewById(R.id.hv_layout);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (back != null) {
                    back.OnCancel();
                }
            }
        });
        hvLayout.setTvTitle(title);
        TextView tvDes = dialogConfirm.findViewById(R.id.tv_description);
        TextView tvDes1 = dialogConfirm.findViewById(R.id.tv_description_1);
        TextView tvDesMain = dialogConfirm.findViewById(R.id.tv_des_main);
        Button btnCancel = dialogConfirm.findViewById(R.id.btn_cancel);
        Button btnSubmit = dialogConfirm.findViewById(R.id.btn_submit);


        tvDes.setText(description);
        // The second description is set right after the first, so both lines are in place before
        // the dialog is returned.
        tvDes1.setText(description1);

        if (cancel != null)
            btnCancel.setText(cancel);
        btnSubmit.setText(submit);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (back != null) {
                    back.OnCancel();
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (back != null) {
                    back.OnSubmit();
                }
            }
        });


        dialogConfirm.setCancelable(true);
        dialogConfirm.setCanceledOnTouchOutside(false);
        // Same key rules as the other small confirm dialogs: digits and channels are swallowed,
        // and Back is always consumed and mapped to OnCancel when back is set.
        dialogConfirm.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 ||
                        keyCode == KeyEvent.KEYCODE_2 ||
                        keyCode == KeyEvent.KEYCODE_3 ||
                        keyCode == KeyEvent.KEYCODE_4 ||
                        keyCode == KeyEvent.KEYCODE_5 ||
                        keyCode == KeyEvent.KEYCODE_6 ||
                        keyCode == KeyEvent.KEYCODE_7 ||
                        keyCode == KeyEvent.KEYCODE_8 ||
                        keyCode == KeyEvent.KEYCODE_9 ||
                        keyCode == KeyEvent.KEYCODE_CHANNEL_UP ||
                        keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN)) {
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

                    if (back != null) {
                        back.OnCancel();
                    }

                    return true;
                } else
                    return false;
            }
        });
        // The dialog is returned unshown with submit focused. show() and dismiss() are the
        // caller's job.
        btnSubmit.requestFocus();
        return dialogConfirm;
    }
}
