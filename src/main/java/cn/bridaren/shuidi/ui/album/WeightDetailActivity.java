/*
 * Weight detail screen: it is HeightDetailActivity unchanged except that type() returns 1.
 */
package cn.bridaren.shuidi.ui.album;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * 体重记录详情：与身高详情同一页面，数值、单位、修改与删除取体重的
 */
@Route(path = "/album/weight_detail_activity")
public class WeightDetailActivity extends HeightDetailActivity {

	@Override
	protected int type() {
		return 1;
	}
}
