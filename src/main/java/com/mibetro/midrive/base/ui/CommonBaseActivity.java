/*
 * Hosts one fragment chosen by the launching intent. A route path in "fragment_param_path" wins
 * over a class name in "fragment_param_class", and the "fragment_param_data" bundle becomes the
 * fragment's arguments. When a fragment was obtained, its path and class name are kept for the
 * getters and it sets the activity title.
 */
package com.mibetro.midrive.base.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.mibetro.midrive.base.R;

public class CommonBaseActivity extends BaseProjectActivity{

    private String fragmentPath;
    private String fragmentClassName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() != null){
            String className = getIntent().getStringExtra("fragment_param_class");
            String path = getIntent().getStringExtra("fragment_param_path");

            Bundle args = getIntent().getBundleExtra("fragment_param_data");
            BaseFragment fragment = null;
            // A non-empty path is resolved by createPageByRoute into the base_content container;
            // the class-name branch runs only when the path is empty.
            if(!TextUtils.isEmpty(path)){
                fragment  = createPageByRoute(R.id.base_content,path,args);
            }else if(!TextUtils.isEmpty(className)){
                try {
                    // Reflection needs a public no-argument constructor; any of the three caught
                    // failures is printed and leaves fragment null, so no title or class name is
                    // recorded.
                    fragment = (BaseFragment) Class.forName(className).newInstance();
                    fragment.setArguments(args);
                    // Loading is skipped when findFragment already reports a fragment of this
                    // class.
                    if(!(findFragment(fragment.getClass()) != null)){
                        loadRootFragment(R.id.base_content,fragment);
                    }
                } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if(fragment != null){
                fragmentPath = path;
                fragmentClassName = fragment.getClass().getName();
                // Falls back to the route path, which is empty for a class-name launch.
                if (TextUtils.isEmpty(fragment.getTitle())) {
                    setTitle(fragmentPath);
                } else {
                    setTitle(fragment.getTitle());
                }
            }
        }
    }

    @Nullable
    public String getFragmentClassName() {
        return fragmentClassName;
    }

    @Nullable
    public String getFragmentPath() {
        return fragmentPath;
    }
}
