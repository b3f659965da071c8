/*
 * Copies the intent extras for PersonalHomePageActivity's @Autowired fields into those fields when
 * ARouter injects the activity. Each field's current value is passed as the default, so a missing
 * extra leaves the field unchanged. The string reads go through the extras bundle and keep the
 * default when the intent carries no extras.
 */
package com.mibetro.midrive.app.mine.homepage;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PersonalHomePageActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PersonalHomePageActivity substitute = (PersonalHomePageActivity)target;
    substitute.userId = substitute.getIntent().getLongExtra("user_id", substitute.userId);
    // getExtras() can return null, so each string read is guarded and falls back to the field's
    // own value.
    substitute.shareFeedId = (substitute.getIntent().getExtras() == null ? substitute.shareFeedId : substitute.getIntent().getExtras().getString("share_feed_id", substitute.shareFeedId));
    substitute.shareImgPath = (substitute.getIntent().getExtras() == null ? substitute.shareImgPath : substitute.getIntent().getExtras().getString("share_img_path", substitute.shareImgPath));
    // The "share_media_type" extra is read as a boolean into shareMediaVideo.
    substitute.shareMediaVideo = substitute.getIntent().getBooleanExtra("share_media_type", substitute.shareMediaVideo);
    substitute.shareType = substitute.getIntent().getIntExtra("share_type", substitute.shareType);
    substitute.shareText = (substitute.getIntent().getExtras() == null ? substitute.shareText : substitute.getIntent().getExtras().getString("share_text", substitute.shareText));
  }
}
