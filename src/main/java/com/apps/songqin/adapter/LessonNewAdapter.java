/*
 * Array adapter that draws each course as a row inflated from the layout id given to the
 * constructor, filling the item_title and item_type views from the bean's title and type.
 */
package com.apps.songqin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.apps.songqin.R;
import com.apps.songqin.model.LessonModel;

import java.util.List;

/** Course rows: title over type, from the item layout given. */
public class LessonNewAdapter extends ArrayAdapter<LessonModel.DataBean> {
    /**
     * Kept because getView inflates the layout itself; the layout must contain TextViews with the
     * ids item_title and item_type, or the lookup and cast in getView fail.
     */
    private final int resource;

    public LessonNewAdapter(Context context, int resource, List<LessonModel.DataBean> list) {
        super(context, resource, list);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only its texts are rewritten, so every row view
        // must come from the same layout.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        LessonModel.DataBean bean = getItem(position);
        ((TextView) view.findViewById(R.id.item_title)).setText(bean.getTitle());
        ((TextView) view.findViewById(R.id.item_type)).setText(bean.getType());
        return view;
    }
}
