/*
 * Fills AddRecordActivity's routed fields from its launch intent when ARouter injects it: the
 * boolean1 extra sets modify, keeping the field's current value when the extra is absent, and the
 * object extra is read as the Bundle holding the note.
 */
package cn.bridaren.shuidi.ui.album;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Copies route extras into AddRecordActivity fields.
 */
public class AddRecordActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AddRecordActivity substitute = (AddRecordActivity)target;
    substitute.modify = substitute.getIntent().getBooleanExtra("boolean1", substitute.modify);
    substitute.bundle = (Bundle) substitute.getIntent().getParcelableExtra("object");
  }
}
