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
import cn.bridaren.shuidi.api.ApiUrl;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.http.request.JsonPostRequest;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.RequestSigner;
import cn.bridaren.shuidi.base.callback.JsonCallback;
import cn.bridaren.shuidi.mgr.member.Member;
import cn.bridaren.shuidi.ui.fragment.GrowingAlbumFragment;
import cn.bridaren.shuidi.ui.recordDetail.AllPictureGroupActivity;
import cn.bridaren.shuidi.ui.recordDetail.MediaCollectionActivity;
import cn.bridaren.shuidi.util.DateUtil;
import cn.bridaren.shuidi.util.ScreenUtils;
import cn.bridaren.shuidi.util.cache.ChineseCalendar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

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
     * Keys 0 to 11 run from aquarius to capricornus. Key k is the sign that starts in 0-based
     * month k, so the lookup in loadBabyInfo must keep this order.
     */
    private static Map<Integer,String> zodiacNames = new HashMap<>();
    // last day of each month that still belongs to the previous sign
    private static int[] zodiacDayBoundaries;
    static {
        zodiacNames.put(0,ShuiDi.getInstance().getString(R.string.aquarius));
        zodiacNames.put(1,ShuiDi.getInstance().getString(R.string.pisces));
        zodiacNames.put(2,ShuiDi.getInstance().getString(R.string.aries));
        zodiacNames.put(3,ShuiDi.getInstance().getString(R.string.taurus));
        zodiacNames.put(4,ShuiDi.getInstance().getString(R.string.gemini));
        zodiacNames.put(5,ShuiDi.getInstance().getString(R.string.cancer));
        zodiacNames.put(6,ShuiDi.getInstance().getString(R.string.leo));
        zodiacNames.put(7,ShuiDi.getInstance().getString(R.string.virgo));
        zodiacNames.put(8,ShuiDi.getInstance().getString(R.string.libra));
        zodiacNames.put(9,ShuiDi.getInstance().getString(R.string.scorpio));
        zodiacNames.put(10,ShuiDi.getInstance().getString(R.string.sagittarius));
        zodiacNames.put(11,ShuiDi.getInstance().getString(R.string.capricornus));
        // One entry per 0-based calendar month, January first. The table must have exactly 12
        // entries, because it is indexed directly by Calendar.MONTH.
        zodiacDayBoundaries=new int[]{19,18,20,19,20,21,22,22,22,23,22,21};
    }
    private Member baby;

    /**
     * The child id travels as the "childId" extra. loadBabyInfo reads it back with the same key
     * and treats 0 as "no child".
     */
    public static void start(Activity context,long bbid) {
        Intent intent = new Intent(context, BabyCenterActivity.class);
        intent.putExtra("childId", bbid);
        context.startActivity(intent);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_baby_center;
    }

    @Override
    protected void initTexts() {
        title.setText("宝宝");
        edit.setText("编辑");
    }

    @Override
    protected void loadBabyInfo() {
        long childId = getIntent().getLongExtra("childId", 0);
        // A missing or zero id closes the screen before any member lookup or view binding happens.
        if (childId==0L){
            finish();
            return;
        }
        // Every field below is read from this member, so the id must belong to the current
        // family's member list.
        baby = ShuiDi.getManager().getFamilyManager().getMemberList().findById(childId);

        // The avatar is fetched by the member's avatar id. The boy or girl default drawable is
        // chosen from the same member's sex.
        String url = ApiUrl.build("download_avatar.php") + "?id=" + baby.getAvatarId();
        int defaultResId=baby.isBoy()? R.mipmap.default_avatar_boy:R.mipmap.default_avatar_girl;
        Glide.with(ShuiDi.getInstance().getApplicationContext())
                .load(url)
                .h()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .a(defaultResId)
                .into(avator);

        name.setText(baby.getName());
        sex.setText(baby.isBoy()?"男孩":"女孩");
        String birthdayText = DateUtil.format(baby.getBirthday(),"yyyy年MM月dd日");
        birthday.setText(birthdayText ==null?"": birthdayText);

        // The birthday value is used both as epoch millis here and as a Calendar below. Both must
        // describe the same date, or the animal and the sign will disagree.
        Date babyborn=new Date(baby.getBirthday());
        ChineseCalendar chineseCalendar = new ChineseCalendar();
        // If setDate fails, the exception is only printed. The animal text then comes from
        // whatever state the calendar had before.
        try {
            chineseCalendar.setDate(babyborn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        animal.setText(  chineseCalendar.getAnimal());
        Calendar calendar=baby.getBirthdayCalendar();
        int month=calendar.get(Calendar.MONTH);
        int day= calendar.get(Calendar.DAY_OF_MONTH);
        // Sign index from the 0-based month: on or before the boundary day the date still belongs
        // to the sign that began in the previous month. For example, March 20 gives month 2, 20 <=
        // 20, so index 1 (pisces); March 21 gives index 2 (aries).
        int index = day <= zodiacDayBoundaries[month] ? month - 1 : month;
        // January on or before day 19 yields month - 1 = -1, which wraps to 11 (capricornus). For
        // example, January 15 maps to capricornus and January 20 maps to aquarius.
        if (index < 0) {
            index = 11;
        }
        constellation.setText(zodiacNames.get(index));

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fields are bound after super.onCreate. Any base-class hook that touches the bound views
        // must run after this bind.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public boolean isTitleBarEnabled() {
        return true;
    }
    private void showEditMenu(){
        // The popup is built once and reused. Later taps on edit only show it again under the edit
        // view.
        if (popupWindow!=null){
            popupWindow.showAsDropDown(edit);
        }else {
            CardView cardView=new CardView(getContext());
            cardView.setRadius(5);
            // View elevation exists only from API 21. Older devices rely on the CardView compat
            // padding set just below.
            if (Build.VERSION.SDK_INT>=21){
                cardView.setElevation(5);
            }
            cardView.setUseCompatPadding(true);
            cardView.setMaxCardElevation(8);
            LinearLayout layout=new LinearLayout(getContext());
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

            layout.setPadding(ScreenUtils.dpToPx(10),ScreenUtils.dpToPx(10),ScreenUtils.dpToPx(10),ScreenUtils.dpToPx(10));
            layout.setGravity(Gravity.CENTER);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.parseColor("#f3f3f3"));

            TextView editItem =new TextView(getContext());
            editItem.setText("编辑宝宝");
            editItem.setTextSize(16);
            editItem.setTextColor(Color.parseColor("#484848"));
            editItem.setPadding(ScreenUtils.dpToPx(5),ScreenUtils.dpToPx(5),ScreenUtils.dpToPx(5),ScreenUtils.dpToPx(5));
            editItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing the edit item only closes the menu and does nothing else.
                    popupWindow.dismiss();
                }
            });

            TextView delete=new TextView(getContext());
            delete.setText("删除宝宝");
            delete.setTextSize(16);
            delete.setTextColor(Color.parseColor("#484848"));
            delete.setPadding(ScreenUtils.dpToPx(5),ScreenUtils.dpToPx(5),ScreenUtils.dpToPx(5),ScreenUtils.dpToPx(5));
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is dismissed first, so that the confirmation dialog is not shown
                    // over an open popup.
                    popupWindow.dismiss();
                    showDeleteConfirm();
                }
            });
            layout.addView(editItem);
            layout.addView(delete);
            cardView.addView(layout);
            popupWindow=new PopupWindow(cardView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable is set together with outside-touchable, so a touch outside the
            // popup dismisses it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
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
        new AlertDialog.Builder(getContext())
                .setTitle("确定要删除该宝宝吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is only started here. The dialog closes right away, and the
                        // result arrives later in the JsonCallback.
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
        // The loading indicator stays up until one of the two callbacks hides it.
        showLoading(false);
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", baby.getId());
            jo.put("token", ShuiDi.getManager().getAccountManager().getToken());
        } catch (JSONException e) {
        }
        // Signing runs after every field is put. Any field added after this line would not be
        // covered by the signature.
        RequestSigner.sign(jo);
        final String reqUrl = ApiUrl.build("delete_child.php");
        new JsonPostRequest(reqUrl, jo, new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
                showError(e.getMessage());
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                hideLoading();
                // A non-empty sd_errmsg means the server refused the request. The screen then
                // stays open and shows the message.
                if (!response.optString("sd_errmsg").equals("")) {
                    showToast(response.optString("sd_errmsg"));
                } else {
                    // The family data is replaced only when the response carries family_info.
                    // Otherwise the cached family list is kept as it is.
                    if (!response.optString("family_info").equals("")) {
                        ShuiDi.getManager().getFamilyManager().clear();
                        ShuiDi.getManager().getFamilyManager().parse(response);
                    }
                    // The album is flagged for reload before this screen closes, so it will
                    // refresh and drop the deleted child.
                    GrowingAlbumFragment.setNeedReload(true);
                    finish();
                }
            }
        }).execute();
    }
    private PopupWindow popupWindow;
    /**
     * toBabyDetail and toGrowthCurve are wired to this method, but no case here handles them, so
     * taps on them do nothing.
     */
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
                MediaCollectionActivity.launch(BabyCenterActivity.this, baby.getId());
                break;
            case R.id.toPhotoGroup://照片分组
                AllPictureGroupActivity.start(BabyCenterActivity.this, baby.getId());
                break;
        }
    }
}
