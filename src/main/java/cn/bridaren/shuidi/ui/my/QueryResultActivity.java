/*
 * Shows a name found by a search and lets the user send that target an invitation with a short
 * verification message. The fields name, type and id are the route extras string1, int1 and int2.
 * The add button opens an edit dialog; confirming it posts the message with id and type to
 * invite_family_friend.php, with progress shown while the request runs and the outcome reported by
 * toast.
 */
package cn.bridaren.shuidi.ui.my;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.utils.CommonUtils;
import cn.bridaren.shuidi.utils.DialogUtils;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/my/queryresult_activity")
public class QueryResultActivity extends BaseActivity {

    @BindView(R.id.headview_nomal_title)
    TextView title;
    @BindView(R.id.text_view_result_name)
    TextView textView;
    @BindView(R.id.btn_add)
    Button btnAdd;

    @Autowired(name = "string1")
    String name;
    @Autowired(name = "int1")
    int type; //负数关注
    @Autowired(name = "int2")
    long id;

    @Override
    public int getContentView() {
        return R.layout.activity_query_result;
    }

    @Override
    protected void initViews() {
        title.setText(R.string.search_result);
    }

    @Override
    protected void initDatas() {
        textView.setText(name);
    }

    @OnClick({R.id.headview_nomal_back, R.id.btn_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.headview_nomal_back:
                finish();
                break;
            case R.id.btn_add:
                showSendMessagDialog();
                break;
        }
    }


    private void showSendMessagDialog() {
        View view = LayoutInflater.from(QueryResultActivity.this).inflate(R.layout.item_edite_text_layout, null);
        final EditText etName = (EditText) view.findViewById(R.id.etName);
        // Prefills the message with the i_am string formatted with the logged-in user's name, so
        // it can be sent unchanged or edited.
        etName.setText(getString(R.string.i_am, UserInfoManager.getLoginedUserName(this)));
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus the cursor moves to the end of the prefilled text, so typing
                // appends instead of inserting at the start.
                if (hasFocus) {
                    etName.setSelection(etName.getText().length());
                }
            }
        });

        DialogUtils.showDialog(QueryResultActivity.this, 0, R.string.verify_message, view, new DialogUtils.OnDialogClickLister() {
            @Override
            public void positiveButton() {
                // The message is trimmed before sending; an all-blank entry goes out as an empty
                // string.
                sendMsg(etName.getText().toString().trim());
            }

            @Override
            public void negativeButton() {
            }

            @Override
            public void dismiss() {
                // Hides the soft keyboard when the dialog reports dismissal, regardless of which
                // button closed it.
                CommonUtils.hideInputMethod(QueryResultActivity.this);
            }
        });
    }

    private void sendMsg(String msg) {
        JSONObject param = new JSONObject();
        try {
            param.put("id", id);
            param.put("invitee", type);
            // A negative type grants the attention bit (1, Perm.kPermMaskAttention) and any other
            // value the edit bit (2, Perm.kPermMaskEdit); for example type -1 sends perm_given 1
            // and type 3 sends 2.
            param.put("perm_given", type < 0 ? 1 : 2);
            param.put("msg", msg);
        } catch (JSONException e) {
            // A failure is only logged; the request is still sent with whatever keys were added
            // before it.
            e.printStackTrace();
        }
        HttpUtils.postJson("invite_family_friend.php", param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject param) {
                showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                // Success only shows a toast; the screen stays open.
                ToastUtils.showToast(QueryResultActivity.this, R.string.message_has_send);
            }

            @Override
            public void onFail(int errCode, String msg) {
                // Failure shows the message text passed back by HttpUtils.
                ToastUtils.showToast(QueryResultActivity.this, msg);
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }
}
