/*
 * Copies launch-intent extras into an AddWeightHeightActivity: "int1" into type and "boolean1"
 * into modify, each keeping the field's current value when the extra is absent, and the parcelable
 * "object" into bundle.
 */
package cn.bridaren.shuidi.ui.album;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AddWeightHeightActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AddWeightHeightActivity substitute = (AddWeightHeightActivity)target;
    substitute.type = substitute.getIntent().getIntExtra("int1", substitute.type);
    substitute.modify = substitute.getIntent().getBooleanExtra("boolean1", substitute.modify);
    substitute.bundle = (Bundle) substitute.getIntent().getParcelableExtra("object");
  }
}
