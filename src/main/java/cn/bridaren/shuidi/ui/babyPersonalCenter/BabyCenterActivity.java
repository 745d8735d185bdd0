/*
 * Shows one child's profile screen. The child arrives as a serialized MBo inside a nested bundle,
 * and loadBabyInfo fills the avatar, name, sex, birthday, Chinese zodiac animal and star sign from
 * it, or closes the screen when no usable child is found. Header taps go through onViewClicked.
 * The edit tap opens a popup menu that is built once in code and kept in popupWindow; its delete
 * item leads to a confirm dialog and then to deleteBaby. deleteBaby posts the child's id to the
 * server, stores the returned family, followed-family and attention lists, posts a refresh event
 * and finishes. The baby field set by loadBabyInfo is what deleteBaby and the photo-group route
 * read.
 */
package cn.bridaren.shuidi.ui.babyPersonalCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.User;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.ui.data.sound_record.GregorianToLunar;
import cn.bridaren.shuidi.ui.my.AttentionChildsManager;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.ui.recordDetail.AllPictureGroupActivity;
import cn.bridaren.shuidi.utils.PixelUtil;
import cn.bridaren.shuidi.utils.TimeUtil;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.alibaba.fastjson.JSON;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyCenterActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.edit)
    TextView edit;

    @BindView(R.id.avator)
    CircleImageView avator;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.sex)
    TextView sex;
    @BindView(R.id.birthday)
    TextView birthday;
    @BindView(R.id.animal)
    TextView animal;
    @BindView(R.id.constellation)
    TextView constellation;
    @BindView(R.id.imagecount)
    TextView imagecount;
    @BindView(R.id.recordCount)
    TextView recordCount;
    @BindView(R.id.inviteCount)
    TextView inviteCount;
    @BindView(R.id.toBabyDetail)
    LinearLayout toBabyDetail;
    @BindView(R.id.toCollectImage)
    LinearLayout toCollectImage;
    @BindView(R.id.toPhotoGroup)
    LinearLayout toPhotoGroup;
    @BindView(R.id.toGrowthCurve)
    LinearLayout toGrowthCurve;
    @BindView(R.id.rootView)
    LinearLayout rootView;
    /**
     * Star-sign labels keyed 0 to 11, where key k is the sign that begins in month k (0 = January,
     * Aquarius). They are read once, when the class initializes, through
     * BaseApplication.getInstances(), so they keep the language of that moment for the life of the
     * process.
     */
    private static Map<Integer,String> zodiacNames = new HashMap<>();
    // last day of each month that still belongs to the previous sign
    private static int[] zodiacDayBoundaries;
    static {
        zodiacNames.put(0,BaseApplication.getInstances().getString(R.string.aquarius));
        zodiacNames.put(1,BaseApplication.getInstances().getString(R.string.pisces));
        zodiacNames.put(2,BaseApplication.getInstances().getString(R.string.aries));
        zodiacNames.put(3,BaseApplication.getInstances().getString(R.string.taurus));
        zodiacNames.put(4,BaseApplication.getInstances().getString(R.string.gemini));
        zodiacNames.put(5,BaseApplication.getInstances().getString(R.string.cancer));
        zodiacNames.put(6,BaseApplication.getInstances().getString(R.string.leo));
        zodiacNames.put(7,BaseApplication.getInstances().getString(R.string.virgo));
        zodiacNames.put(8,BaseApplication.getInstances().getString(R.string.libra));
        zodiacNames.put(9,BaseApplication.getInstances().getString(R.string.scorpio));
        zodiacNames.put(10,BaseApplication.getInstances().getString(R.string.sagittarius));
        zodiacNames.put(11,BaseApplication.getInstances().getString(R.string.capricornus));
        // Twelve entries, one per Calendar.MONTH value. For example, entry 2 is 20, so March 20
        // still maps to Pisces and March 21 maps to Aries.
        zodiacDayBoundaries=new int[]{19,18,20,19,20,21,22,22,22,23,22,21};
    }
    /**
     * The child shown here, set only by loadBabyInfo. deleteBaby and the photo-group route read
     * its id, so both rely on loadBabyInfo having run without finishing.
     */
    private MBo baby;

    /**
     * The child travels as the route's "object" bundle, as ARouterConfig.Router(path, bool, child)
     * passes it. loadBabyInfo reads it back with the same key and treats id 0 as "no child".
     */
    public static void start(Activity context,long bbid) {
        Intent intent = new Intent(context, BabyCenterActivity.class);
        // The child is looked up by id and wrapped twice: a Bundle holds it under OBJECT, and the
        // intent holds that Bundle under OBJECT too. This is the exact shape loadBabyInfo unpacks
        // with getBundleExtra and then getSerializable.
        Bundle bundle = new Bundle();
        bundle.putSerializable(CommonConstants.OBJECT, FamilyInfoManager.getChildById(context, bbid));
        intent.putExtra(CommonConstants.OBJECT, bundle);
        context.startActivity(intent);
    }

    public void initListeners() {
    }

    @Override
    public int getContentView() {
        return R.layout.activity_baby_center;
    }

    @Override
    protected void initViews() {
        // initListeners adds nothing, so clicks reach this screen only through the @OnClick
        // binding on onViewClicked.
        initTexts();
        initListeners();
    }

    @Override
    protected void initDatas() {
        loadBabyInfo();
    }

    protected void initTexts() {
        // Fixed Chinese labels for the header title and the edit button. The edit label is also
        // the anchor the popup menu drops down from.
        title.setText("宝宝");
        edit.setText("编辑");
    }

    protected void loadBabyInfo() {
        // Reads the nested bundle that start builds. A caller that puts the child straight into
        // the extras gets a null bundle here, and the screen closes.
        Bundle bundle = getIntent().getBundleExtra(CommonConstants.OBJECT);
        // Every field below is read from this member of the family info.
        baby = bundle == null ? null : (MBo) bundle.getSerializable(CommonConstants.OBJECT);
        // A missing or zero id closes the screen before any view binding happens.
        if (baby == null || baby.getI()==0L){
            finish();
            return;
        }

        // The avatar is fetched by the member's avatar key. The boy or girl default drawable is
        // chosen from the same member's sex.
        String url = DownloadUrl.getUrl(true, baby.getAvatar());
        // Sex code 0 means boy. Every other value is shown as girl, with the girl default avatar.
        boolean isBoy = baby.getS() == 0;
        int defaultResId=isBoy? R.mipmap.default_avatar_boy:R.mipmap.default_avatar_girl;
        // Loading through the application context ties the request to the app rather than to this
        // activity. The placeholder shows the sex-matched default until the image arrives, and ALL
        // keeps both the fetched and the cropped image in the disk cache.
        Glide.with(BaseApplication.getInstances().getApplicationContext())
                .load(url)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultResId)
                .into(avator);

        name.setText(baby.getN());
        sex.setText(isBoy?"男孩":"女孩");
        // b is the birthday in seconds
        long birthdayMillis = baby.getB() * 1000L;
        String birthdayText = TimeUtil.formatDate(birthdayMillis,"yyyy年MM月dd日");
        birthday.setText(birthdayText ==null?"": birthdayText);

        Date babyborn=new Date(birthdayMillis);
        GregorianToLunar chineseCalendar = new GregorianToLunar();
        // If e2c fails, the exception is only printed. The animal text then comes from
        // whatever state the calendar had before.
        try {
            chineseCalendar.e2c(babyborn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        animal.setText(  chineseCalendar.getSX());
        // The month and day come from the same instant as the birthday text, read in the device's
        // default time zone.
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(birthdayMillis);
        int month=calendar.get(Calendar.MONTH);
        int day= calendar.get(Calendar.DAY_OF_MONTH);
        // A day on or before the month's boundary belongs to the sign that began the month before;
        // any later day belongs to the sign that begins this month. For example, June 21 is month
        // 5 with boundary 21, giving index 4 (Gemini), while June 22 gives index 5 (Cancer).
        int index = day <= zodiacDayBoundaries[month] ? month - 1 : month;
        // Only January days up to the 19th reach -1 here. They wrap to 11, Capricornus, the sign
        // that began in December.
        if (index < 0) {
            index = 11;
        }
        constellation.setText(zodiacNames.get(index));

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and the @OnClick handler to this activity's content. Until
        // this runs, those view fields are null.
        ButterKnife.bind(this);
    }

    private void showEditMenu(){
        // The menu is built on the first tap and reused afterwards, so later taps only show the
        // same window again under the edit label.
        if (popupWindow!=null){
            popupWindow.showAsDropDown(edit);
        }else {
            CardView cardView=new CardView(this);
            cardView.setRadius(5);
            // View.setElevation exists only from API 21, so older devices rely on the card's max
            // elevation alone.
            if (Build.VERSION.SDK_INT>=21){
                cardView.setElevation(5);
            }
            // Compat padding makes the card reserve room for its shadow on API 21 and above as
            // well, so its size matches older devices.
            cardView.setUseCompatPadding(true);
            cardView.setMaxCardElevation(8);
            LinearLayout layout=new LinearLayout(this);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

            // 10 dp of inner padding on every side, converted to pixels for this screen's density.
            layout.setPadding(PixelUtil.dp2px(this, 10),PixelUtil.dp2px(this, 10),PixelUtil.dp2px(this, 10),PixelUtil.dp2px(this, 10));
            layout.setGravity(Gravity.CENTER);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.parseColor("#f3f3f3"));

            TextView editItem =new TextView(this);
            editItem.setText("编辑宝宝");
            editItem.setTextSize(16);
            editItem.setTextColor(Color.parseColor("#484848"));
            editItem.setPadding(PixelUtil.dp2px(this, 5),PixelUtil.dp2px(this, 5),PixelUtil.dp2px(this, 5),PixelUtil.dp2px(this, 5));
            editItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            TextView delete=new TextView(this);
            delete.setText("删除宝宝");
            delete.setTextSize(16);
            delete.setTextColor(Color.parseColor("#484848"));
            delete.setPadding(PixelUtil.dp2px(this, 5),PixelUtil.dp2px(this, 5),PixelUtil.dp2px(this, 5),PixelUtil.dp2px(this, 5));
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the menu before opening the confirm dialog, so the popup does not
                    // stay on screen above it.
                    popupWindow.dismiss();
                    showDeleteConfirm();
                }
            });
            layout.addView(editItem);
            layout.addView(delete);
            cardView.addView(layout);
            popupWindow=new PopupWindow(cardView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
            // Focusable plus outside-touchable lets a tap outside the menu, or the back key, close
            // it.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            popupWindow.showAsDropDown(edit);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }
    }
    private void showDeleteConfirm() {
        new AlertDialog.Builder(this)
                .setTitle("确定要删除该宝宝吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button starts the delete. The dialog is dismissed once
                        // deleteBaby has started the request, and the result arrives later through
                        // the listener.
                        deleteBaby();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void deleteBaby() {
        showProgress(false);
        JSONObject jo = new JSONObject();
        try {
            // The request body holds a single field; for example, child 42 sends {"id":42}.
            jo.put("id", baby.getI());
        } catch (JSONException e) {
        }
        // The token travels in HttpUtils' header.
        HttpUtils.postJson("delete_child.php", jo, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
            }

            @Override
            public void onFail(int code, String message) {
                // The server refused the request or it failed. The screen then stays open and
                // shows the message.
                hideProgress();
                ToastUtils.showToast(BabyCenterActivity.this, message);
            }

            @Override
            public void onSuccess(String message, String data) {
                hideProgress();
                // The success data is parsed as a User. The three stored lists are replaced only
                // when it carries family info; otherwise the stored data stays as it was, yet the
                // event is still posted and the screen still closes.
                User user = JSON.parseObject(data, User.class);
                if (user != null && user.getFamily_info() != null) {
                    FamilyInfoManager.setFamilyInfo(BabyCenterActivity.this, user.getFamily_info());
                    FamilyInfoManager.setFollowFamilys(BabyCenterActivity.this, user.getFollow_familys());
                    AttentionChildsManager.setAttentionChilds(BabyCenterActivity.this, user.getAttention_childs());
                }
                // The album is told the family changed before this screen closes, so it will
                // refresh and drop the deleted child.
                EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_CHILD));
                finish();
            }

            @Override
            public void onFinish() {
            }
        });
    }
    /**
     * Created on the first edit tap by showEditMenu and kept for reuse. Both menu item listeners
     * dismiss this same instance.
     */
    private PopupWindow popupWindow;
    @OnClick({R.id.back, R.id.edit, R.id.toCollectImage, R.id.toPhotoGroup, R.id.toBabyDetail, R.id.toGrowthCurve})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.edit:
                showEditMenu();
                break;
            case R.id.toCollectImage://媒体收藏夹
                // The collection screen is opened by route path alone and receives no child id.
                ARouterConfig.Router("/my/mycollection_activity");
                break;
            case R.id.toPhotoGroup://照片分组
                // The photo-group screen receives only this child's id, read from the baby set by
                // loadBabyInfo.
                AllPictureGroupActivity.start(BabyCenterActivity.this, baby.getI());
                break;
        }
    }
}
