/*
 * Fills HeightDetailActivity's routed fields when ARouter injects it: boolean1 sets fromFeed,
 * falling back to the field's current value when the extra is missing, and object supplies the
 * Bundle from which the activity later reads its NoteBo. The cast accepts any subclass of the
 * activity as target.
 */
package cn.bridaren.shuidi.ui.album;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Copies route extras into HeightDetailActivity fields (and those of WeightDetailActivity, which
 * extends it).
 */
public class HeightDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    HeightDetailActivity substitute = (HeightDetailActivity)target;
    substitute.fromFeed = substitute.getIntent().getBooleanExtra("boolean1", substitute.fromFeed);
    substitute.bundle = (Bundle) substitute.getIntent().getParcelableExtra("object");
  }
}
