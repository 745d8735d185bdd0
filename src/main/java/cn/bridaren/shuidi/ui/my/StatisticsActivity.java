/*
 * Statistics screen that sets its title and closes on the back button; initDatas loads nothing, so
 * the layout's contents are shown as they are.
 */
package cn.bridaren.shuidi.ui.my;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/my/statistics_activity")
public class StatisticsActivity extends BaseActivity {

    @BindView(R.id.headview_nomal_title)
    TextView title;

    @Override
    public int getContentView() {
        return R.layout.activity_statistics;
    }

    @Override
    protected void initViews() {
        title.setText(R.string.my_stati);
    }

    @Override
    protected void initDatas() {

    }


    @OnClick(R.id.headview_nomal_back)
    public void onViewClicked(View view) {
        // The switch has a single case because only the back view is bound by the click
        // annotation.
        switch (view.getId()) {
            case R.id.headview_nomal_back:
                finish();
                break;
        }
    }
}
