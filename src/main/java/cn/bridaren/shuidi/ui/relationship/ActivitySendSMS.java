/*
 * Sends an invite by SMS to one or more phone numbers, then records the invite with the server.
 * onCreate reads the invite type and the parallel name and phone lists from the Intent and shows
 * the names. It then asks InviteManager for message text keyed on the first number and fills the
 * editor with it. The send button splits the edited text into SMS-sized parts and sends them to
 * every number. It then submits a family-member, family-friend or friend invite, chosen by the
 * invite type. On server success it reports a credit event for the first number and returns
 * RESULT_OK.
 */
package cn.bridaren.shuidi.ui.relationship;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.credit.CreditManager;
import cn.bridaren.shuidi.background.relationship.InviteManager;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.background.relationship.family.MyFamily;
import cn.bridaren.shuidi.background.relationship.friend.FriendManager;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class ActivitySendSMS extends ActivityClearDrawables implements View.OnClickListener {

    /**
     * Action of the broadcast Intent wrapped in each per-recipient sent PendingIntent.
     */
    private static final String action = "SMS_SENT_SUCCESS";
    private Handler mHandler;
    private static final String DIALOG_MESSAGE = "加载中...";
    private static final String kSMSNames = "names", kSMSTelephones = "telephones";
    private static final String kKeyInviteType = "inviteType", kTipsRequestingInviteMsg = "获取邀请信息中...";
    private EditText etSMSContent;
    private TextView tvNames;
    private ArrayList<String> nameList;
    private ArrayList<String> telephoneList;
    private CreditManager creditManager;
    private FriendManager _friendManager;
    private MyFamily _family;
    public ActivityInviteFamilyOrFriend.InviteType _inviteType;
    private NavigationBar navbar;

    public static void open(Activity activity, int requestCode, ActivityInviteFamilyOrFriend.InviteType inviteType, ArrayList<String> nameList, ArrayList<String> telephoneList) {
        Intent intent = new Intent(activity, ActivitySendSMS.class);
        // The enum is passed as its ordinal; initDatas turns it back with InviteType.valueOf and
        // uses 0 when the extra is absent.
        intent.putExtra(kKeyInviteType, inviteType.ordinal());
        intent.putStringArrayListExtra(kSMSNames, nameList);
        intent.putStringArrayListExtra(kSMSTelephones, telephoneList);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        initDatas();
        getViews();
        initViews();
        requestInviteMsg();
    }

    private void initDatas() {
        mHandler = new Handler();
        _inviteType = ActivityInviteFamilyOrFriend.InviteType.valueOf(getIntent().getIntExtra(kKeyInviteType, 0));
        _friendManager = ShuiDi.controller().getFriendManager();
        // Names and telephones are read as separate lists. Later steps call telephoneList.get(0),
        // so the list must hold at least one number.
        nameList = getIntent().getExtras().getStringArrayList(kSMSNames);
        telephoneList = getIntent().getExtras().getStringArrayList(kSMSTelephones);
        _family = ShuiDi.controller().getMyFamily();
        creditManager = ShuiDi.instance().getCreditManager();
    }

    private void getViews() {
        navbar = (NavigationBar) findViewById(R.id.navBar);
        tvNames = (TextView) findViewById(R.id.tv_names);
        etSMSContent = (EditText) findViewById(R.id.et_sms_content);
    }

    private void initViews() {
        navbar.getLeftBn().setOnClickListener(this);
        navbar.setTitle("邀请" + _inviteType.toString());

        StringBuilder builder = new StringBuilder("发送给: ");
        // Joins names with a comma and space, e.g. ["A","B"] becomes the prefix followed by "A,
        // B".
        for (int i = 0; i < nameList.size(); ++i) {
            if (i != 0)
                builder.append(", ");
            builder.append(nameList.get(i));
        }
        tvNames.setText(builder.toString());

        findViewById(R.id.bn_send_sms).setOnClickListener(this);
    }

    private void requestInviteMsg() {
        SDProgressHUD.showProgressHUB(this, kTipsRequestingInviteMsg);
        // Both flags come from the invite type's mappings. When neither is true, the request is
        // for a plain friend invite.
        boolean isWantToBeFamily = ActivityInviteFamilyOrFriend.InviteType.toFamilyMemberType(_inviteType) != null;
        boolean isWantToBeFriend = ActivityInviteFamilyOrFriend.InviteType.toFamilyFriendType(_inviteType) != null;
        // Only the first phone number is sent when requesting the message text.
        ShuiDi.controller().getInviteManager().requestInviteMsg(isWantToBeFamily, isWantToBeFriend, telephoneList.get(0), new InviteManager.RequestInviteMsgListener() {
            @Override
            public void onRequestInviteMsgFinish(boolean success, String tips, String inviteMsg) {
                SDProgressHUD.dismiss(ActivitySendSMS.this);
                if (!success)
                    Toast.makeText(ActivitySendSMS.this, tips, Toast.LENGTH_SHORT).show();
                else {
                    etSMSContent.setText(inviteMsg);
                    // Moves the cursor to the end of the fetched text so the user can append to
                    // it.
                    etSMSContent.setSelection(inviteMsg.length());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the HUD is showing, so the user cannot leave in the middle of a
        // request.
        if (!SDProgressHUD.isShowing(ActivitySendSMS.this))
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                finish();
                break;
            case R.id.bn_send_sms:
                // Empty text is rejected with a toast. Whitespace-only text is not empty and is
                // sent.
                if (etSMSContent.getText().toString() == null || etSMSContent.getText().toString().equals("")) {
                    Toast.makeText(ActivitySendSMS.this, "短信内容为空!", Toast.LENGTH_SHORT).show();
                } else {
                    sendSMS(telephoneList, etSMSContent.getText().toString());
                }
            default:
                break;
        }
    }

    //发短信
    private void sendSMS(ArrayList<String> telephoneNumber, String content) {
        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits the content into parts that each fit one SMS; a short message
        // yields a single part.
        List<String> texts = smsManager
                .divideMessage(content); //按短信长度拆分内容
        // One Intent object is reused and its extras are overwritten per number. Request code i
        // with FLAG_UPDATE_CURRENT gives each recipient a distinct PendingIntent carrying that
        // number's extras.
        Intent sentIntent = new Intent(action);
        PendingIntent sentPI;
        for (int i = 0; i < telephoneNumber.size(); i++) {
            sentIntent.putExtra("bcNumber", telephoneNumber.get(i));
            sentIntent.putExtra("kcIdentify", _inviteType.toString());
            sentPI = PendingIntent.getBroadcast(
                    this, i, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Every part goes to the current number, and all parts share the same sent
            // PendingIntent.
            for (String text : texts) {
                Log.e("TEST", "地址：" + telephoneNumber.get(i));
                Log.e("TEST", "短信内容:" + text);
                smsManager.sendTextMessage(telephoneNumber.get(i), null, text,
                        sentPI, null);
            }
        }
        // The server invite is submitted right after the messages are queued; it does not wait for
        // the sent broadcasts.
        sendPhoneInvite();
    }

    //发送系统短信之后，向服务器提交邀请
    public void sendPhoneInvite() {
        // The family-member and family-friend paths send only the first number. The friend path
        // sends the whole list. Each path ends in handleSendPhoneInviteFinish.
        SDProgressHUD.showProgressHUB(this);
        Family.FamilyMemberType mType = ActivityInviteFamilyOrFriend.InviteType.toFamilyMemberType(_inviteType);
        if (mType != null) {
            ShuiDi.controller().getMyFamily().sendFamilyMemberInvite(telephoneList.get(0), mType, new MyFamily.SendFamilyInviteListener() {
                @Override
                public void onSendFamilyInviteListener(boolean success, String tips) {
                    handleSendPhoneInviteFinish(success, tips);
                }
            });
        } else {
            Family.FamilyFriendType fType = ActivityInviteFamilyOrFriend.InviteType.toFamilyFriendType(_inviteType);
            if (fType != null) {
                ShuiDi.controller().getMyFamily().sendFamilyFriendInvite(telephoneList.get(0), fType, new MyFamily.SendFamilyInviteListener() {
                    @Override
                    public void onSendFamilyInviteListener(boolean success, String tips) {
                        handleSendPhoneInviteFinish(success, tips);
                    }
                });
            } else {
                ShuiDi.controller().getFriendManager().inviteFriends(telephoneList, new FriendManager.SendInviteListener() {
                    @Override
                    public void onInviteFinished(boolean success, String tips) {
                        handleSendPhoneInviteFinish(success, tips);
                    }
                });
            }
        }
    }

    private void handleSendPhoneInviteFinish(boolean success, String tips) {
        SDProgressHUD.dismiss(this);
        if (success) {
            // parseLong needs the first entry to be plain digits; a number with a plus sign or
            // spaces makes it throw NumberFormatException.
            long phoneNum = Long.parseLong(telephoneList.get(0));
            creditManager.submitGainCreditEventToServer(CreditManager.KGainCreditType.kInviteBySms, phoneNum);
            setResult(RESULT_OK);
            finish();
        } else {
            // On failure the screen stays open with the server's tips, so the user can press send
            // again.
            Toast.makeText(
                    ActivitySendSMS.this,
                    tips,
                    Toast.LENGTH_LONG).show();
        }
    }
}
