/*
 * Adds a child on the server. execute builds a JSON body from the constructor's fields and posts
 * it to add_child.php through HttpUtils. On success it stores the family, followed-family and
 * attention-child lists parsed from the reply, then hands the new child's id to the listener. On
 * failure it passes on the server's message with id 0. Each task object carries the data for one
 * request.
 */
package cn.bridaren.shuidi.mgr.baby;

import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.entity.User;
import cn.bridaren.shuidi.mgr.member.MemberBase;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.ui.my.AttentionChildsManager;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.utils.TimeUtil;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * 添加宝宝：提交 add_child.php，成功后保存返回的家庭信息
 */
public class BabyCreateTask {

    /**
     * Receives the outcome. On success errMsg is null and babyId is the "i" value of the reply's
     * "child" object, or 0 when that object is absent or the reply is not JSON.
     */
    public interface BabyCreateListener {
        void onBabyAdded(boolean success, String errMsg, long babyId);
    }

    private MemberBase.FamilyMemberType adderType;
    private String name;
    private boolean isGirl;
    private Calendar birthday;
    private BabyCreateListener listener;

    /**
     * adderType 为 null 时不设置添加者与宝宝的关系
     */
    public BabyCreateTask(MemberBase.FamilyMemberType adderType, String name, boolean isGirl, Calendar birthday, BabyCreateListener listener) {
        this.adderType = adderType;
        this.name = name;
        this.isGirl = isGirl;
        this.birthday = birthday;
        this.listener = listener;
    }

    public void execute() {
        JSONObject param = new JSONObject();
        try {
            if (adderType != null) {
                param.put("mt", adderType.toInt());
            }
            JSONObject child = new JSONObject();
            child.put("n", name);
            // "s" is 1 for a girl and 0 otherwise.
            child.put("s", isGirl ? 1 : 0);
            // 生日取当天零点，以秒为单位
            child.put("b", TimeUtil.dayBeginningOf(birthday.getTimeInMillis()) / 1000);
            param.put("child", child);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("add_child.php", param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
            }

            @Override
            public void onSuccess(String message, String data) {
                long babyId = 0;
                // The reply is parsed twice: once by fastjson into User for the family lists, and
                // again with org.json just to read the child id.
                User user = JSON.parseObject(data, User.class);
                if (user != null) {
                    BaseApplication context = BaseApplication.getInstances();
                    FamilyInfoManager.setFamilyInfo(context, user.getFamily_info());
                    FamilyInfoManager.setFollowFamilys(context, user.getFollow_familys());
                    AttentionChildsManager.setAttentionChilds(context, user.getAttention_childs());
                }
                try {
                    JSONObject child = new JSONObject(data).optJSONObject("child");
                    if (child != null) {
                        babyId = child.optLong("i");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success is reported even when the id could not be read, in which case babyId
                // stays 0.
                listener.onBabyAdded(true, null, babyId);
            }

            @Override
            public void onFail(int code, String message) {
                listener.onBabyAdded(false, message, 0);
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
