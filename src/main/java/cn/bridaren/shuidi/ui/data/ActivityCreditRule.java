/*
 * Builds the credit rules screen from CreditRuleManager: each gain rule and each consume rule
 * becomes a JumpBn row in its own layout. A consume rule whose title contains the 150M upload text
 * gets a special background and purchaseClickListener. On click, the listener checks the online
 * video size limit, asks for confirmation, and requests a credit consumption. It then reloads
 * config and credit on success, or shows a dialog with the current balance on failure. onCreate
 * runs the steps in order, because populateRules needs the manager from initData and the layouts
 * from findViews.
 */
package cn.bridaren.shuidi.ui.data;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.credit.CreditManager;
import cn.bridaren.shuidi.background.data.credit.creditrule.CreditRuleManager;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.JumpBn;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDAlertDlg;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 积分说明界面
 */
public class ActivityCreditRule extends ActivityClearDrawables implements
		View.OnClickListener {
	private CreditRuleManager creditRuleManager;

	private NavigationBar navBar;

	private LinearLayout addIntegralLayout;

	private LinearLayout consumeIntegralLayout;

	public static void open(Activity parent) {
		Intent i = new Intent(parent, ActivityCreditRule.class);
		parent.startActivity(i);
		// backToCaller is static and so shared by all instances; open always resets it to false,
		// so the navbar button then calls finish().
		backToCaller = false;
	}

	private static boolean backToCaller;

	private void applyRuleStyle(String ruleKey, JumpBn jbn) {
		// Matching is by substring of the rule title, so any consume rule whose title contains
		// this text gets the purchase handler and styling; others stay plain, non-clickable rows.
		if (ruleKey.contains("视频上传提升至150M")) {
			// 设置特殊背景
			jbn.getRightText().setBackgroundResource(
					R.drawable.video_up_150m_bg);
			jbn.setOnClickListener(purchaseClickListener);
			jbn.setRightTextColor(Color.parseColor("#ffffff"));
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) jbn.getRightText()
					.getLayoutParams();
			// Clearing the margins lets the special background sit flush in the row.
			lp.setMargins(0, 0, 0, 0);
		}
	}

	private void initData() {
		creditRuleManager = ShuiDi.instance().getCreditRuleManager();
	}

	private void findViews() {
		navBar = (NavigationBar) findViewById(R.id.navBar);
		addIntegralLayout = (LinearLayout) findViewById(R.id.addIntegralLL);
		consumeIntegralLayout = (LinearLayout) findViewById(R.id.consumeIntegralLL);
	}

	private void setListeners() {
		navBar.getLeftBn().setOnClickListener(this);
	}

	private void populateRules() {
		for (Map.Entry<String, Integer> e : creditRuleManager.getGainRules()
				.entrySet()) {
			// 增加积分部分
			JumpBn jbn = new JumpBn(this);
			jbn.setTitle(e.getKey());
			// Gain values get a plus sign, e.g. 5 shows as "+5"; consume values at 346 show bare,
			// e.g. 20 shows as "20".
			jbn.setRightText("+" + e.getValue());
			jbn.setLeftTextColor(Color.parseColor("#222222"));
			jbn.setRightTextColor(Color.parseColor("#b2b2b2"));
			jbn.setRightArrowInvisible();
			addIntegralLayout.addView(jbn);
		}

		for (Map.Entry<String, Integer> e : creditRuleManager.getConsumeRules()
				.entrySet()) {
			// 消耗积分部分
			JumpBn jbn = new JumpBn(this);
			jbn.setTitle(e.getKey());
			jbn.setRightText(e.getValue() + "");
			jbn.setLeftTextColor(Color.parseColor("#222222"));
			jbn.setRightArrowInvisible();
			consumeIntegralLayout.addView(jbn);
			// Styling runs after the row's own colors are set, so its white right text overrides
			// the defaults.
			applyRuleStyle(e.getKey(), jbn);
		}
	}

	@Override
	public void onBackPressed() {
		if (backToCaller) {
			super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnNavbarLeft:
			// Since open sets backToCaller to false, a screen opened through open closes with
			// finish() here.
			if (backToCaller) {
				super.onBackPressed();
			} else {
				finish();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_rule);

		initData();
		findViews();
		setListeners();
		populateRules();
	}

	/**
	 * As a field initializer, this listener exists from construction, before onCreate calls
	 * populateRules and applyRuleStyle attaches it.
	 */
	View.OnClickListener purchaseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A video size limit above 50M counts as already owning the 150M upload right, and
			// no purchase dialog is shown.
			if (ShuiDi.controller().getIOnlineConfig().maxVideoSizeMB() > 50) {
				ShuiDi.instance().showToast("您已拥有该权限，无需重复购买~", 0);
			}
			else {
				// Records an analytics event before the purchase dialog is shown.
				MobclickAgent.onEvent(ShuiDi.instance(), "087");
				SDAlertDlg.showDlg("提示", "本地单个视频文件上传由50M提升到150M", ActivityCreditRule.this, new SDAlertDlg.SDAlertDlgClickListener() {
					@Override
					public void onAlertDlgClicked(boolean confirmed) {
						if (confirmed){
							// The consume request is asynchronous; its result arrives in
							// onRequestFinished.
							ShuiDi.instance().getCreditManager().requestConsumeEvent(
									CreditManager.KConsumeCreditType.kVideoUploadUpLimit150M, 0, new CreditManager.onConsumeCreditRequestListener() {
										@Override
										public void onRequestFinished(boolean success) {
											// The balance is read before the branch, so the
											// failure message is formatted with the current credit
											// value.
											long credit = ShuiDi.instance().getCreditManager().getCreditValue();
											if (success) {
												ShuiDi.instance().showToast("单个视频上传提升至150M", Toast.LENGTH_LONG);
												// On success the online config, which carries the
												// video size limit, and the credit are reloaded; the
												// rule screen itself is not rebuilt.
												ShuiDi.instance().getOnlineConfig().update();
												ShuiDi.instance().getCreditManager().update();
											}
											else {
												SDAlertDlg.showDlg("提示", getString(R.string.no_enough_credit_for_150m, credit), ActivityCreditRule.this, new SDAlertDlg.SDAlertDlgClickListener() {
													@Override
													public void onAlertDlgClicked(boolean confirmed) {
														// Confirming this dialog only logs an analytics
														// event; the dialog and screen handle nothing else
														// here.
														if (confirmed) {
															MobclickAgent.onEvent(ShuiDi.instance(), "088");
														}
													}
												}, true).setPositiveBnText("如何获取积分");
											}
										}
									});
						}
					}
				}, true).setPositiveBnText("购买");
			}
		}
	};
}
