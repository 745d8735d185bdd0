/*
 * Offers three ways to invite someone: picking a phone contact, sharing an invite message through
 * the Weixin session platform, or searching for an existing account. The contact path reads the
 * chosen contact's numbers from the contacts provider and asks the user to choose when there are
 * several. It then reduces the number to digits, validates it and starts a user lookup by phone.
 * The share path asks the invite manager for a message, and onRequestInviteMsgFinish sends it by
 * SMS to phoneNumber or shares it, depending on the inviteByPhone flag that requestInvite
 * recorded. A progress HUD covers each request, and back presses are ignored while it is visible.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.InviteManager;
import cn.bridaren.shuidi.background.relationship.family.Family.FamilyMemberType;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;
import cn.bridaren.shuidi.ui.views.ButtonDrawable2;
import cn.bridaren.shuidi.ui.views.TitledButton;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.cydevex.util.StrUtil;

import java.util.ArrayList;

public class ActivityInviteSelectMethod extends BaseActivity implements View.OnClickListener, InviteManager.RequestInviteMsgListener {
    private SDNavigationBar navigationBar;
    private TitledButton pickContactButton;
    private TitledButton weixinInviteButton;
    private TitledButton searchMemberButton;
    private ButtonDrawable pickContactBackground;
    private ButtonDrawable weixinInviteBackground;
    private ButtonDrawable searchMemberBackground;
    private ButtonDrawable2 navigationBackground;

    /**
     * Stores the member type, when non-null, as its int form under "specify type"; onCreate reads
     * it back only if that extra exists, so a null type leaves specifyType null.
     */
    public static void start(Activity activity, FamilyMemberType specifyType) {
        Intent intent = new Intent(activity, ActivityInviteSelectMethod.class);
        if (specifyType != null) {
            intent.putExtra("specify type", specifyType.toInt());
        }
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Swallowing back while the HUD shows keeps the user on this screen until the pending
        // request's callback runs.
        if (SDProgressHUD.isShowing(this)) {
            //do nothing
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Each of the four drawables created in initBackgrounds is handed back to DrawableFactory
        // before the activity is destroyed.
        DrawableFactory.release(navigationBackground);
        DrawableFactory.release(pickContactBackground);
        DrawableFactory.release(searchMemberBackground);
        DrawableFactory.release(weixinInviteBackground);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_select_method);
        // inviteManager has to be set before clicks are bound, because the share button calls
        // requestInvite, which dereferences it.
        inviteManager = ShuiDi.controller().getInviteManager();
        // bindViews must run first, since initBackgrounds and bindClicks dereference the button
        // fields it fills.
        bindViews();
        initBackgrounds();
        bindClicks();

        Intent intent = getIntent();
        if (intent.hasExtra("specify type")) {
            // The fallback 0 is never used, because hasExtra was checked first.
            specifyType = FamilyMemberType.valueOf(intent.getIntExtra("specify type", 0));
        }
    }

    private void bindViews() {
        navigationBar = (SDNavigationBar) findViewById(R.id.navigation_bar);
        pickContactButton = (TitledButton) findViewById(R.id.bn_invite_select_contact);
        weixinInviteButton = (TitledButton) findViewById(R.id.bn_invite_select_weixin);
        searchMemberButton = (TitledButton) findViewById(R.id.bn_invite_select_account);

    }

    private void initBackgrounds() {
        //底框
        pickContactBackground = DrawableFactory.createButtonDrawable(getResources());
        weixinInviteBackground = DrawableFactory.createButtonDrawable(getResources());
        searchMemberBackground = DrawableFactory.createButtonDrawable(getResources());

        pickContactButton.setBackgroundDrawable(pickContactBackground);
        weixinInviteButton.setBackgroundDrawable(weixinInviteBackground);
        searchMemberButton.setBackgroundDrawable(searchMemberBackground);

        navigationBackground = DrawableFactory.createBackgroundDrawable(getResources());
        findViewById(R.id.bar_layout).setBackgroundDrawable(navigationBackground);

        navigationBar.titleView.setText("邀请");
    }

    private void bindClicks() {
        navigationBar.getLeftBn().setOnClickListener(this);
        pickContactButton.setOnClickListener(this);
        weixinInviteButton.setOnClickListener(this);
        searchMemberButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_left_nav_button:
                finish();
                break;
            case R.id.bn_invite_select_weixin:
                // Passing false makes the message callback share through Weixin rather than send
                // an SMS.
                requestInvite(false);
                break;
            case R.id.bn_invite_select_contact:
                pickContact();
                break;
            case R.id.bn_invite_select_account:
                openSearchMember();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps this screen from showing an options menu.
        return false;
    }

    private InviteManager inviteManager;
    /**
     * Stays null when the screen was started without a type; requestInvite passes on only whether
     * it is non-null.
     */
    FamilyMemberType specifyType = null;

    private void pickContact() {
        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        try {
            // Request code 28 marks this result in onActivityResult; if no app handles the pick
            // intent, a toast is shown instead.
            startActivityForResult(i, 28);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "打开联系人失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestInviteMsgFinish(boolean succ, String error, String inviteMessage) {
        // The HUD is dismissed before branching, so it closes on both success and failure.
        SDProgressHUD.dismiss(this);
        if (succ) {
            // inviteByPhone holds the value from the most recent requestInvite call.
            if (inviteByPhone) {
                sendSms(phoneNumber, inviteMessage);
            } else {
                sendWeixinInvite(inviteMessage);
            }
        } else {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a contact pick: no usable numbers gives a toast, exactly one goes straight to
        // onPhoneSelected, and several open a chooser dialog.
        if (requestCode == 28) {
            if (resultCode == RESULT_OK) {
                loadContactPhones(data.getData());
                if (phoneNumbers.isEmpty()) {
                    Toast.makeText(this, "选择的联系人没有有效的手机号码", Toast.LENGTH_SHORT).show();
                } else if (phoneNumbers.size() == 1) {
                    onPhoneSelected((String) phoneNumbers.get(0));
                } else {
                    // dialogId is post-incremented, so each multi-number pick shows a new id (27,
                    // then 28, and so on), and onCreateDialog builds a fresh dialog from the
                    // current list instead of reusing one cached under an earlier id.
                    showDialog(dialogId++, null);
                }
            }
        } else if (requestCode == 29) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Raw list of number strings that loadContactPhones fills and that onActivityResult and
     * onCreateDialog read.
     */
    ArrayList phoneNumbers;

    private void loadContactPhones(Uri contactData) {
        // The list is created on first use and cleared on every call, so numbers from an earlier
        // pick never remain.
        if (phoneNumbers == null) {
            phoneNumbers = new ArrayList();
        }
        phoneNumbers.clear();

        // Only the first row of the picked contact is read.
        Cursor c = managedQuery(contactData, null, null, null, null);
        if (c.moveToFirst()) {
            // Get the contact's _ID and HAS_PHONE_NUMBER fields
            int hasPhone = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
            String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
            // When HAS_PHONE_NUMBER is zero, the phone query is skipped and the list stays empty.
            if (hasPhone > 0) {
                // Queries the phone data table filtered by this contact's ID, which returns one
                // row per stored number.
                Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                        + " = ?",
                        new String[] { contactId },
                        null);
                if (phoneCursor.moveToFirst()) {
                    while (!phoneCursor.isAfterLast()) {
                        int number = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int type = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String phone = phoneCursor.getString(number);
                        // Numbers are stored with their formatting intact; onPhoneSelected reduces
                        // them to digits later.
                        phoneNumbers.add(phone);
                        phoneCursor.moveToNext();
                    }
                    if (!phoneCursor.isClosed()) {
                        phoneCursor.close();
                    }
                }
            }
        }
    }

    /**
     * Static, so the counter is shared by every instance of this activity and keeps growing across
     * them.
     */
    private static int dialogId = 27;

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("选择联系人号码");
        // The item labels come from phoneNumbers as it stands when the dialog is built.
        CharSequence[] items = new CharSequence[phoneNumbers.size()];
        for (int i = 0; i != phoneNumbers.size(); ++i) {
            items[i] = (CharSequence) phoneNumbers.get(i);
        }
        // -1 preselects nothing; a tap dismisses the dialog and passes the chosen number on.
        b.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onPhoneSelected(phoneNumbers.get(which).toString());
            }
        });
        // Not cancelable, so the user has to choose one of the numbers to close it.
        b.setCancelable(false);
        return b.create();
    }

    /**
     * Keeps only the characters 0 to 9 and then at most the last 11 of them; null gives null. For
     * example, "+86 123 4567 8901" becomes "8612345678901" (13 digits), which is cut to
     * "12345678901".
     */
    private static String extractPhoneDigits(String phoneNumber) {
       if (phoneNumber == null) {
           return null;
       }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phoneNumber.length(); ++i) {
            char c = phoneNumber.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }

        String digits = sb.toString();
        // Drops leading digits beyond 11, such as a country prefix.
        if (digits.length() > 11) {
            digits = digits.substring(digits.length() - 11, digits.length());
        }
        return digits;
    }

    private boolean inviteByPhone;
    private String phoneNumber;

    /**
     * Invalid numbers after normalizing give a toast; a valid one is stored and the user lookup
     * begins.
     */
    final void onPhoneSelected(String phone) {
        phone = extractPhoneDigits(phone);
        if (!StrUtil.checkPhoneNum(phone)) {
            Toast.makeText(this, "选择的联系人没有有效的手机号码", Toast.LENGTH_SHORT).show();
        } else {
            // queryUser reads the field rather than a parameter, and requestInvite(true) would use
            // it too, so it must be stored first.
            phoneNumber = phone;
            queryUser();
        }
    }
    private void queryUser() {
        SDProgressHUD.showProgressHUB(this, "正在查询用户信息");
        // The HUD is shown before the lookup, and the result goes to a PhoneQueryListener that
        // holds this activity.
        ShuiDi.controller().getFriendManager().queryUserInfo(0, phoneNumber, new PhoneQueryListener(this));
    }

    private void sendSms(String phoneNumber, String msg) {
        // ACTION_SENDTO with an "sms:" URI addresses the message to the number, and "sms_body"
        // prefills its text.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + phoneNumber));
        sendIntent.putExtra("sms_body", msg);
        startActivity(sendIntent);
    }

    private void openSearchMember() {
        // Request code 29 is matched in onActivityResult.
        ActivitySearchMember.launch(this, specifyType, 29);
    }

    private void sendWeixinInvite(String msg) {
        OpenUtils.instance().tryShare(this, OpenUtils.PlatformType.kPlatformWeixinSession,
                msg, null, null, null);
    }

    void requestInvite(boolean byPhone) {
        // The channel is recorded before the request so that onRequestInviteMsgFinish can choose
        // between SMS and sharing.
        inviteByPhone = byPhone;
        SDProgressHUD.showProgressHUB(this, "获取邀请信息中");
        // The first argument is whether a member type was given; a phone number is sent only for
        // phone invites.
        inviteManager.requestInviteMsg(specifyType != null, false, byPhone ? this.phoneNumber : null, this);
    }
}
