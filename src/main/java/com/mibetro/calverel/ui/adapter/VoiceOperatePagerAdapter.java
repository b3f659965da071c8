/*
 * Builds one ViewPager page per inner list of groupedNames, each page a CenteredFlowLayout holding
 * one inflated text label per name. instantiateItem creates a page and adds it to the container,
 * and destroyItem removes it again. The page view itself serves as the page key, so
 * isViewFromObject compares by identity.
 */
package com.mibetro.calverel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.view.CenteredFlowLayout;

import java.util.List;

public class VoiceOperatePagerAdapter extends PagerAdapter {

    private List<List<String>> groupedNames;
    private Context context;

    public VoiceOperatePagerAdapter(Context context,List<List<String>> groupedNames) {
        this.context=context;
        this.groupedNames = groupedNames;
    }

    @Override
    public int getCount() {
        // groupedNames must be non-null; its size is the page count.
        return groupedNames.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        ViewGroup layout= new CenteredFlowLayout(context);
        for (String group : groupedNames.get(position)) {
            // Inflated with no parent, so the item's XML root layout params are dropped and the
            // flow layout's default params apply when it is added.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_voice_operate, null, false);
            TextView textView = itemView.findViewById(R.id.tvName);
            textView.setText(group);
            layout.addView(itemView);
        }
        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the page view returned by instantiateItem, so it can be cast and removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
