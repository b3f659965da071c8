/*
 * Copies the launch intent's extras into a FeedPhotoBrowserActivity's fields, as an ARouter
 * ISyringe.
 */
package com.mibetro.midrive.app.community.feed.detail;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;

public class FeedPhotoBrowserActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FeedPhotoBrowserActivity substitute = (FeedPhotoBrowserActivity)target;
    substitute.photoList = (ArrayList)substitute.getIntent().getSerializableExtra("photo_details");
    // A missing index extra keeps the field's current value as the default, 0 for a fresh
    // activity.
    substitute.index = substitute.getIntent().getIntExtra("index", substitute.index);
  }
}
