/*
 * Shows the family credit score. initViews prints the value cached in SPUtils at once, and
 * initDatas asks ResourcesImp for the current value. That value arrives in onGetCreditFinished, is
 * cached and redrawn, and a failure shows its message as a toast.
 */
package cn.bridaren.shuidi.ui.my;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.ui.album.Resources;
import cn.bridaren.shuidi.ui.album.ResourcesImp;
import cn.bridaren.shuidi.utils.SPUtils;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.alibaba.android.arouter.facade.annotation.Route;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/my/credit_rule")
public class CreditRuleActivity extends BaseActivity implements Resources.OnGetCreditFinishedListener {
    @BindView(R.id.text_view_credit)
    TextView credit;
    @BindView(R.id.headview_nomal_title)
    TextView title;

    @Override
    public int getContentView() {
        return R.layout.activity_credit_rule;
    }

    @Override
    protected void initViews() {
        title.setText(R.string.my_credit);
        int creditValue= SPUtils.getCredit(this);
        // my_family_credit is a format string that takes the credit number.
        credit.setText(getString(R.string.my_family_credit,creditValue));
    }

    @Override
    protected void initDatas() {
        ResourcesImp resourcesImp=new ResourcesImp(this);
        resourcesImp.getCredit(this);
    }

    @OnClick({R.id.headview_nomal_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.headview_nomal_back:
                finish();
                break;
        }
    }

    @Override
    public void onGetCreditFinished(boolean res, String response, String message) {
        if (res) {
            try {
                JSONObject jsonObject=new JSONObject(response);
                // optInt gives 0 when credit is missing or not numeric, so such a reply caches 0.
                // Inside this try, credit is a local int that hides the TextView field.
                int credit=jsonObject.optInt("credit");
                SPUtils.setCredit(this, credit);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reads the value back from SPUtils, so if parsing threw, the previously cached value
            // is shown. Outside the try, credit refers to the TextView field again.
            int creditValue= SPUtils.getCredit(this);
            credit.setText(getString(R.string.my_family_credit,creditValue));
        } else {
            ToastUtils.showToast(this, message);
        }
    }
}
