/*
 * Stand-in for com.yyydjk.library.DropDownMenu (the library is not served here): a row of tabs over the content view.
 * Tapping a tab opens its popup view over the content under a dim mask; tapping it again, the mask, or closeMenu()
 * closes it. setTabText names the open tab.
 */
package com.yyydjk.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DropDownMenu extends LinearLayout {
    private static final int SELECTED = 0xFF1E6FD9, NORMAL = 0xFF333333;
    private final LinearLayout tabs;
    private final FrameLayout box;
    private final View mask;
    private final FrameLayout popups;
    private int current = -1;

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabs = new LinearLayout(context);
        tabs.setBackgroundColor(Color.WHITE);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        box = new FrameLayout(context);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mask = new View(context);
        mask.setBackgroundColor(0x88888888);
        mask.setVisibility(GONE);
        mask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        box.addView(mask, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        popups = new FrameLayout(context);
        popups.setBackgroundColor(Color.WHITE);
        box.addView(popups, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /** One tab per text, opening the popup view of the same index; contentView goes under them. */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        // The library throws IllegalArgumentException when tabTexts and popupViews differ in size.
        // This stub has no such check: it ignores extra popup views and throws
        // IndexOutOfBoundsException when there are too few.
        for (int i = 0; i < tabTexts.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            tab.setTextColor(NORMAL);
            tab.setText(tabTexts.get(i));
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (current == index) closeMenu();
                    else open(index);
                }
            });
            tabs.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            popupViews.get(i).setVisibility(GONE);
            popups.addView(popupViews.get(i), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        box.addView(contentView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void open(int index) {
        closeMenu();
        current = index;
        ((TextView) tabs.getChildAt(index)).setTextColor(SELECTED);
        // The popup and mask appear at once, whereas the library animates them in.
        popups.getChildAt(index).setVisibility(VISIBLE);
        mask.setVisibility(VISIBLE);
    }

    public void setTabText(String text) {
        if (current != -1) ((TextView) tabs.getChildAt(current)).setText(text);
    }

    public void closeMenu() {
        if (current == -1) return;
        ((TextView) tabs.getChildAt(current)).setTextColor(NORMAL);
        popups.getChildAt(current).setVisibility(GONE);
        mask.setVisibility(GONE);
        current = -1;
    }
}
