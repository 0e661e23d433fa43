/*
 * Supplies list rows for browser menu entries. Each row inflates browser_menu_item and shows the
 * entry's title and icon, and inflated rows are reused through a holder stored in the view's tag.
 * The adapter keeps the caller's list itself rather than a copy, so changes made to that list are
 * what getCount and getView read.
 */
package com.br.pl.browser.menus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.pl.R;

import java.util.ArrayList;

public class BrowserMenusAdapter extends BaseAdapter {
    private ArrayList<BrowserMenuVo> mArr = new ArrayList<>();
    private Context mContext;

    public BrowserMenusAdapter(Context context, ArrayList<BrowserMenuVo> arr) {
        this.mContext = context;
        this.mArr = arr;
    }

    @Override
    public int getCount() {
        return mArr.size();
    }

    @Override
    public Object getItem(int i) {
        return mArr.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay with an entry when the list changes.
        return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder viewHolder = new ViewHolder();
        // Child views are looked up only for a freshly inflated row. A recycled row brings its
        // holder back through the tag, and the holder created above is discarded.
        if (view == null) {
            view = View.inflate(mContext, R.layout.browser_menu_item, null);
            viewHolder.titleTv = view.findViewById(R.id.browser_menu_title);
            viewHolder.iconIv = view.findViewById(R.id.browser_menu_icon);
            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) view.getTag();
        BrowserMenuVo menuVo = mArr.get(i);

        viewHolder.titleTv.setText(menuVo.getTitle());
        viewHolder.iconIv.setVisibility(View.VISIBLE);
        // getIcon is passed to Context.getDrawable, so it must return a drawable resource id.
        viewHolder.iconIv.setImageDrawable(mContext.getDrawable(menuVo.getIcon()));
        return view;
    }

    private static class ViewHolder {
        public TextView titleIcon;
        public TextView titleTv;
        public ImageView iconIv;
    }
}
