/*
 * Screen shown when the account has no phone bound: it explains why binding helps, then opens the
 * phone-number input screen under request code 28. When that screen returns RESULT_OK, this one
 * passes RESULT_OK to its own caller and closes; any other result leaves the user here. The back
 * arrow finishes without setting a result.
 */
package cn.bridaren.shuidi.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

public class ActivityNeedBindPhone extends ActivityClearDrawables implements View.OnClickListener
{
	/**
	 * Request code handed to ActivityBindPhoneInputNum.open so that onActivityResult can pick out
	 * the bind flow's answer.
	 */
	private static final int kReqBindPhone=28;
	public ActivityNeedBindPhone(){}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_need_bindphone);
	
		// Views must be looked up first, because setListeners dereferences navigationBar.
		getViews();
		setListeners();
		initViews();	
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	/********************************************************************
	 * 							UI 
	 ********************************************************************/
	private NavigationBar navigationBar;
	private void getViews()
	{
		navigationBar=(NavigationBar)this.findViewById(R.id.navBar);	
	}
	private void setListeners()
	{
		navigationBar.getLeftBn().setOnClickListener(this);
		this.findViewById(R.id.bnToBindPhone).setOnClickListener(this);
	}
	private void initViews()
	{
		TextView tv=(TextView)this.findViewById(R.id.textNeedBindPhoneNotify);
		tv.setText("绑定手机号可以保护你的账号；\n可以用手机号+密码登录水滴；\n也可以用于找回你的密码。");
	}

	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.bnToBindPhone:
			// The null fills the slot that the change-phone flow uses for an extra notice; the
			// area-code text comes from the qu_hao string resource.
			ActivityBindPhoneInputNum.open(this, kReqBindPhone, "绑定手机", null,
					this.getResources().getString(R.string.qu_hao), "请输入你的手机号码", true);
			break;

		case R.id.bnNavbarLeft:
			this.finish();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) 
	{
		// Only this request's result is handled here; every other code goes to the superclass.
		if(kReqBindPhone==requestCode)
		{
			if(RESULT_OK==resultCode)
			{//绑定手机成功
				this.setResult(RESULT_OK);
				this.finish();
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
