/*
 * Represents a child of the user's own family, always created as editable, and sends edits of its
 * nickname, birthday, sex and card background to the server. Each modify call builds a one-shot
 * helper that posts the child id under "mid", plus one changed field, to the same member-info
 * endpoint. When a post succeeds, the response goes to the family manager's updateInfo; for name,
 * birthday and sex the local field is then set to the new value. The optional listener hears the
 * outcome either way.
 */
package cn.bridaren.shuidi.background.relationship.child;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.TimeUtil;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyChildInfo extends ChildInfo {
    public MyChildInfo(long childId, long familyId, String name, long birthTime, boolean isBoy, long avatarId, int bgId) {
        super(childId, familyId, name, birthTime, isBoy, true, avatarId, bgId);
    }

    /**
     * Sets the fields locally only, with no request and no listener call; the child id and family
     * id stay unchanged.
     */
    public void update(String name, long birthTime, boolean isBoy, long avatarId, int bgId) {
        this.childName = name;
        this.birthTime = birthTime;
        this.isBoy = isBoy;
        this.avatarId = avatarId;
        this.bgId = bgId;
    }

    public interface ModifyNicknameListener {
        void onModifyNichnameFinished(boolean succ, String errMsg);
    }

    public interface ModifyBirthDayListener {
        void onModifyBirthDayFinished(boolean succ, String errMsg);
    }

    public interface ModifyBoyGirlListener {
        void onModifyBoyGirlFinished(boolean succ, String errMsg);
    }

    public interface ModifyBgListener {
        void onModifyBgFinished(boolean succ, String errMsg);
    }

    /**
     * Local state changes only after the server accepts the change, so code that reads childName
     * before the listener fires still sees the old name.
     */
    public void modifyNickname(String newName, ModifyNicknameListener l) {
        new ModifyNicknameImpl(newName, l).execute();
    }

    /**
     * The Calendar is read once, when the helper is built, so later changes to it do not affect
     * the request.
     */
    public void modifyBirthDay(Calendar birthday, ModifyBirthDayListener l) {
        new ModifyBirthDayImpl(birthday, l).execute();
    }

    public void setIsBoy(boolean isBoy, ModifyBoyGirlListener l) {
        new ModifyChildSexImpl(isBoy, l).execute();
    }

    public void modifyBg(int index, ModifyBgListener l) {
        new ModifyBgImpl(index, l).execute();
    }

    /**
     * Holds the requested name until the response arrives so the success handler can copy it onto
     * the child.
     */
    private class ModifyNicknameImpl {
        private String newName;
        private ModifyNicknameListener listener;

        public ModifyNicknameImpl(String newName, ModifyNicknameListener listener) {
            this.newName = newName;
            this.listener = listener;
        }

        public void execute() {
            JSONObject object = new JSONObject();
            try {
                object.put("mid", MyChildInfo.this.childId);
                object.put("n", newName);
            } catch (JSONException e) {
            }

            ServerConfig.fillHeaderInfo(object);
            String url = ServerConfig.urlWithSuffix("set_family_member_info.php");
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            new PostTask(url, httpEngine, false, object, new HttpTask.Listener() {
                @Override
                public void onTaskFinish(HttpTask task) {
                    // The name changes only on success; on failure the object keeps its old name.
                    if (task.m_result._succ) {
                        ShuiDi.instance().getFamilyManagerImpl().updateInfo(task.m_result._obj);
                        MyChildInfo.this.childName = ModifyNicknameImpl.this.newName;
                    }

                    // The listener is optional and, when set, receives the success flag and the
                    // error message whatever the outcome.
                    if (listener != null) {
                        listener.onModifyNichnameFinished(task.m_result._succ, task.m_result.errMsg());
                    }
                }
            }).execute();
        }
    }

    private class ModifyBirthDayImpl {
        private long birthTime;
        private ModifyBirthDayListener listener;

        public ModifyBirthDayImpl(Calendar birthday, ModifyBirthDayListener listener) {
            // Stored in milliseconds, as TimeUtil.dayBeginningOf returns it for the Calendar's
            // instant.
            this.birthTime = TimeUtil.dayBeginningOf(birthday.getTimeInMillis());
            this.listener = listener;
        }

        public void execute() {
            JSONObject object = new JSONObject();
            try {
                object.put("mid", MyChildInfo.this.childId);
                // Sent in seconds, matching the factor of 1000 that ChildManagerImp applies when
                // it reads "b": 1500000000000 ms is sent as 1500000000.
                object.put("b", birthTime / 1000);
            } catch (JSONException e) {
            }

            ServerConfig.fillHeaderInfo(object);
            String url = ServerConfig.urlWithSuffix("set_family_member_info.php");
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            new PostTask(url, httpEngine, false, object, new HttpTask.Listener() {
                @Override
                public void onTaskFinish(HttpTask task) {
                    if (task.m_result._succ) {
                        ShuiDi.instance().getFamilyManagerImpl().updateInfo(task.m_result._obj);
                        MyChildInfo.this.birthTime = ModifyBirthDayImpl.this.birthTime;
                    }
                    if (listener != null) {
                        listener.onModifyBirthDayFinished(task.m_result._succ, task.m_result.errMsg());
                    }
                }
            }).execute();
        }
    }

    private class ModifyChildSexImpl {
        private boolean isBoy;
        private ModifyBoyGirlListener listener;

        public ModifyChildSexImpl(boolean isBoy, ModifyBoyGirlListener listener) {
            this.isBoy = isBoy;
            this.listener = listener;
        }

        public void execute() {
            JSONObject object = new JSONObject();
            try {
                object.put("mid", MyChildInfo.this.childId);
                // Encodes boy as 0 and girl as 1, the reverse of the s == 0 test used when
                // parsing.
                object.put("s", isBoy ? 0 : 1);
            } catch (JSONException e) {
            }

            ServerConfig.fillHeaderInfo(object);
            String url = ServerConfig.urlWithSuffix("set_family_member_info.php");
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            new PostTask(url, httpEngine, false, object, new HttpTask.Listener() {
                @Override
                public void onTaskFinish(HttpTask task) {
                    if (task.m_result._succ) {
                        ShuiDi.instance().getFamilyManagerImpl().updateInfo(task.m_result._obj);
                        MyChildInfo.this.isBoy = ModifyChildSexImpl.this.isBoy;
                    }
                    if (listener != null) {
                        listener.onModifyBoyGirlFinished(task.m_result._succ, task.m_result.errMsg());
                    }
                }
            }).execute();
        }
    }

    private class ModifyBgImpl {
        private ModifyBgListener listener;
        private int index;

        public ModifyBgImpl(int index, ModifyBgListener listener) {
            this.listener = listener;
            this.index = index;
        }

        public void execute() {
            JSONObject object = new JSONObject();
            try {
                object.put("mid", MyChildInfo.this.childId);
                // Sends the index as "bgimg", the same key ChildManagerImp reads into bgId.
                object.put("bgimg", index);
            } catch (JSONException e) {
            }

            ServerConfig.fillHeaderInfo(object);
            String url = ServerConfig.urlWithSuffix("set_family_member_info.php");
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            new PostTask(url, httpEngine, false, object, new HttpTask.Listener() {
                @Override
                public void onTaskFinish(HttpTask task) {
                    // On success only the family manager receives the response; this helper
                    // assigns no field of the child itself.
                    if (task.m_result._succ) {
                        ShuiDi.instance().getFamilyManagerImpl().updateInfo(task.m_result._obj);
                    }
                    if (listener != null) {
                        listener.onModifyBgFinished(task.m_result._succ, task.m_result.errMsg());
                    }
                }
            }).execute();
        }
    }
}
