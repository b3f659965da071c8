/*
 * Copies the "url" and "page_initial_title" intent extras into WebViewActivity's pageUrl and
 * pageTitle fields when inject is called on that activity.
 */
package com.mibetro.calverel.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WebViewActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WebViewActivity substitute = (WebViewActivity)target;
    // With no extras bundle or a missing key, each field keeps its current value, because that
    // value is passed as the default.
    substitute.pageUrl = substitute.getIntent().getExtras() == null ? substitute.pageUrl : substitute.getIntent().getExtras().getString("url", substitute.pageUrl);
    substitute.pageTitle = substitute.getIntent().getExtras() == null ? substitute.pageTitle : substitute.getIntent().getExtras().getString("page_initial_title", substitute.pageTitle);
  }
}
