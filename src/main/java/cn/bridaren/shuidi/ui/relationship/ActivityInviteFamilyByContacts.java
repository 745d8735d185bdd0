/*
 * Lets the user pick a phone contact to invite by SMS. It shows two lists: contacts whose names
 * appear in a resource array, and all contacts with a phone number. onCreate builds the empty
 * lists and adapters, shows a progress HUD and posts a runnable. The runnable reads the contacts
 * provider, fills both lists, refreshes the adapters and dismisses the HUD. Tapping an entry opens
 * ActivitySendSMS for that one name and number. When that screen returns RESULT_OK, this activity
 * passes RESULT_OK back to its own caller and finishes.
 */
package cn.bridaren.shuidi.ui.relationship;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ActivityInviteFamilyByContacts extends ActivityClearDrawables
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String kKeyInviteType = "inviteType";
    private static final String DIALOG_MESSAGE = "加载中...";

    /**
     * Request code for ActivitySendSMS; onActivityResult forwards a result only when it carries
     * this code.
     */
    private static final int kReqActivitySendSMS = 2;

    private ListView mLvRecomm;
    private ListView mLvAll;
    private NavigationBar navbar;

    /**
     * Used only as a set of recommended display names: keys come from R.array.recommend_names and
     * every value is null. A contact is recommended only when its display name equals an entry
     * exactly, tested with containsKey.
     */
    private HashMap<String, String> mRecommMap;
    private String[] mRecommendNames;
    private List<ItemContactData> mListAll;
    private
    AdapterContacts mAdapterAll;
    private List<ItemContactData> mListRecomm;
    private
    AdapterContacts mAdapterRecomm;

    private String[] mColumn1;
    private String[] mColumn2;

    private Handler mHandler;

    ActivityInviteFamilyOrFriend.InviteType _inviteType;

    /**
     * Starts this screen for a result under the caller's request code, passing the invite type as
     * its ordinal.
     */
    public static void open(Activity context, int kReqCodeInviteFamily, ActivityInviteFamilyOrFriend.InviteType inviteType) {
        Intent intent = new Intent(context, ActivityInviteFamilyByContacts.class);
        intent.putExtra(kKeyInviteType, inviteType.ordinal());
        context.startActivityForResult(intent, kReqCodeInviteFamily);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_relationship_invitefamily_bycontact);
        initDatas();
        getViews();
        initViews();

        SDProgressHUD.showProgressHUB(this, DIALOG_MESSAGE);
        // Posting to the handler defers the contact query until onCreate has returned, so the HUD
        // can appear first; the query still runs on the main thread.
        mHandler.post(runnable);
    }

    private void initDatas() {
        // The ordinal is mapped back through InviteType.valueOf(int); a missing extra yields 0.
        _inviteType = ActivityInviteFamilyOrFriend.InviteType.valueOf(getIntent().getIntExtra(kKeyInviteType, 0));

        mHandler = new Handler();
        mRecommMap = new HashMap<>();
        mRecommendNames = getResources().getStringArray(R.array.recommend_names);

        for (int i = 0; i < mRecommendNames.length; i++) {
            mRecommMap.put(mRecommendNames[i], null);
        }

        mListAll = new ArrayList<>();
        mAdapterAll = new AdapterContacts(this, mListAll);
        mListRecomm = new ArrayList<>();
        mAdapterRecomm = new AdapterContacts(this, mListRecomm);

        // getContactDatas reads columns by index (0 id, 1 display name, 2 has-phone flag, 3 sort
        // key), so reordering this projection would read the wrong columns.
        mColumn1 = new String[4];
        mColumn1[0] = ContactsContract.Contacts._ID;
        mColumn1[1] = ContactsContract.Contacts.DISPLAY_NAME;
        mColumn1[2] = ContactsContract.Contacts.HAS_PHONE_NUMBER;
        mColumn1[3] = ContactsContract.Contacts.SORT_KEY_PRIMARY;

        mColumn2 = new String[2];
        mColumn2[0] = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        mColumn2[1] = ContactsContract.CommonDataKinds.Phone.NUMBER;
    }

    private void getViews() {
        mLvRecomm = (ListView) findViewById(R.id.lv_relationship_recommend_contacts);
        mLvAll = (ListView) findViewById(R.id.lv_relationship_all_contacts);
        navbar = (NavigationBar) findViewById(R.id.navBar);
    }

    private void initViews() {
        mLvAll.setAdapter(mAdapterAll);
        mLvRecomm.setAdapter(mAdapterRecomm);

        navbar.setTitle("邀请" + _inviteType.toString());
        navbar.getLeftBn().setOnClickListener(this);

        mLvRecomm.setOnItemClickListener(this);
        mLvAll.setOnItemClickListener(this);
    }

    /**
     * Both adapters wrap lists that are filled in place, so they must be notified after loading.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Get Contact Info
            getContactDatas();

            // No recommend users
            if (mListRecomm.size() == 0) {
                findViewById(R.id.tvRecomm).setVisibility(View.GONE);
            }

            mAdapterRecomm.notifyDataSetChanged();
            mAdapterAll.notifyDataSetChanged();

            SDProgressHUD.dismiss(ActivityInviteFamilyByContacts.this);
        }

    };

    /**
     * Merge-joins two cursors that are both sorted ascending by contact id; each contact with a
     * phone takes every phone row carrying its id, so two numbers yield two entries. Example:
     * contacts 1 (no phone), 2 and 5, with phone rows for ids 1, 2, 2 and 7. Contact 1 is skipped.
     * For contact 2, row 1 is passed over, both rows 2 are added, and the cursor steps back from
     * row 7. For contact 5 it steps back from row 7 again, so ids 5 and 7 produce nothing.
     */
    private void getContactDatas() {
        ContentResolver cResolver = this.getContentResolver();
        // Get all contacts
        Cursor cursorName = cResolver.query(ContactsContract.Contacts.CONTENT_URI, mColumn1,
                null, null, mColumn1[0] + " ASC");

        // Get all phone numbers
        Cursor cursorPhone = cResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, mColumn2, null, null,
                mColumn2[0] + " ASC");

        while (cursorName.moveToNext()) {
            // if this contact has no phone, then skip it
            if (cursorName.getInt(2) == 0) {
                continue;
            }

            // Both cursors are sorted by contact id, so walk the phone rows belonging to this contact
            while (!cursorPhone.isLast() && cursorPhone.moveToNext()) {
                // Ids are compared as numbers to match the numeric sort of both cursors.
                if (cursorName.getLong(0) == cursorPhone.getLong(0)) {
                    String name = cursorName.getString(1);
                    String phone = cursorPhone.getString(1);
                    String sortKey = cursorName.getString(3);

                    ItemContactData data = new ItemContactData(name, phone, sortKey);
                    mListAll.add(data);

                    if (mRecommMap.containsKey(name)) {
                        mListRecomm.add(data);
                    }
                } else if (cursorPhone.getLong(0) < cursorName.getLong(0)) {
                    // This row belongs to a contact that was skipped or is absent, so pass over it.
                    continue;
                } else {
                    // Stepping back leaves the phone cursor just before the first row of a later
                    // contact, so the next contact's loop resumes at that row instead of losing
                    // it.
                    cursorPhone.moveToPrevious();
                    break;
                }
            }
        }

        cursorName.close();
        cursorPhone.close();

        // Only the full list is sorted, by ItemContactData's own ordering; the recommended list
        // keeps contact-id order.
        Collections.sort(mListAll);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the HUD is visible, so the user cannot leave during the contact
        // load.
        if (!SDProgressHUD.isShowing(this))
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == kReqActivitySendSMS) {
                setResult(RESULT_OK);
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The two lists are told apart by the clicked view's id, and position indexes the list
        // that backs that view's adapter.
        if (parent.getId() == mLvRecomm.getId()) {
            sendSMS(mListRecomm.get(position));
        } else if (parent.getId() == mLvAll.getId()) {
            sendSMS(mListAll.get(position));
        }
    }

    /**
     * Wraps the single contact in one-element name and number lists, the form ActivitySendSMS.open
     * takes.
     */
    private void sendSMS(ItemContactData data) {
        ArrayList<String> names = new ArrayList<>();
        names.add(data.name);

        ArrayList<String> telephones = new ArrayList<>();
        telephones.add(data.phoneNumber);

        Log.e("TEST", "number:" + data.phoneNumber);
        ActivitySendSMS.open(this, kReqActivitySendSMS, _inviteType, names, telephones);
    }
}
