/*
 * Shown to a new user, this screen offers to search for a ShuiDi number or to skip. Searching
 * opens the search screen for a result, and skipping or pressing back goes to the main screen
 * through ActivityRoot.toMain. Only a search that ends with RESULT_OK moves on to the main screen.
 * If the search is cancelled, the user comes back here.
 */
package cn.bridaren.shuidi.ui.account.prepare.newUser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.ActivityRoot;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.relationship.ActivityInviteFamilyOrFriend;
import cn.bridaren.shuidi.ui.relationship.ActivitySearchShuiDiNumber;

public class ActivityInvitedToSearchShuiDiNumber extends ActivityClearDrawables implements View.OnClickListener {

    /**
     * The request code passed to the search screen, so that onActivityResult can tell its result
     * apart from any other.
     */
    private static final int kReqSearchShuiDiNumber = 1;

    private LinearLayout searchNumber;
    private Button skip;

    /**
     * Starts this screen from any Context without passing extras.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, ActivityInvitedToSearchShuiDiNumber.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invited_to_search_shuidi_number);
        getViews();
        setListeners();
        initViews();
    }

    private void getViews() {
        searchNumber = (LinearLayout) findViewById(R.id.searchNumber);
        skip = (Button) findViewById(R.id.skip);
    }

    private void setListeners() {
        searchNumber.setOnClickListener(this);
        skip.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the main screen instead of to the screen that opened this one.
        ActivityRoot.toMain(this);
    }

    private void initViews() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.searchNumber:
                // The search is started for a result with the common invite type, and
                // onActivityResult then handles its answer.
                ActivitySearchShuiDiNumber.open(this, kReqSearchShuiDiNumber, ActivityInviteFamilyOrFriend.InviteType.kCommon);
                break;
            case R.id.skip:
                ActivityRoot.toMain(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that is not OK, such as a cancel, falls through and leaves this screen showing
        // so the user can search again or skip.
        if (kReqSearchShuiDiNumber == requestCode) {
            if (RESULT_OK == resultCode) {
                ActivityRoot.toMain(this);
            }
        } else {
            // Results with any other request code go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
