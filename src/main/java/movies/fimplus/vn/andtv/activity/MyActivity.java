/*
 * Base FragmentActivity for the screens that extend it: it wraps the context with Calligraphy,
 * reapplies the app language through Utilities every time the activity starts, and turns the
 * search key into a launch of SearchActivity when Constants.enableVoiceSearch is set.
 */
package movies.fimplus.vn.andtv.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;

import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.Utilities;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class MyActivity extends FragmentActivity {
    public Dialog mMessageDialog;
    public Dialog mConfirmDialog;
    public Dialog mLoaddingDialog;
    public Intent mIntent;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStart() {
        try {
            Utilities.applyLanguage(this);
            super.onStart();
        } catch (Exception e) {
        }
    }


    @Override
    public boolean onSearchRequested() {
        if (Constants.enableVoiceSearch) {
            Intent i = new Intent(MyActivity.this, SearchActivity.class);
            startActivity(i);
        }
        // Returning true in both cases means the system search UI never opens from these
        // activities.
        return true;
    }
}
