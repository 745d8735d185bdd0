/*
 * Shows the device contacts as a checkable list and passes the checked ones to ActivitySendSMS for
 * an invite of the InviteType given in the launch intent. Contact and phone rows are loaded by a
 * Runnable posted to a Handler, merged by contact ID into mContactsList, and sorted. The adapter
 * shares that list and the mSelects index set, so each selection is a position in the sorted list.
 * When ActivitySendSMS returns RESULT_OK, this screen passes RESULT_OK on and finishes.
 */
package cn.bridaren.shuidi.ui.relationship;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ActivityInviteFriendByContacts extends ActivityClearDrawables implements View.OnClickListener {

    /**
     * This key differs from the one used by ActivityInviteFamilyOrFriend; it is written by open
     * and read by initDatas.
     */
    private static final String kKeyInviteType = "inviteType";
    private static final int kReqActivitySendSMSCheckbox = 31;

    /**
     * The type travels as its ordinal; a missing or out-of-range value becomes kCommon on arrival.
     */
    public static void open(Activity activity, int requestCode, ActivityInviteFamilyOrFriend.InviteType type) {
        Intent intent = new Intent(activity, ActivityInviteFriendByContacts.class);
        intent.putExtra(kKeyInviteType, type.ordinal());
        activity.startActivityForResult(intent, requestCode);
    }

    private static final String DIALOG_MESSAGE = "加载中...";

    //联系人结构
    private List<ItemContactData> mContactsList;
    //数据库查询的字段，
    private String mColumn1[], mColumn2[];

    //选中的item Integer
    private HashSet<Integer> mSelects = new HashSet<Integer>();

    private ListView mListView;
    private AdapterCheckboxContacts mAdapter;
    private ActivityInviteFamilyOrFriend.InviteType _inviteType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relationship_invitefriend_bycontacts);

        initDatas();
        getViews();
        initViews();

        SDProgressHUD.showProgressHUB(this, DIALOG_MESSAGE);
        // Posting runs the load after onCreate returns, on the thread that created mHandler, and
        // the runnable dismisses the HUD when it finishes.
        mHandler.post(runnable);
    }

    private void initDatas() {
        _inviteType = ActivityInviteFamilyOrFriend.InviteType.valueOf(getIntent().getIntExtra(kKeyInviteType, 0));
        // mHandler is static and is replaced on every onCreate.
        mHandler = new Handler();

        mContactsList = new ArrayList<ItemContactData>();
        // getContactDatas reads these columns by position: 0 is the ID, 1 the name, 2 has-phone,
        // and 3 the sort key.
        mColumn1 = new String[]{
                ContactsContract.Contacts._ID,                    //姓名的ID标识
                ContactsContract.Contacts.DISPLAY_NAME,                //显示的名称
                ContactsContract.Contacts.HAS_PHONE_NUMBER,            //是否有手机号码
                ContactsContract.Contacts.SORT_KEY_PRIMARY            //排序用到的字段
        };

        // Read by position as well: 0 is the contact ID and 1 the number.
        mColumn2 = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,                    //手机号的ID标识
                ContactsContract.CommonDataKinds.Phone.NUMBER                        //手机号具体的字段
        };
    }

    private void getViews() {
        navbar = (NavigationBar) findViewById(R.id.navBar);
        mListView = (ListView) findViewById(R.id.lv_contacts);
        // The adapter gets the same list and set instances, so filling mContactsList and calling
        // notifyDataSetChanged refreshes the view, and checks land in mSelects.
        mAdapter = new AdapterCheckboxContacts(this, mContactsList, mSelects, navbar);
    }

    private void initViews() {
        navbar.setTitle("邀请" + _inviteType.toString());
        navbar.setRightBn(0, "邀请");
        navbar.getRightBn().setOnClickListener(this);
        navbar.getLeftBn().setOnClickListener(this);
        mListView.setAdapter(mAdapter);
    }

    protected static Handler mHandler;
    //加载联系人数据并刷新列表
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getContactDatas();
            mAdapter.notifyDataSetChanged();
            SDProgressHUD.dismiss(ActivityInviteFriendByContacts.this);
        }
    };

    //获取手机联系人的数据
    private void getContactDatas() {
        //内容解析者
        ContentResolver cResolver = getContentResolver();
        //姓名cursor,升序
        Cursor cursorName = cResolver.query(ContactsContract.Contacts.CONTENT_URI, mColumn1, null, null, mColumn1[0] + " ASC");
        //手机号cursor，升序
        Cursor cursorPhone = cResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, mColumn2, null, null, mColumn2[0] + " ASC");

        // For each contact with phones, the phone cursor advances while its contact ID matches.
        // For example, contacts 1 and 2 with phone rows for 1, 1 and 2 yield three entries.
        while (cursorName.moveToNext()) {
            //有手机号码
            if (cursorName.getInt(2) != 0) {
                //查询手机号
                while (!cursorPhone.isLast() && cursorPhone.moveToNext()) {
                    //是同一行联系人的手机号码，有可能多个
                    if (cursorName.getString(0).equals(cursorPhone.getString(0))) {
                        //姓名
                        String name = cursorName.getString(1);
                        //手机号
                        String phone = cursorPhone.getString(1);
                        //排序
                        String sortKey = cursorName.getString(3);
                        //联系人对象
                        ItemContactData itemContacts = new ItemContactData(name, phone, sortKey);
                        //添加进List
                        mContactsList.add(itemContacts);
                    } else if (cursorPhone.getLong(0) < cursorName.getLong(0)) {
                        // Phone row of a contact that was skipped or not listed; pass over it.
                        continue;
                    } else {
                        // Steps back so that the first phone of the next contact is read again on
                        // the next outer iteration.
                        cursorPhone.moveToPrevious();
                        break;
                    }
                }
            }
        }
        //关闭
        cursorName.close();
        cursorPhone.close();

        // Sorting happens after every entry is added, so the positions stored in mSelects refer to
        // this sorted order.
        Collections.sort(mContactsList);
    }

    private NavigationBar navbar;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                finish();
                break;
            case R.id.bnNavbarRight:
                openActivitySendSMS();
                break;

            default:
                break;
        }
    }

    private void openActivitySendSMS() {
        ArrayList<String> nameList = new ArrayList<String>();
        ArrayList<String> telephoneList = new ArrayList<String>();
        // HashSet order is unspecified, so the lists are not in display order, but names and
        // numbers stay paired because both are added in the same pass.
        for (Integer i : mSelects) {
            nameList.add(mContactsList.get(i.intValue()).name);
            telephoneList.add(mContactsList.get(i.intValue()).phoneNumber);
        }
        // With nothing checked, a toast is shown and no SMS screen is opened.
        if (nameList.size() == 0) {
            Toast.makeText(this, "没有邀请!", Toast.LENGTH_SHORT).show();
        } else {
            ActivitySendSMS.open(this, kReqActivitySendSMSCheckbox, _inviteType, nameList, telephoneList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from ActivitySendSMS closes this screen and reports RESULT_OK
        // to its caller.
        if (resultCode == RESULT_OK && requestCode == kReqActivitySendSMSCheckbox) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
