package movies.fimplus.vn.andtv.activity;

import android.app.Activity;
import android.os.Bundle;

import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.fragment.login.LoginRegisterFragment;

/**
 * Hosts the login/register dialog for the screens that open it as an activity; the activity
 * closes once the dialog reports success or cancel.
 */
public class LoginRegisterActivity extends Activity implements MainCallBack {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            LoginRegisterFragment.newInstance(this, this, true).show(getFragmentManager(), "");
        }
    }

    @Override
    public void OnSuccess() {
        finish();
    }

    @Override
    public void OnCancel() {
        finish();
    }
}
