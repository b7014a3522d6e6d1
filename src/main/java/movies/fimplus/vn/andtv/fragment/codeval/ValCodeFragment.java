/*
 * Shows the user's promotion codes from the billing service in a vertical RecyclerView. The first
 * row is always a null entry that stands for adding a new code. Clicking it opens one reused
 * InputValCodeFragment, and a successful entry there reloads the list. On the first load, an empty
 * server list opens the input dialog at once and then moves focus to the list. While the dialog is
 * resumed, digit and channel up/down key presses are consumed so they do not reach the dialog's
 * default key handling.
 */
package movies.fimplus.vn.andtv.fragment.codeval;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.adapter.DiscountCodeAdapter;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.billing.CodeDiscount;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.ActivityUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.MarginDecoration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ValCodeFragment extends DialogFragment implements DiscountCodeAdapter.CallBack {
    protected HeaderView hvLayout;
    protected RecyclerView rvPackage;


    /**
     * Created on the first add-code click and reused afterwards, so only one input dialog instance
     * exists per list screen.
     */
    private InputValCodeFragment inputDiscountCodeFragment;
    private Dialog mLoadding;
    private Activity mActivity;
    private CallBack mCallBack;

    /**
     * The adapter holds this same list object, so getListMethod refills it in place and then calls
     * notifyDataSetChanged.
     */
    private List<CodeDiscount> mList;
    private DiscountCodeAdapter mAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discount_code_fragment, null);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // mActivity is taken from the host activity here, before anything below uses it.
        mActivity = getActivity();
        mLoadding = DialogUtils.loaddingFull(mActivity);
        UIApplication.getAppTracker().setScreen(TrackConstants.SCREEN_LIST_CODE_PROMOTION);
        String title = mActivity.getString(R.string.discountcode_payment_title);
        hvLayout.setTvTitle(title);
        // The header's back action closes this dialog when it has one.
        hvLayout.setCallBack(() -> {
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        });


        mList = new ArrayList<>();
        mAdapter = new DiscountCodeAdapter(mActivity, mList, this);
        rvPackage.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        MarginDecoration marginDecoration = new MarginDecoration(mActivity);
        rvPackage.addItemDecoration(marginDecoration);
        rvPackage.setAdapter(mAdapter);

        // The full-screen loading dialog stays up until the first list request answers or fails.
        if (!mLoadding.isShowing()) {
            mLoadding.show();
        }
        // True means an empty result opens the code input at once. Later reloads pass false.
        getListMethod(true);
    }


    private void initView(View view) {
        hvLayout = view.findViewById(R.id.hv_layout);
        rvPackage = view.findViewById(R.id.rv_package);
    }

    /**
     * Only the null placeholder row is handled here. Clicks on real code items do nothing in this
     * method.
     */
    @Override
    public void OnItemClick(CodeDiscount item) {
        if (item == null) {
            UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_ADD_CODE_PRMOTION, "touch");
            if (inputDiscountCodeFragment == null) {
                inputDiscountCodeFragment = InputValCodeFragment.newInstance(new InputValCodeFragment.CallBack() {
                    @Override
                    public void OnSuccess() {
                        // After a code is accepted, the input dialog closes and the list reloads
                        // with false, so the input is not reopened even if the list is still
                        // empty.
                        if (inputDiscountCodeFragment != null) {
                            inputDiscountCodeFragment.dismiss();
                        }
                        getListMethod(false);
                    }
                }, mActivity);
            }
            if (ActivityUtils.checkActivity(mActivity)) {
                // isVisible stops a second show of the same instance while it is already on
                // screen.
                if (!inputDiscountCodeFragment.isVisible()) {
                    inputDiscountCodeFragment.show(mActivity.getFragmentManager(), "");
                }
            }
        }
    }

    /**
     * Fetches the codes and rebuilds mList as the null placeholder followed by the server items.
     * The flag decides whether an empty result opens the input dialog.
     */
    private void getListMethod(boolean number) {
        ServiceUtils.createBillingService(mActivity).getDiscountCode().enqueue(new Callback<List<CodeDiscount>>() {
            @Override
            public void onResponse(Call<List<CodeDiscount>> call, Response<List<CodeDiscount>> response) {
                if (response.isSuccessful()) {
                    if (ActivityUtils.checkActivity(mActivity)) {
                        mList.clear();
                        // Keeps the add-code placeholder at index 0 before the server items.
                        mList.add(null);
                        mList.addAll(response.body());
                        mAdapter.notifyDataSetChanged();
                        mActivity.runOnUiThread(()->{
                            // A size of 1 means the server returned no codes. For example, a body
                            // [] gives [null], which opens the input when the flag is true.
                            if (mList != null && mList.size() == 1 && number) {
                                OnItemClick(null);
                                focusView();
                            }
                        });

                    }
                } else {
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
                if (mLoadding.isShowing()) {
                    mLoadding.dismiss();
                }
            }

            @Override
            public void onFailure(Call<List<CodeDiscount>> call, Throwable t) {
                UIApplication.getAppTracker().trackException(t, call);
                if (mLoadding.isShowing()) {
                    mLoadding.dismiss();
                }
                // On a network failure the list keeps its previous rows and only takes focus.
                rvPackage.requestFocus();
            }
        });
    }

    private void focusView() {
        // Waits 100 ms so the newly shown input dialog and the relaid list settle before focus
        // leaves the header's back icon for the list.
        new Handler().postDelayed(() -> {
            mActivity.runOnUiThread(() -> {
                try {
                    hvLayout.getIvBack().clearFocus();
                    rvPackage.requestLayout();
                    rvPackage.requestFocus();
                } catch (Exception e) {
                    Logger.e("Focus view error!", e);
                }
            });
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume, when getDialog is available. The listener looks only at key-down
        // events.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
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
                        // Returning true consumes digits 0–9 and channel up/down. All other keys,
                        // and every key-up event, fall through to default handling.
                        return true;
                }
            }
            return false;
        });
    }

    public interface CallBack {
    }
}
