/*
 * Lets the user invite a family member or friend through a search screen, a contact picked from
 * the phone book, or an invite message fetched from the InviteManager and shared to a WeChat
 * session. The relation is chosen by the InviteType passed in the launching intent. The picked
 * contact's numbers are read into destPhones. One number goes straight on, and several are offered
 * in a selection dialog; the chosen number is normalized, checked and handed to ActivitySendSMS.
 * An SMS outbox observer, once registered, matches newly sent messages against selectedPhone and
 * issues the matching invite, and onDestroy unregisters it.
 */
package cn.bridaren.shuidi.ui.relationship;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Toast;

import cn.cydevex.util.StrUtil;
import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.InviteManager;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.background.relationship.friend.FriendManager;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.ui.widget.SDSelectItemDlg;

import java.util.ArrayList;

public class ActivityInviteFamilyOrFriend extends ActivityClearDrawables implements View.OnClickListener {
    /**
     * Intent extra key holding the InviteType ordinal, written by both open methods and read back
     * in initData.
     */
    private final static String kKeyInviteType = "invite_type";

    private final static String kTipsSelectPhone = "请选择手机号码";
    private final static String kTipsOpenContactsFailed = "打开通讯录失败";
    private final static String kTipsSelectInvalidPhone = "选择的联系人手机号无效";
    private final static String kTipsSelectContactNoPhone = "选择的联系人没有手机号";
    private final static String kTipsSendSMSFailed = "发送短信失败";
    private final static String kTipsRequestingInviteMsg = "获取邀请信息中...";

    /**
     * Request codes matched in onActivityResult; only kReqActivitySearchShuiDiNumber and
     * kReqPickContacts are used to start activities in this class.
     */
    private final static int kReqFamilyByContacts = 30;
    private final static int kReqFriendByContacts = 29;
    private final static int kReqActivitySearchShuiDiNumber = 31;
    private final static int kReqPickContacts = 32;


    /**
     * The invite type travels as its ordinal and is decoded by InviteType.valueOf(int), so the
     * order of the enum constants is part of this contract.
     */
    public static void open(Context context, InviteType inviteType) {
        Intent intent = new Intent(context, ActivityInviteFamilyOrFriend.class);
        intent.putExtra(kKeyInviteType, inviteType.ordinal());
        context.startActivity(intent);
    }

    /**
     * Same as the other open, but the caller receives RESULT_OK when a child screen started from
     * here reports success.
     */
    public static void open(Activity activity, InviteType inviteType, int reqCode) {
        Intent intent = new Intent(activity, ActivityInviteFamilyOrFriend.class);
        intent.putExtra(kKeyInviteType, inviteType.ordinal());
        activity.startActivityForResult(intent, reqCode);
    }

    private NavigationBar navBar;
    private FriendManager friendManager;
    /**
     * Package-private and set once in initData from the launching intent.
     */
    InviteType inviteType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_family_or_friend);

        // Must run before initViews, because the navigation bar title is built from inviteType.
        initData();

        getViews();
        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsContentObserver != null) {
            getContentResolver().unregisterContentObserver(smsContentObserver);
        }
    }

    private void initData() {
        // A missing extra yields 0, which is kCommon; an out-of-range ordinal also falls back to
        // kCommon.
        inviteType = InviteType.valueOf(getIntent().getIntExtra(kKeyInviteType, 0));
        friendManager = ShuiDi.controller().getFriendManager();
    }

    private void getViews() {
        navBar = (NavigationBar) findViewById(R.id.navBar);
    }

    private void initViews() {
        navBar.setTitle("邀请" + inviteType.toString());
    }

    private void setListeners() {
        navBar.getLeftBn().setOnClickListener(this);
        findViewById(R.id.bnSearchShuiDiNum).setOnClickListener(this);
        findViewById(R.id.bnSelectFromAB).setOnClickListener(this);
        findViewById(R.id.bnInvitateFromWechat).setOnClickListener(this);
        findViewById(R.id.rootView).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // An open selection dialog consumes the back press first; the activity closes only when no
        // dialog handled it.
        if (!SDSelectItemDlg.onBackPressed(this))
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Every click, including one on the root view (which reaches the default branch), first
        // closes any open selection dialog.
        SDSelectItemDlg.close(this);
        switch (v.getId()) {
            case R.id.bnSearchShuiDiNum:
                ActivitySearchShuiDiNumber.open(this, kReqActivitySearchShuiDiNumber, inviteType);
                break;
            case R.id.bnSelectFromAB:
                tryPickContacts();
                break;
            case R.id.bnInvitateFromWechat:
                requestWechatInviteMsg();
                break;
            case R.id.bnNavbarLeft:
                finish();
                break;
            default:
                break;
        }
    }

    private void requestWechatInviteMsg() {
        SDProgressHUD.showProgressHUB(this, kTipsRequestingInviteMsg);
        // kCommon sets both flags false, kFather or kMother sets only the first, and the four
        // grandparent types set only the second.
        boolean inviteFamilyMember = InviteType.toFamilyMemberType(inviteType) != null;
        boolean inviteFamilyFriend = InviteType.toFamilyFriendType(inviteType) != null;
        // selectedPhone is the number last chosen from contacts, or null if none has been chosen
        // yet.
        ShuiDi.controller().getInviteManager().requestInviteMsg(inviteFamilyMember, inviteFamilyFriend, selectedPhone, new InviteManager.RequestInviteMsgListener() {
            @Override
            public void onRequestInviteMsgFinish(boolean res, String tips, String inviteMsg) {
                // The progress HUD is dismissed on both outcomes; on failure the tips text from
                // the response is shown.
                SDProgressHUD.dismiss(ActivityInviteFamilyOrFriend.this);
                if (res) {
                    trySendWechatMsg(inviteMsg);
                } else {
                    Toast.makeText(ActivityInviteFamilyOrFriend.this, tips, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void trySendWechatMsg(String message) {
        // Shares the message as text to a WeChat session; the three trailing arguments are passed
        // as null.
        OpenUtils.instance().tryShare(
                ActivityInviteFamilyOrFriend.this,
                OpenUtils.PlatformType.kPlatformWeixinSession,
                message,
                null, null, null);

    }

    private void tryPickContacts() {
        // ACTION_PICK on the Contacts URI returns the chosen contact's URI in the result data,
        // handled under kReqPickContacts.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        try {
            startActivityForResult(intent, kReqPickContacts);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, kTipsOpenContactsFailed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on; cancelled or failed results fall through to super unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == kReqFamilyByContacts) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == kReqFriendByContacts) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == kReqActivitySearchShuiDiNumber) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == kReqPickContacts) {
                // getContactPhone fills destPhones synchronously, so the size checks below see the
                // fresh result.
                Uri uriContacts = data.getData();
                getContactPhone(uriContacts);
                if (destPhones.isEmpty()) {
                    Toast.makeText(ActivityInviteFamilyOrFriend.this, kTipsSelectContactNoPhone, Toast.LENGTH_SHORT).show();
                } else if (destPhones.size() == 1) {
                    onSelectedPhoneNum(destPhones.get(0));
                } else {
                    // With several numbers the user chooses one in the dialog, and the callback
                    // continues the same way as the single-number case.
                    String[] phones = destPhones.toArray(new String[destPhones.size()]);
                    SDSelectItemDlg.showDlg(ActivityInviteFamilyOrFriend.this,
                            kTipsSelectPhone,
                            new SDSelectItemDlg.SDSelectItemDlgListener() {
                                @Override
                                public void onItemSelected(String item) {
                                    onSelectedPhoneNum(item);
                                }
                            }, phones);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * selectedName and selectedPhone hold the last picked contact and number; destPhones is a
     * buffer reused across picks.
     */
    private String selectedName;
    private String selectedPhone;
    private ArrayList<String> destPhones;

    private void getContactPhone(Uri contactData) {
        // Created lazily and cleared on every pick, so numbers from an earlier contact never carry
        // over.
        if (destPhones == null)
            destPhones = new ArrayList<String>();
        destPhones.clear();

        // If the cursor is null or empty, destPhones stays empty, and the caller reports that the
        // contact has no phone.
        Cursor cursor = managedQuery(contactData, null, null, null, null);
        if (cursor == null || !cursor.moveToFirst())
            return;

        // A HAS_PHONE_NUMBER value of zero skips the phone lookup, leaving destPhones empty.
        int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        int phoneNum = cursor.getInt(phoneColumn);
        if (phoneNum > 0) {
            // 获得联系人的ID号
            int indexId = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            int indexDisplayName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            String contactId = cursor.getString(indexId);
            selectedName = cursor.getString(indexDisplayName);
            // 获得联系人的电话号码的cursor;
            Cursor phonesCursor = managedQuery(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactId},
                    null);
            if (phonesCursor != null) {
                while (phonesCursor.moveToNext()) {
                    // 取得联系人的电话号码字段
                    int index = phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String phoneNumber = phonesCursor.getString(index);
                    destPhones.add(phoneNumber);
                }
            }
        }
    }

    private void onSelectedPhoneNum(String phoneNum) {
        // The number is normalized before validation, so checkSMS later compares outbox addresses
        // in the same form.
        selectedPhone = StrUtil.formatPhoneNumber(phoneNum);
        boolean valid = StrUtil.checkPhoneNum(selectedPhone);
        if (!valid) {
            Toast.makeText(ActivityInviteFamilyOrFriend.this, kTipsSelectInvalidPhone, Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<String> names = new ArrayList<String>();
            ArrayList<String> phones = new ArrayList<String>();
            names.add(selectedName);
            phones.add(selectedPhone);
            // Opened with request code 0, which no branch of onActivityResult matches, so this
            // screen stays open after the SMS screen returns.
            ActivitySendSMS.open(
                    ActivityInviteFamilyOrFriend.this,
                    0,
                    inviteType,
                    names,
                    phones);
        }
    }

    private void requestInviteMsg() {
        SDProgressHUD.showProgressHUB(this, kTipsRequestingInviteMsg);
        boolean inviteFamilyMember = InviteType.toFamilyMemberType(inviteType) != null;
        boolean inviteFamilyFriend = InviteType.toFamilyFriendType(inviteType) != null;
        ShuiDi.controller().getInviteManager().requestInviteMsg(inviteFamilyMember, inviteFamilyFriend, selectedPhone, new InviteManager.RequestInviteMsgListener() {
            @Override
            public void onRequestInviteMsgFinish(boolean res, String tips, String inviteMsg) {
                SDProgressHUD.dismiss(ActivityInviteFamilyOrFriend.this);
                if (res) {
                    trySendSmsTo(inviteMsg);
                } else {
                    Toast.makeText(ActivityInviteFamilyOrFriend.this, tips, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void trySendSmsTo(String message) {
        // The sms: URI addresses selectedPhone, and the sms_body extra prefills the message text
        // in the messaging app.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + selectedPhone));
        smsIntent.putExtra("sms_body", message);
        try {
            startActivity(smsIntent);
            // Monitoring starts only if startActivity did not throw; catching Throwable turns a
            // missing SMS app into a toast.
            tryMonitorSMS();
        } catch (Throwable err) {
            Toast.makeText(this, kTipsSendSMSFailed, Toast.LENGTH_SHORT).show();
        }
    }

    private long checkStartTime;
    private SMSContentObserver smsContentObserver;

    private void tryMonitorSMS() {
        // The observer is registered once and reused, while every call resets checkStartTime so
        // that only messages sent after this moment count.
        if (smsContentObserver == null) {
            smsContentObserver = new SMSContentObserver(new Handler());
            // Setting notifyForDescendants to true makes changes under any sms sub-URI, such as
            // the outbox, trigger onChange.
            getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContentObserver);
        }
        checkStartTime = System.currentTimeMillis();
    }

    /**
     * Callbacks are posted to the Handler created in tryMonitorSMS, so checkSMS runs on that
     * Handler's thread.
     */
    private class SMSContentObserver extends ContentObserver {
        public SMSContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            checkSMS();
            super.onChange(selfChange);
        }
    }

    public static final Uri kUriSmsOutbox = Uri.parse("content://sms/outbox");

    private void checkSMS() {
        String kDate = "date";
        // Keeps outbox rows stamped strictly after checkStartTime. For example, with a start of
        // 1000 ms, a message dated 1500 matches and one dated 900 does not.
        String selection = kDate + ">" + checkStartTime;
        Cursor cursor = managedQuery(kUriSmsOutbox, null, selection, null, null);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            int phoneColumn = cursor.getColumnIndex("address");
            String phone = cursor.getString(phoneColumn);
            phone = StrUtil.formatPhoneNumber(phone);
            // After a match, checkStartTime moves to now, so the same outbox row is not reported
            // again on later change notifications.
            if (phone.equals(selectedPhone)) {
                sendPhoneInvite();
                checkStartTime = System.currentTimeMillis();
            }
        }
    }

    public void sendPhoneInvite() {
        // Family member types (father, mother) are checked first, then family friend types
        // (grandparents). Any other type, which in practice is kCommon, becomes a plain friend
        // invite with a one-element phone list.
        Family.FamilyMemberType ty = InviteType.toFamilyMemberType(inviteType);
        if (ty != null) {
            ShuiDi.controller().getMyFamily().sendFamilyMemberInvite(selectedPhone, ty, null);
        } else {
            Family.FamilyFriendType ffType = InviteType.toFamilyFriendType(inviteType);
            if (ffType != null)
                ShuiDi.controller().getMyFamily().sendFamilyFriendInvite(selectedPhone, ffType, null);
            else {
                ArrayList<String> phones = new ArrayList<String>();
                phones.add(selectedPhone);
                ShuiDi.controller().getFriendManager().inviteFriends(phones, null);
            }
        }
    }

    /**
     * Relation being invited. Its ordinal is passed between screens, and it converts to the family
     * member or family friend types used by the invite calls.
     */
    public enum InviteType {
        kCommon,
        kFather,
        kMother,
        kGrandPa,
        kGrandMa,
        kMaternalGrandPa,
        kMaternalGrandMa;

        public static InviteType valueOf(int ordinal) {
            // For example, valueOf(2) gives kMother, while -1 or 7 gives kCommon instead of
            // throwing.
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : kCommon;
        }

        public static Family.FamilyMemberType toFamilyMemberType(InviteType inviteType) {
            // Only kFather and kMother map to a type; every other value, including null, gives
            // null.
            return kFather == inviteType ? Family.FamilyMemberType.kFather :
                    (kMother == inviteType ? Family.FamilyMemberType.kMother : null);
        }

        public static Family.FamilyFriendType toFamilyFriendType(InviteType inviteType) {
            // Null input and kCommon, kFather or kMother all give null, so at most one of the two
            // conversions is non-null for any value.
            Family.FamilyFriendType ffType = null;
            if (inviteType != null) {
                switch (inviteType) {
                    case kGrandPa:
                        ffType = Family.FamilyFriendType.kGrandPa;
                        break;
                    case kGrandMa:
                        ffType = Family.FamilyFriendType.kGrandMa;
                        break;
                    case kMaternalGrandPa:
                        ffType = Family.FamilyFriendType.kMaternalGrandPa;
                        break;
                    case kMaternalGrandMa:
                        ffType = Family.FamilyFriendType.kMaternalGrandMa;
                        break;
                    default:
                        break;
                }
            }
            return ffType;
        }

        @Override
        public String toString() {
            // Gives the label appended to the navigation bar title prefix; kCommon falls to the
            // default label.
            switch (this) {
                case kGrandPa:
                    return "爷爷";
                case kGrandMa:
                    return "奶奶";
                case kMaternalGrandPa:
                    return "外公";
                case kMaternalGrandMa:
                    return "外婆";
                case kFather:
                    return "爸爸";
                case kMother:
                    return "妈妈";
                default:
                    return "亲友";
            }
        }
    }
}
