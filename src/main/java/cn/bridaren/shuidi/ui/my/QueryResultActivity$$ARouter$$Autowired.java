/*
 * Copies route extras into a QueryResultActivity: string1 into name, int1 into type and int2 into
 * id. For type and id the field's current value serves as the default when the extra is absent; a
 * missing string1 leaves name null.
 */
package cn.bridaren.shuidi.ui.my;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class QueryResultActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    QueryResultActivity substitute = (QueryResultActivity)target;
    substitute.name = substitute.getIntent().getStringExtra("string1");
    substitute.type = substitute.getIntent().getIntExtra("int1", substitute.type);
    substitute.id = substitute.getIntent().getLongExtra("int2", substitute.id);
  }
}
