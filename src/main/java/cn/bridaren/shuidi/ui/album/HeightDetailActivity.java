/*
 * Growth record detail screen for height, with type() as the switch that a subclass can override
 * to 1 for weight. initViews reads the note from the injected bundle and builds the comment list;
 * initDatas fills in the date, age and converted value, then asks ResourcesImp for likes and
 * comments using endpoint names built by kind(). Each Resources callback returns here: a
 * successful like or comment reloads the matching data, and a successful delete removes the note
 * from the local store, posts a refresh event and closes the screen. Notes from the feed hide the
 * edit button, so only liking and commenting remain.
 */
package cn.bridaren.shuidi.ui.album;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.db.NoteDaoImp;
import cn.bridaren.shuidi.entity.CommentBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.utils.BabyTimeUtils;
import cn.bridaren.shuidi.utils.SPUtils;
import cn.bridaren.shuidi.utils.TimeUtil;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 身高记录详情：显示一条身高、点赞与评论，可点赞、评论、修改 (数字输入界面) 或删除。体重详情沿用本页，只换 type
 */
@Route(path = "/album/Height_detail_activity")
public class HeightDetailActivity extends BaseActivity implements Resources.OnGetFavorsFinishedListener,
		Resources.OnAddFavorsFinishedListener, Resources.OnGetCommentsFinishedListener,
		Resources.OnAddCommentFinishedListener, Resources.OnDelNoteFinishedListener {

	/**
	 * true: 记录来自新鲜事 (不在本地总册)，可点赞评论，不能修改或删除
	 */
	@Autowired(name = "boolean1")
	boolean fromFeed = false;

	@Autowired(name = "object")
	Bundle bundle;

	/**
	 * Read in initViews; initDatas finishes the screen when it is null, and the like, comment,
	 * edit and delete paths all rely on it being set.
	 */
	private NoteBo noteBo;
	private ResourcesImp resources;
	private BaseQuickAdapter<CommentBo> commentAdapter;

	@BindView(R.id.headview_nomal_back)
	ImageView back;
	@BindView(R.id.headview_nomal_title)
	TextView title;
	@BindView(R.id.headview_nomal_edit)
	TextView edit;
	@BindView(R.id.calendar)
	TextView calendar;
	@BindView(R.id.age)
	TextView age;
	@BindView(R.id.value)
	TextView value;
	@BindView(R.id.type)
	TextView unit;
	@BindView(R.id.praise)
	TextView praise;
	@BindView(R.id.recyclerview)
	RecyclerView recyclerView;
	@BindView(R.id.et_comment)
	EditText commentInput;

	/**
	 * 0 身高，1 体重 (同 /album/add_wh_activity 的 int1)
	 */
	protected int type() {
		return 0;
	}

	/**
	 * 接口名里的类型：favor_height.php、query_weight_comments.php ...
	 */
	private String kind() {
		// For example, type() returning 1 turns favor_height.php into favor_weight.php, so every
		// endpoint below switches together.
		return type() == 0 ? "height" : "weight";
	}

	@Override
	public int getContentView() {
		return R.layout.activity_height_detail;
	}

	@Override
	protected void initViews() {
		noteBo = bundle == null ? null : (NoteBo) bundle.getSerializable("object");
		edit.setText("编辑");
		// Feed notes hide the edit button, which is the only way into the modify/delete menu.
		edit.setVisibility(fromFeed ? View.GONE : View.VISIBLE);
		resources = new ResourcesImp(this);
		commentAdapter = new BaseQuickAdapter<CommentBo>(R.layout.layout_comment_item, null) {
			@Override
			protected void convert(BaseViewHolder helper, CommentBo item) {
				helper.setText(R.id.commentCreator, item.getN() + "：");
				helper.setText(R.id.commentText, item.getC());
				// ct is in seconds and is scaled to milliseconds before formatting, for example 60
				// becomes 60000.
				helper.setText(R.id.commentTime, TimeUtil.formatDate(item.getCt() * 1000L, "yyyy-MM-dd HH:mm"));
			}
		};
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(commentAdapter);
	}

	@Override
	protected void initDatas() {
		// initViews tolerates a null note; this check stops the screen before any field of the
		// note is read or any request is sent.
		if (noteBo == null) {
			finish();
			return;
		}
		// The child is looked up by the note's mid; its name titles the page and its birthday
		// feeds the age text.
		MBo child = FamilyInfoManager.getChildById(this, noteBo.getMid());
		title.setText(child.getN());
		// The date view formats getAge() as seconds, while the age text measures create_time
		// against the child's birthday.
		calendar.setText(TimeUtil.formatDate(noteBo.getAge() * 1000L, "yyyy.MM.dd"));
		age.setText(BabyTimeUtils.getTime(noteBo.getCreate_time(), child.getB()));
		if (type() == 0) {
			// 身高以厘米保存，米为单位时最多两位小数
			boolean cm = SPUtils.isCmHeightUnit(this);
			value.setText(cm ? String.valueOf(noteBo.getHeight()) : new DecimalFormat("#.##").format(noteBo.getHeight() / 100));
			unit.setText(cm ? R.string.height_cm : R.string.height_m);
		} else {
			// 体重以千克保存，斤为单位时加倍
			boolean kg = SPUtils.isKgWeightUnit(this);
			// In the doubled case 4 kg is shown as 8.0, since the product is a float.
			value.setText(String.valueOf(kg ? noteBo.getWeight() : noteBo.getWeight() * 2f));
			unit.setText(kg ? R.string.weight_kg : R.string.weight_jin);
		}
		// Likes and comments load independently, and each reply updates only its own view through
		// the callbacks below.
		resources.getFavors("get_favor_" + kind() + "_details.php", noteBo.getId(), this);
		resources.getComments("query_" + kind() + "_comments.php", noteBo.getId(), this);
	}

	@OnClick({R.id.headview_nomal_back, R.id.headview_nomal_edit, R.id.praise, R.id.send})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.headview_nomal_back:
				finish();
				break;
			case R.id.headview_nomal_edit:
				showEditMenu();
				break;
			case R.id.praise:
				resources.addFavors("favor_" + kind() + ".php", noteBo.getId(), this);
				break;
			case R.id.send:
				String text = commentInput.getText().toString().trim();
				// Empty or whitespace-only input sends nothing; the box is cleared only after the
				// server accepts the comment.
				if (text.length() > 0) {
					resources.addComment("comment_" + kind() + ".php", noteBo.getId(), noteBo.getId(), text, null, this);
				}
				break;
			default:
				break;
		}
	}

	private void showEditMenu() {
		new AlertDialog.Builder(this).setItems(new String[]{"修改", "删除"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// Opens the add/edit screen in modify mode with the same type and this note,
					// then finishes this page.
					ARouterConfig.Router("/album/add_wh_activity", type(), true, noteBo);
					finish();
				} else {
					delete();
				}
			}
		}).show();
	}

	private void delete() {
		// The delete endpoint takes a list of ids; here the list holds only this note's id.
		ArrayList<Long> ids = new ArrayList<>();
		ids.add(noteBo.getId());
		resources.delNote("delete_" + kind() + ".php", ids, this);
	}

	@Override
	public void onDelnoteFinished(boolean result, String response, String message) {
		if (result) {
			// The local copy is removed only after the server confirms, so a failed delete leaves
			// both copies in place.
			NoteDaoImp.deleteData(noteBo);
			// 通知成长相册刷新
			EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_TIMELINE));
			finish();
		} else {
			ToastUtils.showToast(this, message);
		}
	}

	/**
	 * 点赞的人：{total, members}
	 */
	@Override
	public void onGetFavorsFinished(boolean result, String response, String message) {
		if (result) {
			// Only total is read from the reply, so the praise view shows a count and not the
			// members.
			praise.setText(String.valueOf(JSON.parseObject(response).getIntValue("total")));
		}
	}

	@Override
	public void onAddFavorsFinished(boolean result, String response, String message) {
		if (result) {
			// Rather than incrementing locally, the count is fetched again so it matches the
			// server.
			resources.getFavors("get_favor_" + kind() + "_details.php", noteBo.getId(), this);
		} else {
			ToastUtils.showToast(this, message);
		}
	}

	/**
	 * 评论：{total, comments: [{cid, mid, n, c, ct}]}
	 */
	@Override
	public void onGetCommentsFinished(boolean result, String response, String message) {
		if (result) {
			// comments is read as a string and parsed into CommentBo rows; setNewData replaces the
			// whole list.
			commentAdapter.setNewData(JSON.parseArray(JSON.parseObject(response).getString("comments"), CommentBo.class));
		}
	}

	@Override
	public void onAddCommentFinished(boolean result, String response, String message) {
		if (result) {
			commentInput.setText("");
			// The list is reloaded so the new comment appears as the server stores it.
			resources.getComments("query_" + kind() + "_comments.php", noteBo.getId(), this);
		} else {
			ToastUtils.showToast(this, message);
		}
	}
}
