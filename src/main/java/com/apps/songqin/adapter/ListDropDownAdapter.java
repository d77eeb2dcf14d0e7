/*
 * Adapter for a drop-down filter list in which each row is a plain TextView built in code and
 * showing a LessonBean name. One position is coloured with the accent colour and the rest with the
 * dark text colour. setCheckItem changes that position and redraws the list, so the highlight
 * moves.
 */
package com.apps.songqin.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.apps.songqin.R;
import com.apps.songqin.model.LessonBean;

import java.util.List;

/** Rows of a drop-down filter; the picked row (全部 at first) is drawn in the accent colour. */
public class ListDropDownAdapter extends BaseAdapter {
    private final Context context;
    private final List<LessonBean> list;
    /**
     * Starts at 0, so the first row is highlighted until a pick is made.
     */
    private int checkItemPosition = 0;

    public ListDropDownAdapter(Context context, List<LessonBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Any int is accepted; a position outside the list highlights no row.
     */
    public void setCheckItem(int position) {
        checkItemPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LessonBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a row only while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView != null ? (TextView) convertView : new TextView(context);
        // 12 dp in pixels: at density 2.0 this is 24 px, which gives 48 px of left padding and 24
        // px on the other sides.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        text.setPadding(pad * 2, pad, pad, pad);
        text.setTextSize(15);
        text.setText(list.get(position).getName());
        text.setTextColor(context.getResources().getColor(position == checkItemPosition ? R.color.index_zhenti_btn_color : R.color.text_dark));
        return text;
    }
}
