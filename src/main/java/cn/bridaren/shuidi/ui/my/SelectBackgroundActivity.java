/*
 * Shows the available background skins in a grid, built once in initDatas from
 * CommonUtils.getBgList and handed to BackgroundAdapter together with this activity. The activity
 * itself listens only for the back button; no item click listener is set on the grid here.
 */
package cn.bridaren.shuidi.ui.my;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.adapter.BackgroundAdapter;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.entity.SkinBo;
import cn.bridaren.shuidi.utils.CommonUtils;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.List;

@Route(path = "/my/selectbackground_activity")
public class SelectBackgroundActivity extends BaseActivity {
    private List<SkinBo> list = null;
    @BindView(R.id.headview_nomal_title)
    TextView title;
    @BindView(R.id.select_bg)
    GridView recyclerView;

    private BackgroundAdapter adapter;


    @Override
    public int getContentView() {
        return R.layout.activity_select_background;
    }

    @Override
    protected void initViews() {
        title.setText(R.string.my_select_bg);
    }

    @Override
    protected void initDatas() {
        // The same list object is kept in the field and given to the adapter.
        list = CommonUtils.getBgList();
        adapter = new BackgroundAdapter(list, SelectBackgroundActivity.this);
        recyclerView.setAdapter(adapter);
    }

    @OnClick(R.id.headview_nomal_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.headview_nomal_back:
                finish();
                break;
        }
    }
}
