/*
 * Shows favorite entries in a RecyclerView, one FavItemView per row. Each row view is built in
 * code from the parent's context. It gets the adapter's current listener when its holder is made,
 * and on bind it is filled with the FavVo at its position.
 */
package com.br.pl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.br.pl.data.historyfav.FavVo;
import com.br.pl.mine.FavItemView;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionHolder> {
    /**
     * ① 收藏数据
     */
    private List<FavVo> mListData;
    /**
     * ② Context 因为要在adapter 中动态创建view
     */
    private Context context;
    /**
     * ③ 收藏的点击事件
     */
    private FavItemView.Listener mListener;

    //有参构造 - 传入创建 Adapter 时的收藏数据
    public CollectionAdapter(List<FavVo> favData) {
        // The list is kept by reference, so the item count and binding follow any later changes
        // the caller makes to it.
        this.mListData = favData;
    }

    @Override
    public CollectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 动态创建 FavItemView -< ViewHolder
        if (context == null) {
            context = parent.getContext();
        }
        FavItemView favItemView = new FavItemView(context, null);
        return new CollectionHolder(favItemView);
    }

    @Override
    public void onBindViewHolder(CollectionHolder viewHolder, int position) {
        // 替换 传入数据 - View
        FavVo data = mListData.get(position);
        viewHolder.view.setData(data);
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    /*设置收藏动作监听回调*/
    public void setCollectionActionListener(FavItemView.Listener listener) {
        // Holders read this listener only when they are created, so set it before the list first
        // lays out; rows already built keep the listener they had.
        this.mListener = listener;
    }

    class CollectionHolder extends RecyclerView.ViewHolder {

        FavItemView view;

        public CollectionHolder(View itemView) {
            super(itemView);
            view = (FavItemView) itemView;
            view.setFavActionListener(mListener);
        }
    }
}
