/*
 * Fills the routed video activity's fileId2 from the "file_id" string extra. The current value is
 * kept when the intent has no extras or the key is absent.
 */
package com.mibetro.midrive.app.mine.cloudgallery.detail;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CloudGalleryVideoActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CloudGalleryVideoActivity substitute = (CloudGalleryVideoActivity)target;
    substitute.fileId2 = substitute.getIntent().getExtras() == null ? substitute.fileId2 : substitute.getIntent().getExtras().getString("file_id", substitute.fileId2);
  }
}
