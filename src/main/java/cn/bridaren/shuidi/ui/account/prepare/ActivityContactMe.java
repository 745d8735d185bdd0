/*
 * Help screen that asks the server for help text and shows it in the textHelp view. onCreate
 * starts the inner GetHelpImp request and shows a progress HUD. The request's onTaskFinish
 * dismisses the HUD and fills the view, falling back to a fixed contact message when the request
 * fails.
 */
package cn.bridaren.shuidi.ui.account.prepare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import org.json.JSONObject;

public class ActivityContactMe extends ActivityClearDrawables implements View.OnClickListener {

    private TextView textView;
    public static void open(Context context) {
        Intent intent = new Intent(context, ActivityContactMe.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_me);
        textView = (TextView)findViewById(R.id.textHelp);
        NavigationBar navbar = (NavigationBar) findViewById(R.id.navBar);
        navbar.getLeftBn().setOnClickListener(this);
        GetHelpImp getHelpImp = new GetHelpImp();
        getHelpImp.execute();
        SDProgressHUD.showProgressHUB(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bnNavbarLeft) {
            finish();
        }
    }

    /**
     * Posts a JSON body holding only the standard header info to ask_for_help.php, and writes the
     * outcome into the enclosing activity's text view.
     */
    private class GetHelpImp implements HttpTask.Listener {
        private HttpTask task;
        public void execute() {
            JSONObject postData = new JSONObject();

            // The body carries nothing beyond what fillHeaderInfo adds; no other fields are sent.
            ServerConfig.fillHeaderInfo(postData);

            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("ask_for_help.php");
            task = new PostTask(url, engine, true, postData, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            SDProgressHUD.dismiss(ActivityContactMe.this);
            String info;
            // On success a missing info key gives an empty string from optString, which leaves the
            // view blank.
            if (task.m_result._succ) {
                info = task.m_result._obj.optString("info");
                textView.setText(info);
            } else {
                // Any failed request shows this fixed message instead of server text.
                textView.setText("您好，遇到问题请联系\n官方QQ群 100000000");
            }
        }
    }
}
