/*
 * Lets the user pick a card background (skin) for a child and saves it to the server. open()
 * passes the entry mode through a static field and starts the activity for a result, and onCreate
 * takes that mode over. onCreate resolves the child, sets up the title (in settings mode, a popup
 * menu for switching children) and posts a request for the skin list. onTaskFinish fills
 * SelectBgView and marks the child's current background. Back, the left button, and in settings
 * mode a title tap all compare the selected id with the child's bgId, and if they differ, call
 * MyChildInfo.modifyBg first.
 */
package cn.bridaren.shuidi.ui.main.timeLime.select_background;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.child.ChildManager;
import cn.bridaren.shuidi.background.relationship.child.MyChildInfo;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.PopupMenu;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySelectBg extends ActivityClearDrawables implements View.OnClickListener, MyChildInfo.ModifyBgListener, HttpTask.Listener {
	public enum SelectBgType{
		kFromTimeline,kFromSetting
	};
	/**
	 * Static so open() can hand the mode to the new instance without an Intent extra; onCreate
	 * reads it and sets it back to null.
	 */
	private static SelectBgType destType;
	private SelectBgType type;
	private ChildManager childManager;
	public ChildInfo currentChild;
	
	private NavigationBar navigationBar;
	private PopupMenu menu;
	private View popMenuFlag;
	
	private SelectBgView selectBgView;

	public static void open(Activity from, int requestCode, SelectBgType type) {
		destType = type;
		Intent it = new Intent(from, ActivitySelectBg.class);
		from.startActivityForResult(it, requestCode);
	}

	@Override
	public void onModifyBgFinished(boolean res, String tips) {
		SDProgressHUD.dismiss(this);
		if (type == SelectBgType.kFromTimeline) {
			if (res) {
				currentChild.setBgId(selectBgView.getSelectId());
			} else {
				Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
			}
		} else {
			if (res) {
				currentChild.setBgId(selectBgView.getSelectId());
				ShuiDi.instance().getChildManagerImp().notifyCardBgUpdate(currentChild);
			} else {
				Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
			}	
		}
		
		this.setResult(RESULT_OK);
		finish();
	}

	/**
	 * 从服务端拉取背景信息
	 */
	private void pullBgData() {
		// The progress HUD shown here is dismissed in onTaskFinish.
		SDProgressHUD.showProgressHUB(this);
		JSONObject keyValue = new JSONObject();
		ServerConfig.fillHeaderInfo(keyValue);
		String rawUrl = ServerConfig.urlWithSuffix("get_skin_tpl_list.php");
		HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
		// Passing this as the listener routes the response to onTaskFinish.
		HttpTask task = new PostTask(rawUrl, httpEngine, false, keyValue,
				this);
		task.execute();
	}

	@Override
	public void onTaskFinish(HttpTask task) {
		SDProgressHUD.dismiss(this);
		HttpEngine.Result result = task.m_result;
		if (result._succ) {
			StringBuffer sbff = new StringBuffer();
			
			JSONArray arr = result._obj.optJSONArray("skin");
			// Eight fixed slots, each skin stored at index id - 1 rather than at its position in
			// the response, e.g. id 1 goes to skins[0]. An entry that throws JSONException leaves
			// its slot null.
			Skin[] skins = new Skin[8];
			for(int i = 0;i < 8;i++){
				// 如果不为空，先删除再拼接
				if(sbff.length() != 0){
					sbff.delete(0, sbff.length()-1);
				}
				sbff.append(i +1);
				JSONObject json;
				try {
					json = arr.getJSONObject(i);
					int id = json.optInt("id");
					int credit = json.optInt("credit");
					
					Skin skin = new Skin();
					skin.id = id;
					skin.credit = credit;
					skins[id-1] = skin;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// The skins are set before the refresh, and the current child's background is selected
			// afterwards, once the skin views exist.
			selectBgView.setSkins(skins);
			selectBgView.refreshViewData();
			updateBgSelect();
		} else {
			Toast.makeText(this, "背景获取失败", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading and clearing the static means each open() call configures one activity instance.
		type = destType;
		destType = null;
		setContentView(R.layout.activity_select_bg);
		// initData must come first, because initTitle needs currentChild and setListeners needs
		// the navigation bar.
		initData();
		getViews();
		setListeners();
		if (type == SelectBgType.kFromSetting) {
			initTitle();
			// Only the settings mode listens for title taps, so only there can the child menu
			// open.
			navigationBar.vgTitle.setOnClickListener(this);
		} else if (type == SelectBgType.kFromTimeline) {
			navigationBar.setTitle("背景选择");
		}
		pullBgData();
	}

	private void getViews() {
		navigationBar = (NavigationBar)findViewById(R.id.navBar);
		selectBgView = (SelectBgView)findViewById(R.id.selectBgView);
		selectBgView.setActivity(this);
	}
	
	private void setListeners() {
		navigationBar.getLeftBn().setOnClickListener(this);
	}
	
	private void updateBgSelect() {
		selectBgView.setSelectId(currentChild.getBgId());
	}
	
	private void initData() {
		childManager = ShuiDi.controller().getChildManager();
		currentChild = childManager.getSelectedChild();
		// If the selected child is not one of the user's own (including null, since instanceof is
		// false for null), the first own child is used.
		if (!(currentChild instanceof MyChildInfo))
			currentChild = childManager.myChildAt(0);
	}
	private void updateTitle() {
		navigationBar.setTitle(currentChild.name());
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through selectFinish, so a changed selection is saved before the activity
		// closes.
		selectFinish();
	}

	/**
	 * 初始化孩子选择弹出框
	 */
	private void initChildMenu(){	
		// A triangle marker is appended to the title; it shows only when the user has more than
		// one own child, and the menu listeners flip it while the menu is open.
		popMenuFlag= new View(this);
		popMenuFlag.setBackgroundResource(R.drawable.triangle_blue);
		
		int width = getResources().getDimensionPixelSize(R.dimen.main_navbar_title_icon_width);
		int height = getResources().getDimensionPixelSize(R.dimen.main_navbar_title_icon_height);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.main_navbar_title_icon_margin_left);
		navigationBar.vgTitle.addView(popMenuFlag, lp);
		
		if (childManager.myChildCount() > 1) {
			popMenuFlag.setVisibility(View.VISIBLE);
		} else {
			popMenuFlag.setVisibility(View.GONE);
		}
	}
	
	private void initTitle(){
		if (currentChild == null) {
			navigationBar.setTitle("背景选择");
		} else{
			navigationBar.setTitle(currentChild.name());
			menu = PopupMenu.createMenu(this);
			menu.setOnPopupMenuClickeListener(new PopupMenu.OnPopupMenuClickeListener(){
				@Override
				public void onPopupMenuClicked(Object tag) {
					ChildInfo ci = (ChildInfo) tag;
					// Switching children replaces the selection with the new child's saved bgId;
					// onClickTitle has already saved any change before the menu could open.
					if (ci != currentChild) {
						currentChild = ci;
						updateTitle();
						updateBgSelect();
					}
				}
			});
			menu.setOnPopupMenuShowListener(new PopupMenu.OnPopupMenuShowListener(){
				@Override
				public void onPopupMenuShow() {
					popMenuFlag.setBackgroundResource(R.drawable.triangle_blue_reverse);
				}
				@Override
				public void onPopupMenuHide() {
					popMenuFlag.setBackgroundResource(R.drawable.triangle_blue);
				}
			});
			addMenuViews();
			initChildMenu();
		}
	}
	private void onNavTitleClicked() {
		if (currentChild != null) {
			int w = menu.getMenuWidth();
			// Centres the menu under the bar, e.g. a bar 1080 px wide and a menu 400 px wide give
			// x = 340; y is the bar's bottom edge.
			int x = (navigationBar.getMeasuredWidth() - w) / 2;
			menu.setShowPosition(x, navigationBar.getTop() + navigationBar.getMeasuredHeight());
			// The items are rebuilt on each tap so the menu matches the current child lists, and
			// it is shown only when menu.size() exceeds one.
			menu.removeAllItem();
			addMenuViews();
			if (menu.size() > 1) {
				menu.show();
			}
		}
	}
	/**
	 * Own children are always listed, while editable and non-editable children are added only when
	 * isMyChildOrMyGrandChild() holds; a divider follows every child looked at, including ones
	 * that were skipped.
	 */
	private void addMenuViews() {
		int size = childManager.myChildCount();
		for (int i = 0; i != size; ++i) {
			ChildInfo ci = childManager.myChildAt(i);
			menu.addItem(ci, ci.name(), 0, PopupMenu.ItemType.kCommon);
			menu.addDivider();
		}
		size = childManager.editableChildCount();
		for (int i = 0; i != size; ++i) {
			ChildInfo ci = childManager.editableChildAt(i);
			if(ci.isMyChildOrMyGrandChild())
				menu.addItem(ci, ci.name(), 0, PopupMenu.ItemType.kCommon);
			menu.addDivider();
		}
		size = childManager.noeditableChildCount();
		for (int i = 0; i != size; ++i) {
			ChildInfo ci = childManager.noeditableChildAt(i);
			if(ci.isMyChildOrMyGrandChild())
				menu.addItem(ci, ci.name(), 0, PopupMenu.ItemType.kCommon);
			menu.addDivider();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.bnNavbarLeft:
			selectFinish();
			break;
		case R.id.vgNavbar_Title:
			onClickTitle();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 点击导航
	 */
	private void onClickTitle(){
		// 判断背景是已经修改过，如果没有则先修改
		if(currentChild.getBgId() == selectBgView.getSelectId()){
			onNavTitleClicked();
		}else if (!(currentChild instanceof MyChildInfo)) {
			// Only the user's own children can be sent modifyBg, as in initData.
			Toast.makeText(this, "修改背景失败！", Toast.LENGTH_SHORT).show();
		}else {
			SDProgressHUD.showProgressHUB(this);
			((MyChildInfo)currentChild).modifyBg(selectBgView.getSelectId(), new MyChildInfo.ModifyBgListener() {

				@Override
				public void onModifyBgFinished(boolean res, String tips) {
					SDProgressHUD.dismiss(ActivitySelectBg.this);
					if(res){
						currentChild.setBgId(selectBgView.getSelectId());
						ShuiDi.instance().getChildManagerImp().notifyCardBgUpdate(currentChild);
						onNavTitleClicked();
					}else{
						Toast.makeText(ActivitySelectBg.this, "修改背景失败！", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * 选择完成
	 */
	private void selectFinish(){
		// Finishes at once if nothing changed; otherwise it saves first, and onModifyBgFinished
		// closes the activity. A child not of the user's own cannot be saved and is reported as a
		// failure.
		if (currentChild.getBgId() == selectBgView.getSelectId()) {
			setResult(RESULT_OK);
			finish();
		} else if (!(currentChild instanceof MyChildInfo)) {
			onModifyBgFinished(false, "修改背景失败！");
		} else {
			SDProgressHUD.showProgressHUB(this);
			((MyChildInfo) currentChild).modifyBg(selectBgView.getSelectId(),
					this);
		}
	}
}
