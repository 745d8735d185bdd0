/*
 * Shows one child's profile: sex, name, birth date, Chinese zodiac, star sign, avatar and photo,
 * record and visit counts, with links to the growth curve and favourite media. The child comes in
 * through a static field set by open(), and the "my family" flag through an intent extra; the flag
 * decides whether editing and deleting are offered. Fields are redrawn on every resume. The avatar
 * is downloaded on demand when no bitmap is available yet. Deleting goes through two action
 * sheets, then an asynchronous call that closes the screen on success.
 */
package cn.bridaren.shuidi.ui.relationship.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.SDImageView;
import cn.cydevex.util.TimeUtil;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.avatar.Avatar;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.background.relationship.family.MyFamily;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.data.media.ActivityFavorMedias;
import cn.bridaren.shuidi.ui.data.sound_record.GregorianToLunar;
import cn.bridaren.shuidi.ui.widget.JumpBn;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.util.Calendar;
import java.util.Date;

public class ActivityChildInfoShow extends ActivityClearDrawables implements
        View.OnClickListener, SDEditSheet.OnEditItemSelectedListener, Avatar.AvatarDownloadListener {
    /**
     * The child is handed over through this static field, not the intent, so onCreate reads it
     * back and finishes at once if it is null.
     */
    private static ChildInfo sChildInfo;

    public static void open(Context context, Family family, ChildInfo childInfo) {
        sChildInfo = childInfo;
        Intent intent = new Intent(context, ActivityChildInfoShow.class);
        // The flag is only put in when a family is given; without it onCreate falls back to false,
        // which gives the read-only layout.
        if (family != null) {
            intent.putExtra(kIsMyFamily, childInfo.isMyChild());
        }
        context.startActivity(intent);
    }

    private NavigationBar navBar;
    private SDEditSheet sheetMore;

    private static final int kActionModify = 27;
    private static final int kActionTagToTrash = 28;
    private static final int kActionTagCancel = 29;
    private static final int kActionTagTrashConfirm = 30;

    private static final String kIsMyFamily = "isMyFamily";
    private boolean isMyFamily;

    private View rightArrow;
    private TextView name, birth, zodiac, sex, constellation;
    private LinearLayout childInfoLL;
    private SDImageView imgAvatar;
    private JumpBn  bnGrowthCurve,bnFavorMedias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_info);
        childInfo = sChildInfo;
        if (childInfo == null) {
            finish();
            return;
        }

        // Must be read before setListeners and initViews, because both branch on it.
        isMyFamily = getIntent().getBooleanExtra(kIsMyFamily, false);

        getViews();
        setListeners();
        initViews();
    }

    private void getViews() {
        navBar = (NavigationBar) findViewById(R.id.navBar);
        sex = (TextView) findViewById(R.id.sex);
        birth = (TextView) findViewById(R.id.birth);

        zodiac = (TextView) findViewById(R.id.zodiac);
        constellation = (TextView) findViewById(R.id.constellation);
        name = (TextView) findViewById(R.id.name);
        rightArrow = findViewById(R.id.rightArrow);
        
        childInfoLL = (LinearLayout) findViewById(R.id.childInfoLL);
        imgAvatar = (SDImageView)findViewById(R.id.imgAvatar);
        bnGrowthCurve = (JumpBn) findViewById(R.id.bnGrowthCurve);
        bnFavorMedias = (JumpBn) findViewById(R.id.bnFavorMedias);
    }

    private void setListeners() {
        navBar.getLeftBn().setOnClickListener(this);
        // The right button only gets a listener when editing is allowed, so sheetMore, created
        // only in that case, is never shown while null.
        if (isMyFamily)
        	navBar.getRightBn().setOnClickListener(this);
        bnGrowthCurve.setOnClickListener(this);
        bnFavorMedias.setOnClickListener(this);
    }

    private void initViews() {
    	bnGrowthCurve.setLeftIconRes(R.drawable.child_curve);
    	bnFavorMedias.setLeftIconRes(R.drawable.favorite_photo);
        if (isMyFamily) {
            sheetMore = new SDEditSheet(this, this, null);
            // The delete prompt names the photo count when there are photos. With a count of 0 it
            // switches to the wording about growth records.
            int mediaCount = ShuiDi.controller().getMediaAll().mediaCountWithChild(childInfo);
            if (mediaCount > 0)
            	sheetTrash = new SDEditSheet(this, this , "删除宝宝同时会删除该宝宝的" + mediaCount + "张照片，确认删除?");
            else
            	sheetTrash = new SDEditSheet(this, this , "删除宝宝同时会删除该宝宝所有成长记，确认删除?");
            sheetMore.addEditItem("修改宝宝信息", kActionModify, SDEditSheet.EditType.kNone);
            sheetMore.addEditItem("删除宝宝", kActionTagToTrash,
                    SDEditSheet.EditType.kDestructAction);
            sheetMore.addEditItem("取消", kActionTagCancel, SDEditSheet.EditType.kCancelAction);
            sheetTrash.addEditItem("确认删除", kActionTagTrashConfirm, SDEditSheet.EditType.kDestructAction);
            sheetTrash.addEditItem("取消", kActionTagCancel, SDEditSheet.EditType.kCancelAction);
        } else {
            navBar.getRightBn().setVisibility(View.INVISIBLE);
        }

        // Tapping the info row opens the editor only for my family; otherwise the arrow that hints
        // at it is removed.
        if (isMyFamily) {
            childInfoLL.setOnClickListener(this);
        } else {
            rightArrow.setVisibility(View.GONE);
        }

        TextView photoCount = (TextView) findViewById(R.id.photoCount);
        TextView recordCount = (TextView) findViewById(R.id.recordCount);
        TextView visitCount = (TextView) findViewById(R.id.visitCount);
        photoCount.setText(childInfo.getPhotoCount()+"");
        recordCount.setText(childInfo.getRecordCount()+"");
        visitCount.setText(childInfo.getVisitCount()+"");
    }

    @Override
    protected void onResume() {
        // Re-reads childInfo each time the screen comes back, so the fields match its current
        // values after returning from the screens opened here.
        updateChildInfo();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private ChildInfo childInfo;

    /**
     * Thirteen two-character entries, the first repeated at the end, so that late-December dates
     * find an entry at index 24.
     */
    private static String constellations = "魔羯水瓶双鱼牡羊金牛双子巨蟹狮子处女天秤天蝎射手魔羯";
    /**
     * Per-month cut-off days, indexed by month minus one; a day greater than the entry moves to
     * the next entry of the string.
     */
    private static int[] numbers = new int[] { 19, 18, 20, 19, 20, 21, 22, 22,
            22, 23, 22, 21 };

    private void updateChildInfo() {
        if (childInfo.isBoy())
            sex.setText("男孩");
        else
            sex.setText("女孩");

        name.setText(childInfo.name());
        Calendar birthDate = childInfo.birthday();
        birth.setText(TimeUtil.formateDate(birthDate));
        
        Date dt = new Date(childInfo.birthTime());
        GregorianToLunar lunar = new GregorianToLunar();
        // If the conversion throws, the trace is printed and getSX is still read from the same
        // converter.
        try {
			lunar.e2c(dt);
		} catch (Exception e) {
			e.printStackTrace();
		}
        zodiac.setText(lunar.getSX());
        
        // Calendar.MONTH is zero-based, hence the plus one.
        int month = birthDate.get(Calendar.MONTH) + 1;
        int day = birthDate.get(Calendar.DAY_OF_MONTH);
        
        // each sign takes two characters; days up to the boundary still belong to the previous sign
        int index = 2 * month - (day > numbers[month-1] ? 0:2); 

        constellation.setText(constellations.substring(index, index+2));
        
        initAvatar();

    }
    
    private Avatar _avatar = null;
    /**
     * Drops the listener registered by an earlier initAvatar call, so repeated resumes do not
     * register this activity on several avatars.
     */
    private void unregisterAvatarDownloadListener()
    {
    	if (_avatar != null) {
    		_avatar.unregisterAvatarDownloadListener(this);
    		_avatar = null;
    	}
    }

    /**
     * A ready bitmap is shown at once; otherwise this activity is kept as the listener and a
     * download starts, and onAvatarDownloadFinish fills in the image.
     */
    private void initAvatar() {
    	unregisterAvatarDownloadListener();
    	Avatar avatar = childInfo.babyAvatar();
    	SDBitmap bmp = avatar.getBitmap();
    	if (bmp != null) {
    		imgAvatar.setSdBitmap(bmp);
    	}
    	else {
    		_avatar = avatar;
    		_avatar.registerAvatarDownloadListener(this);
    		_avatar.download();
    	}
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // This id and bnNavbarRight only get listeners for my family, so these cases are reached
        // only then.
        case R.id.childInfoLL:
            ActivityChildInfoEdit.open(this, childInfo);
            break;
        case R.id.bnGrowthCurve:
            ActivityChildGrowthCurveShow.open(this, childInfo);
            break;
        case R.id.bnFavorMedias:
        	openFavorMedias();
        	break;
        case R.id.bnNavbarLeft:
            finish();
            break;
        case R.id.bnNavbarRight:
            sheetMore.show();
            break;
        default:
        	break;
        }
    }
    
    private void openFavorMedias() {
        ActivityFavorMedias.open(this, childInfo);
    }

    private SDEditSheet sheetTrash;

    @Override
    public void onEditItemSelected(int tag) {
        // The cancel tag has no case, so choosing it does nothing here.
        switch (tag) {
        case kActionModify:
            ActivityChildInfoEdit.open(this, childInfo);
            break;
        case kActionTagToTrash:
            sheetTrash.show();
            break;
        case kActionTagTrashConfirm:
            deleteChild();
            break;
        }
    }

    private void deleteChild() {
        // The progress overlay stays up until the delete callback dismisses it, on success or
        // failure.
        SDProgressHUD.showProgressHUB(this);
        ShuiDi.controller().getMyFamily()
                .deleteChild(childInfo.childId(), new MyFamily.DeleteChildListener() {
                    @Override
                    public void onDeleteChildFinish(boolean isOk, String tips) {
                        SDProgressHUD.dismiss(ActivityChildInfoShow.this);
                        if (isOk) {
                            finish();
                        } else {
                            Toast.makeText(ActivityChildInfoShow.this, tips,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

	@Override
	public void onAvatarDownloadFinish(boolean isOk, String tips) {
		if (isOk) {
			// Reads the bitmap afresh from the child's avatar instead of from _avatar.
			imgAvatar.setSdBitmap(childInfo.babyAvatar().getBitmap());
		}
		else {
			Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
		}
	}
}
