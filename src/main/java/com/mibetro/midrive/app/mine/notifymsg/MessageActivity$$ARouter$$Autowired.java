/*
 * Copies the "msg_count" and "msg_mode" int extras from a MessageActivity's launching intent into
 * its count and mode fields, and fetches ARouter's SerializationService first.
 */
package com.mibetro.midrive.app.mine.notifymsg;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MessageActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MessageActivity substitute = (MessageActivity)target;
    // Each field's current value is the default, so a missing extra leaves it unchanged, which is
    // 0 unless it was set earlier.
    substitute.count = substitute.getIntent().getIntExtra("msg_count", substitute.count);
    substitute.mode = substitute.getIntent().getIntExtra("msg_mode", substitute.mode);
  }
}
