/*
 * Lets the user pick boy or girl, with the choice preselected from the incoming isBoy extra.
 * Tapping the male or female button returns RESULT_OK with isBoy, and the navigation back button
 * returns RESULT_CANCELED. Background drawables created in onCreate are recycled in onDestroy.
 */
package cn.bridaren.shuidi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;
import cn.bridaren.shuidi.ui.views.ButtonDrawable2;
import cn.bridaren.shuidi.ui.views.CheckedButtonFlagRight;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

public class ActivitySelectBoyGirl extends BaseActivity implements View.OnClickListener {
    private CheckedButtonFlagRight maleButton;
    private CheckedButtonFlagRight femaleButton;
    private SDNavigationBar navigationBar;

    private ButtonDrawable2 rootBackground;
    private ButtonDrawable maleBackground, femaleBackground;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_left_nav_button:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                Intent i = new Intent();
                // Any click other than the back button counts as a choice, and only the male
                // button yields true.
                i.putExtra("isBoy", R.id.activity_select_boy_girl_male == v.getId());
                setResult(RESULT_OK, i);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_boy_girl);

        maleButton = (CheckedButtonFlagRight) findViewById(R.id.activity_select_boy_girl_male);
        femaleButton = (CheckedButtonFlagRight) findViewById(R.id.activity_select_boy_girl_female);
        navigationBar = (SDNavigationBar) findViewById(R.id.activity_common_navigationBar);

        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        navigationBar.getLeftBn().setOnClickListener(this);

        maleButton.textView.setText("男孩儿");
        femaleButton.textView.setText("女孩儿");

        boolean isBoy;
        // Defaults to true when the caller sends no extra, so boy is preselected.
        isBoy = getIntent().getBooleanExtra("isBoy", true);
        if (isBoy) {
            maleButton.setChecked(true);
            femaleButton.setChecked(false);
        } else {
            maleButton.setChecked(false);
            femaleButton.setChecked(true);
        }

        // Each button gets its own drawable instance, and all three are recycled before
        // super.onDestroy.
        maleBackground = DrawableFactory.createButtonDrawable(getResources());
        femaleBackground = DrawableFactory.createButtonDrawable(getResources());
        rootBackground = DrawableFactory.createBackgroundDrawable(getResources());
        findViewById(R.id.activity_common_navigationBar_rootView).setBackgroundDrawable(rootBackground);
        maleButton.setBackgroundDrawable(maleBackground);
        femaleButton.setBackgroundDrawable(femaleBackground);
    }

    @Override
    protected void onDestroy() {
        DrawableFactory.recycle(rootBackground);
        DrawableFactory.recycle(maleBackground);
        DrawableFactory.recycle(femaleBackground);
        super.onDestroy();
    }
}
