/*
 * Supplies one PhotoViewerFragment page per path to a ViewPager. Each path is resolved through
 * LocalMediaService, and the resulting file path is passed in the fragment's ARG_FILE argument.
 * setPrimaryItem records the page being shown so that callers can reach it through
 * getCurrentFragment.
 */
package com.mibetro.midrive.app.gallery.photo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mibetro.midrive.app.service.LocalMediaService;

import java.util.ArrayList;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> paths;
    private LocalMediaService fileService;
    private View.OnClickListener clickListener;
    private PhotoViewerFragment currentFragment;

    public PhotoPagerAdapter(Context context, FragmentManager fm, ArrayList<String> ps) {
        super(fm);
        paths = ps;
        fileService = LocalMediaService.getInstance(context);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every existing page be rebuilt on notifyDataSetChanged, so removed
        // or reordered paths do not leave stale fragments in place.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if(object instanceof PhotoViewerFragment){
            // The fragment is stored before super is called; any other kind of object clears the
            // field to null.
            currentFragment = (PhotoViewerFragment) object;
        } else {
            currentFragment = null;
        }
        super.setPrimaryItem(container, position, object);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        PhotoViewerFragment imgFragment = new PhotoViewerFragment();
        // The listener is copied in only when a page is built, so setClickListener affects only
        // pages created after the call.
        if (clickListener != null) {
            imgFragment.setClickListener(clickListener);
        }
        Bundle bundle = new Bundle();
        String p = paths.get(position);
        // The path is looked up again each time a page is built.
        bundle.putString(PhotoViewerFragment.ARG_FILE, fileService.getLocalMediaItem(p).getPath());
        imgFragment.setArguments(bundle);
        return imgFragment;
    }

    public PhotoViewerFragment getCurrentFragment(){
        return currentFragment;
    }

    public void setClickListener(View.OnClickListener ct) {
        clickListener = ct;
    }
}
