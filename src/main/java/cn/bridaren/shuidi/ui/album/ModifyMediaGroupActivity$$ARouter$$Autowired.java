/*
 * Fills ModifyMediaGroupActivity's bundle field from the object extra of its launch intent when
 * ARouter injects it; there is no flag to copy, and a missing extra leaves bundle null.
 */
package cn.bridaren.shuidi.ui.album;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Copies routing extras into ModifyMediaGroupActivity fields.
 */
public class ModifyMediaGroupActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ModifyMediaGroupActivity substitute = (ModifyMediaGroupActivity)target;
    substitute.bundle = substitute.getIntent().getParcelableExtra("object");
  }
}
