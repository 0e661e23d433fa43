/*
 * Shows history records in a RecyclerView, one HistoryItemView per row. Each row view is built in
 * code from the parent's context. It takes the adapter's current listener when its holder is made,
 * and on bind it is filled with the HistoryVo at its position.
 */
package com.br.pl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.br.pl.data.historyfav.HistoryVo;
import com.br.pl.mine.HistoryItemView;

import java.util.List;

public class HistoryRecordAdapter extends RecyclerView.Adapter<HistoryRecordAdapter.Holder> {

    /** ① 更新历史记录数据源 */
    private List<HistoryVo> mHistoryRecordList;
    /** ② Context 因为要在adapter 中动态创建view */
    private Context context;
    /** ③ 历史浏览记录的点击事件 */
    private HistoryItemView.HistoryListener mListener;

    //有参构造 - 传入创建 Adapter 时的 history_data
    public HistoryRecordAdapter(List<HistoryVo> history_data) {
        // The list is held by reference, so the item count and binding reflect later changes the
        // caller makes to it.
        this.mHistoryRecordList = history_data;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 动态创建 HistoryItemView -< ViewHolder
        if (context == null){
            context = parent.getContext();
        }
        HistoryItemView historyItemView = new HistoryItemView(context,null);
        return new Holder(historyItemView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // 替换 传入数据 - View
        HistoryVo data = mHistoryRecordList.get(position);
        holder.view.setData(data);
    }

    @Override
    public int getItemCount() {
        return mHistoryRecordList.size();
    }

    /*设置历史浏览记录动作监听回调*/
    public void setActionListener(HistoryItemView.HistoryListener listener) {
        // Holders pick up this listener only at creation, so set it before the first layout; rows
        // created earlier keep their earlier listener.
        this.mListener = listener;
    }

    class Holder extends RecyclerView.ViewHolder {

        HistoryItemView view;

        public Holder(View itemView) {
            super(itemView);
            view = (HistoryItemView) itemView;
            view.setActionListener(mListener);
        }
    }
}
