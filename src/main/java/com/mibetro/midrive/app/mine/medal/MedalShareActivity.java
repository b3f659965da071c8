/*
 * Shows the user's received medals in a MedalWallShare view built from the intent's name, avatar
 * and "medalList" groups. On share it renders that view into a bitmap for ShareImageDialog. The
 * bitmap is drawn at tap time, so it holds the wall as currently laid out.
 */
package com.mibetro.midrive.app.mine.medal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.MedalGroup;
import com.mibetro.midrive.app.view.ShareImageDialog;

import java.util.ArrayList;

/**
 * The medal wall as a shareable card (MyMedalActivity sends type 2, the user's name and avatar and
 * the groups of received medals). Share draws the card into an image for the share dialog.
 */
@Route(group = "app_second", path = "/app_second/medal/share")
public class MedalShareActivity extends BaseActivity implements View.OnClickListener {

    private MedalWallShare wallView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_medal_share);

        ArrayList<MedalGroup> groups = getIntent().getParcelableArrayListExtra("medalList");
        wallView = findViewById(R.id.medal_wall);
        wallView.setData(getIntent().getStringExtra(MyMedalActivity.KEY_USER_NAME),
                getIntent().getStringExtra(MyMedalActivity.KEY_USER_AVATAR), groups);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
    }

    private Bitmap drawWall() {
        // Bitmap.createBitmap rejects a zero width or height, so a view that is not yet laid out
        // still yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, wallView.getWidth()), Math.max(1, wallView.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A fresh ARGB_8888 bitmap is transparent; filling it white first gives the shared image
        // an opaque background behind the wall.
        canvas.drawColor(Color.WHITE);
        wallView.draw(canvas);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            onBackPressedSupport();
        } else if (v.getId() == R.id.share) {
            new ShareImageDialog(this, drawWall()).show();
        }
    }
}
