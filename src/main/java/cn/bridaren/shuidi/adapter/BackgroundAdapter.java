/*
 * Builds a grid of plain TextViews, one per skin. Each cell takes its background from a drawable
 * resource, a colour resource or a light-gray default, and is marked selected when its id matches
 * the current child's stored background. Tapping a cell posts the skin id for the current child to
 * the server. On success the cached family info is updated for that child, a refresh event is
 * posted and the hosting activity finishes; on failure the server message is shown as a toast and
 * the screen stays open.
 */
package cn.bridaren.shuidi.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.SkinBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.utils.PixelUtil;
import cn.bridaren.shuidi.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 可选背景的网格：点一项即把它设为当前孩子的背景 (set_family_member_info.php 的 bgimg)，
 * 成功后存入家庭信息并通知时间轴刷新背景 (2002)
 */
public class BackgroundAdapter extends BaseAdapter {

    private final List<SkinBo> list;
    private final Activity activity;

    public BackgroundAdapter(List<SkinBo> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, although getItem and getView still index into it directly.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; only a new cell gets centred text and the fixed
        // 100dp row height.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(activity);
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PixelUtil.dp2px(activity, 100)));
        }
        final SkinBo skin = list.get(position);
        view.setText(skin.getName());
        // A drawable resource takes precedence over a colour resource, and when both are 0 the
        // gray default is used.
        if (skin.getResId() != 0) {
            view.setBackgroundResource(skin.getResId());
        } else if (skin.getColorId() != 0) {
            view.setBackgroundColor(activity.getResources().getColor(skin.getColorId()));
        } else {
            view.setBackgroundColor(activity.getResources().getColor(R.color.app_layout_bg_lightgray));
        }
        // The child is looked up on every bind and used without a null check, so the grid expects
        // the current child to be present in the cached family info.
        MBo child = FamilyInfoManager.getChildById(activity);
        view.setSelected(child.getBgimg() == skin.getId());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBackground(skin);
            }
        });
        return view;
    }

    private void selectBackground(final SkinBo skin) {
        // The child id is read once and captured, so the success callback updates the same child
        // the request was sent for.
        final long childId = BaseApplication.getInstances().getCurrentChildId();
        JSONObject param = new JSONObject();
        // If a put fails, the stack trace is printed and the request is still sent with whichever
        // fields were already set.
        try {
            param.put("mid", childId);
            param.put("bgimg", skin.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("set_family_member_info.php", param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject param) {
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.showToast(activity, msg);
            }

            @Override
            public void onSuccess(String msg, String data) {
                // Every member whose id matches is updated, then the whole family info is written
                // back; with no cached info only the event and finish happen.
                FamilyInfoBo familyInfoBo = FamilyInfoManager.getFamilyInfo(activity);
                if (familyInfoBo != null && familyInfoBo.getM() != null) {
                    for (MBo m : familyInfoBo.getM()) {
                        if (m.getI() == childId) {
                            m.setBgimg(skin.getId());
                        }
                    }
                    FamilyInfoManager.setFamilyInfo(activity, familyInfoBo);
                }
                // Posted whether or not the cache was updated.
                EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_BG));
                activity.finish();
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
