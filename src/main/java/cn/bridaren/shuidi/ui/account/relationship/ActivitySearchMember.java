/*
 * Lets the user type an account number, checks it locally, and then asks FriendManager for that
 * user's info. performSearch rejects empty, non-numeric, non-positive, own and already-known
 * numbers with a toast. Only a number that passes every check shows a progress HUD and goes to
 * SearchMemberCallback. An optional family member type arrives through the intent as an int under
 * "specify type" and is kept in specifiedType. When a result for request code 28 comes back OK,
 * this activity reports RESULT_OK to its own caller and closes.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.family.Family.FamilyMemberType;
import cn.bridaren.shuidi.background.relationship.friend.FriendManager;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;
import cn.bridaren.shuidi.ui.views.ButtonDrawable2;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

public class ActivitySearchMember extends BaseActivity implements View.OnClickListener {
    private SDNavigationBar navigationBar;
    private EditText searchInput;
    private ButtonDrawable searchButtonBackground;
    private ButtonDrawable2 cancelButtonBackground, inputBackground;
    private FriendManager friendManager;
    /**
     * Package-visible; it stays null unless the launching intent carried "specify type".
     */
    FamilyMemberType specifiedType = null;

    /**
     * The checks run in order and stop at the first failure, so a network query is only made for a
     * positive number that is neither the user's own nor already a family member or friend.
     */
    private void performSearch() {
        if (0 == searchInput.getText().length())
            Toast.makeText(this, "不能为空哦", Toast.LENGTH_SHORT).show();
        else {
            final String number = searchInput.getText().toString();
            long accountId = 0L;
            // Input such as "abc", or digits beyond the long range, throws here and leaves
            // accountId at 0; "-5" parses, but the check below still rejects it.
            try {
                accountId = Long.valueOf(number);
            } catch (NumberFormatException e) {
                // invalid input is reported below as a non-positive id
            }
            if (accountId <= 0)
                Toast.makeText(this, "请输入正确的水滴号", Toast.LENGTH_SHORT).show();
            else if (ShuiDi.controller().getAccount().getShuidiNum() == accountId)
                Toast.makeText(this, "这就是你自己呢", Toast.LENGTH_SHORT).show();
            else if (ShuiDi.controller().getMyFamily().hasMemberOrFriendWithID(accountId)
                    || friendManager.friendList().hasFriendWithID(accountId)) {
                Toast.makeText(this, "该用户已经是您的亲友", Toast.LENGTH_SHORT).show();
            } else {
                SDProgressHUD.showProgressHUB(this, "搜索中");
                // The HUD shown here makes onBackPressed ignore the back key until something
                // dismisses it.
                friendManager.queryUserInfo(accountId, null, new SearchMemberCallback(this));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_member);
        friendManager = ShuiDi.controller().getFriendManager();

        navigationBar = (SDNavigationBar) findViewById(R.id.navigationBar);
        searchInput = (EditText) findViewById(R.id.searchInput);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        navigationBar.getLeftBn().setOnClickListener(this);

        searchButtonBackground = DrawableFactory.createButtonDrawable(getResources());
        findViewById(R.id.submit_btn).setBackgroundDrawable(searchButtonBackground);

        cancelButtonBackground = DrawableFactory.createPageBackground(getResources());
        findViewById(R.id.root_view).setBackgroundDrawable(cancelButtonBackground);

        inputBackground = DrawableFactory.createBackgroundDrawable(getResources());
        searchInput.setBackgroundDrawable(inputBackground);

        Intent i = getIntent();
        if (i.hasExtra("specify type")) {
            // The type travels as its int form: launch writes toInt() and this reads it back with
            // valueOf. It is only read when the extra exists, so the default 0 is never used.
            specifiedType = FamilyMemberType.valueOf(i.getIntExtra("specify type", 0));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    public static void launch(Activity a, FamilyMemberType specifiedType, int requestCode) {
        Intent i = new Intent(a, ActivitySearchMember.class);
        // Leaving the extra out for a null type lets onCreate keep specifiedType null.
        if (null != specifiedType)
            i.putExtra("specify type", specifiedType.toInt());
        a.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // 28: the search result screen
        if (28 == requestCode) {
            // Any other result code leaves this screen open, so the user can search again.
            if (Activity.RESULT_OK == resultCode) {
                setResult(RESULT_OK);
                finish();
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                performSearch();
                break;
            case R.id.id_left_nav_button:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (!SDProgressHUD.isShowing(this))
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The three drawables created in onCreate go back to the factory before the activity is
        // torn down.
        DrawableFactory.release(searchButtonBackground);
        DrawableFactory.release(cancelButtonBackground);
        DrawableFactory.release(inputBackground);

        super.onDestroy();
    }
}
