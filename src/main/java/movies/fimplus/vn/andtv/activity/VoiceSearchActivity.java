/*
 * Hosts a voice search fragment declared in the layout and adjusts remote-control keys. D-pad down
 * closes the screen, digit and channel keys are consumed, and the search key does not open the
 * system search UI.
 */
package movies.fimplus.vn.andtv.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.fragment.VoiceSearch.VoiceSearchFragment;

public class VoiceSearchActivity extends FragmentActivity {

    VoiceSearchFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_search);

        mFragment = (VoiceSearchFragment)getFragmentManager().findFragmentById(R.id.search_fragment);
    }

    @Override
    public boolean onSearchRequested() {
        // Reports the search request as handled without starting a search.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
            // After finishing, the key still passes to the superclass through the final return
            // below.
            finish();
        } else
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
