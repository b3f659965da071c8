/*
 * Copies the intent extras into a CarRouteActivity's autowired fields. Each field keeps its
 * current value when its extra is missing, and the two address strings also keep theirs when the
 * intent carries no extras bundle at all.
 */
package com.mibetro.midrive.app.map;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CarRouteActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CarRouteActivity substitute = (CarRouteActivity)target;
    substitute.latitude = substitute.getIntent().getDoubleExtra("latitude", substitute.latitude);
    substitute.longitude = substitute.getIntent().getDoubleExtra("longitude", substitute.longitude);
    // The null check on getExtras guards only the string reads, because getDoubleExtra already
    // falls back to the given default when there are no extras.
    substitute.address = substitute.getIntent().getExtras() == null ? substitute.address : substitute.getIntent().getExtras().getString("carAddress", substitute.address);
    substitute.addressDetail = substitute.getIntent().getExtras() == null ? substitute.addressDetail : substitute.getIntent().getExtras().getString("carAddressDetail", substitute.addressDetail);
  }
}
