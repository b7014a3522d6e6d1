package movies.fimplus.vn.andtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import movies.fimplus.vn.andtv.activity.HomeActivity;
import movies.fimplus.vn.andtv.manager.AccountManager;
import movies.fimplus.vn.andtv.model.user.UserInfo;
import movies.fimplus.vn.andtv.rating.RatingDetailsFragment;
import movies.fimplus.vn.andtv.rating.RatingListActivity;
import movies.fimplus.vn.andtv.rating.RatingModel;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The rating list home opens for watched titles (issue 5, job 5). */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    private final AppDriver d = new AppDriver();

    private static VerticalGridView grid(View v) {
        if (v instanceof VerticalGridView) return (VerticalGridView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            VerticalGridView g = grid(((ViewGroup) v).getChildAt(i));
            if (g != null) return g;
        }
        return null;
    }

    /** Ids of the titles on the rating grid's cards, in order. */
    private List<String> cards() {
        VerticalGridView g = grid(d.current().getWindow().getDecorView());
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++)
            ids.add(((RatingModel) ((ItemBridgeAdapter.ViewHolder) g.getChildViewHolder(g.getChildAt(i))).getItem()).getId());
        return ids;
    }

    private void watch(String id) {
        ServiceUtils.createUBSService(d.current()).addProgressMovie(id, 600, 5800).enqueue(new Callback<String>() {
            public void onResponse(Call<String> call, Response<String> response) { }
            public void onFailure(Call<String> call, Throwable t) { }
        });
        d.run(500);
    }

    @Test
    public void homeListsWatchedTitlesToRateAndOnceClosedAsksNoMore() {
        d.launch();
        d.run(9000);
        new AccountManager(d.current(), new AccountManager._CallbackLogin() {
            public void onSuccess(int type, UserInfo userInfo) { }
            public void onFailure(int type, okhttp3.ResponseBody body) { }
        }).loginUser("0900000001", "123456");
        d.run(3000);
        watch("m-svod2");
        watch("m-ppv");
        d.start(new Intent(d.current(), HomeActivity.class));
        d.run(3000);
        assertTrue(d.screen(), d.current() instanceof RatingListActivity && d.screen().contains("Rated movies"));
        List<String> ids = cards();
        assertTrue(ids.toString(), ids.contains("m-svod2") && ids.contains("m-ppv"));

        VerticalGridView g = grid(d.current().getWindow().getDecorView());
        g.getChildAt(ids.indexOf("m-svod2")).performClick();
        d.run(2000);
        View dialog = null;
        for (Object f : d.current().getFragmentManager().getFragments())
            if (f instanceof RatingDetailsFragment) dialog = ((RatingDetailsFragment) f).getDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.btn_submit).performClick();
        d.run(2000);
        assertEquals("Chúng tôi đã ghi nhận đánh giá của bạn.", ShadowToast.getTextOfLatestToast());
        assertTrue(d.current() instanceof RatingListActivity);
        ids = cards();
        assertTrue(ids.toString(), !ids.contains("m-svod2") && ids.contains("m-ppv"));

        // leaving after a rating closes nothing: home asks again, without the rated title
        d.current().onBackPressed();
        d.run(2000);
        assertTrue(d.current() instanceof HomeActivity);
        d.start(new Intent(d.current(), HomeActivity.class));
        d.run(3000);
        ids = cards();
        assertTrue(ids.toString(), d.current() instanceof RatingListActivity && !ids.contains("m-svod2") && ids.contains("m-ppv"));
        // leaving without rating closes the prompt: home no longer asks, even for a newly watched title
        d.current().onBackPressed();
        d.run(2000);
        watch("m-svod");
        d.start(new Intent(d.current(), HomeActivity.class));
        d.run(3000);
        assertTrue(d.screen(), d.current() instanceof HomeActivity);
    }
}
