/*
 * Copies the "file_id" string extra from the launch intent into the target activity's fileId,
 * keeping the current value when the intent has no extras or no such key.
 */
package com.mibetro.midrive.app.mine.cloudgallery.detail;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CloudGalleryBrowserActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    // The serialization service is looked up on every call, although this injector does not read
    // it.
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CloudGalleryBrowserActivity substitute = (CloudGalleryBrowserActivity)target;
    substitute.fileId = substitute.getIntent().getExtras() == null ? substitute.fileId : substitute.getIntent().getExtras().getString("file_id", substitute.fileId);
  }
}
