/*
 * Shows mobile card providers as fixed-size cards with a name, a description and an icon loaded
 * through Glide, and reports the chosen card through CallBack's OnItemClic. The card size is
 * computed once in the constructor from screen percentages and reapplied on every bind.
 */
package movies.fimplus.vn.andtv.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.model.payment.CardMobileVo;
import movies.fimplus.vn.andtv.utils.ScreenUtils;
import movies.fimplus.vn.andtv.viewholder.TelcoHolder;

public class TelcoAdapter extends RecyclerView.Adapter<TelcoHolder> {

    private List<CardMobileVo> mList = new ArrayList<>();
    private Activity mActivity;
    private CallBack callBack;
    /**
     * Card width is 17.7% of the screen width and height 45.8% of the screen height.
     */
    private int mWitem, hItem;

    public interface CallBack{
        void OnItemClic(CardMobileVo item);
    }

    public TelcoAdapter(List<CardMobileVo> mList, Activity mActivity, CallBack callBack) {
        this.mList = mList;
        this.mActivity = mActivity;
        this.callBack = callBack;

        mWitem = ScreenUtils.getWScreenPercent(mActivity, 17.7);
        hItem = ScreenUtils.getHScreenPercent(mActivity, 45.8);

    }

    @Override
    public TelcoHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TelcoHolder(LayoutInflater.from(viewGroup.getContext()), viewGroup);
    }

    @Override
    public void onBindViewHolder(TelcoHolder telcoHolder, int i) {
        // Params are set on the item view for each bind so recycled cards keep the fixed size.
        telcoHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(mWitem, hItem));

        final CardMobileVo itemVip = mList.get(i);

        // The listener sits on the select button rather than the card, so only that button
        // triggers the callback.
        telcoHolder.getBtnSelectcard().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callBack != null)
                    callBack.OnItemClic(itemVip);
            }
        });

        telcoHolder.getTvTitle().setText(itemVip.getName());
        telcoHolder.getTvDes().setText(itemVip.getDescription());

        // The same drawable serves as placeholder and error image, so the icon area looks empty
        // while loading or after a failure.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .error(R.drawable.ic_empty)
                .placeholder(R.drawable.ic_empty);
        // Any exception thrown while starting the load is swallowed, leaving the image view with
        // its previous content.
        try {
            Glide.with(mActivity).load(itemVip.getIcon())
                    .apply(requestOptions)
                    .into(telcoHolder.getIvDes());

        }catch (Exception e){}
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
