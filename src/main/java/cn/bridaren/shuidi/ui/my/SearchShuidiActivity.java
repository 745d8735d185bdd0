/*
 * Lets the user look up another user by ShuiDi number and opens the query result page for the
 * match. A button click calls search, which checks the input, hides the keyboard and posts the id
 * to get_family_info_of_other.php. The HTTP callbacks show and hide a progress indicator and
 * report failure as a toast. On success they route to /my/queryresult_activity with the returned
 * name, the type taken from the launching intent and the returned id.
 */
package cn.bridaren.shuidi.ui.my;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.utils.CommonUtils;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索水滴用户：按水滴号找到用户，再到搜索结果页向他发出邀请；int1 为邀请的成员类型 (负数为关注)
 */
@Route(path = "/my/searchshuidi_activity")
public class SearchShuidiActivity extends BaseActivity implements View.OnClickListener {
    private EditText number;
    /**
     * Read from the intent in initDatas and passed unchanged to the result page.
     */
    private int type;

    @Override
    public int getContentView() {
        return R.layout.activity_search_shuidi;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.headview_nomal_title)).setText(R.string.search_shuidi_num);
        number = (EditText) findViewById(R.id.edit_shuidi_num);
        findViewById(R.id.headview_nomal_back).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // When the launching intent has no INT1 extra, -1 is used.
        type = getIntent().getIntExtra(CommonConstants.INT1, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headview_nomal_back:
                finish();
                break;
            case R.id.btn_search:
                search();
                break;
        }
    }

    private void search() {
        long id;
        try {
            // Empty text, text that is not a number, or a number beyond the long range all throw
            // here and fall back to 0. Example: " 42 " is trimmed to 42 and accepted; "abc"
            // becomes 0 and gets the prompt toast.
            id = Long.parseLong(number.getText().toString().trim());
        } catch (NumberFormatException e) {
            id = 0;
        }
        // Treats zero and negative ids the same as input that failed to parse.
        if (id <= 0) {
            ToastUtils.showToast(this, R.string.please_input_shuidi_num);
            return;
        }
        // Hides the soft keyboard before the request starts, so it does not cover the progress
        // indicator.
        CommonUtils.hideInputMethod(this);
        JSONObject param = new JSONObject();
        try {
            param.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("get_family_info_of_other.php", param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject param) {
                showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                // Parses the response data as a JSON object. fastjson's getLongValue gives 0 when
                // "id" is absent.
                com.alibaba.fastjson.JSONObject user = JSON.parseObject(data);
                ARouterConfig.Router("/my/queryresult_activity", user.getString("name"), type, user.getLongValue("id"));
            }

            @Override
            public void onFail(int errCode, String msg) {
                // Shows the server's message as it is.
                ToastUtils.showToast(SearchShuidiActivity.this, msg);
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }
}
