/*
 * HTTP callbacks for saving a record. onStart shows the activity's progress indicator and onFinish
 * hides it. onSuccess posts a REQUEST_REFRESH_TIMELINE event on the default EventBus and finishes
 * the activity. onFail shows the failure message as a toast and leaves the screen open.
 */
package cn.bridaren.shuidi.ui.album;

import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 提交一条成长记录 (日记、声音) 的回调：提交中显示进度，成功后通知成长相册刷新并关闭页面，失败时提示服务器的消息
 */
class NoteSavedListener implements OnHttpListener {

	private final BaseActivity activity;

	NoteSavedListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart(String s, JSONObject jsonObject) {
		activity.showProgress();
	}

	@Override
	public void onSuccess(String s, String s1) {
		EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_TIMELINE));
		activity.finish();
	}

	@Override
	public void onFail(int i, String s) {
		// s carries the message shown; the integer i is not used here.
		ToastUtils.showToast(activity, s);
	}

	@Override
	public void onFinish() {
		activity.hideProgress();
	}
}
