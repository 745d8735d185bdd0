/*
 * Fills ModifyVoiceActivity's bundle field from the Parcelable extra named "object" on the Intent
 * that launched it. The activity's initDatas reads that field and closes the screen when it is
 * null.
 */
package cn.bridaren.shuidi.ui.album;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Copies route extras into ModifyVoiceActivity fields.
 */
public class ModifyVoiceActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ModifyVoiceActivity substitute = (ModifyVoiceActivity)target;
    // A missing extra leaves bundle null. The cast expects the extra to be a Bundle.
    substitute.bundle = (Bundle) substitute.getIntent().getParcelableExtra("object");
  }
}
