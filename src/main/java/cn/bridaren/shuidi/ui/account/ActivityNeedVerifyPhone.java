/*
 * Prompts the user either to verify the phone number already on the account or to replace it with
 * a new one. Verifying shows a progress HUD and asks Account for a bind verification code with
 * area code 86. The callback then opens the code-entry screen under request 28. Changing the
 * number opens the input screen under request 29. A RESULT_OK from either child closes this
 * screen, and back presses are ignored while the HUD is showing.
 */
package cn.bridaren.shuidi.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityNeedVerifyPhone extends ActivityClearDrawables implements View.OnClickListener,Account.OnGotVerificationCodeListener
{
	/**
	 * Two distinct codes let onActivityResult tell which child flow finished.
	 */
	private static final int  kReqBindCurrentPhone=28,kReqBindNewPhone=29;
	public ActivityNeedVerifyPhone(){}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_need_verify_phone);
	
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
	public void onBackPressed() 
	{
		// Keeps the user here while a code request is pending; the HUD is dismissed only in
		// onGotVerifiCode.
		if(!SDProgressHUD.isShowing(this))
		{
			super.onBackPressed();
		}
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
	private TextView textNotify;
	private void getViews()
	{
		navigationBar=(NavigationBar)this.findViewById(R.id.navBar);	
		textNotify=(TextView)this.findViewById(R.id.textNotify);
	}
	private void setListeners()
	{
		navigationBar.getLeftBn().setOnClickListener(this);
		this.findViewById(R.id.bnVerifyNewPhone).setOnClickListener(this);
		this.findViewById(R.id.bnVerifyCurrenPhone).setOnClickListener(this);
	}
	private void initViews()
	{
		// The stored number is read once at creation to fill the notice and is not refreshed on
		// resume.
		Account account=ShuiDi.controller().getAccount();
		String orgPhone=account.getPhoneNumber();
		textNotify.setText("手机号（"+orgPhone+"）未验证；\n验证可以保护你的账号。");
	}

	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.bnVerifyCurrenPhone:
			getVerificationCode();
			break;
		case R.id.bnVerifyNewPhone:
			toBindNewPhone();
			break;
		case R.id.bnNavbarLeft:
			this.finish();
			break;
		}
	}
	
	public void getVerificationCode()
	{
		// The HUD stays up until onGotVerifiCode dismisses it, on success and on failure alike.
		SDProgressHUD.showProgressHUB(this);
		Account account=ShuiDi.controller().getAccount();
		account.getBindPhoneVerificationCode("86", account.getPhoneNumber(), this);
	}
	
	private void toBindNewPhone()
	{
		// Unlike the plain bind screen, this passes a notice warning that the old number stops
		// working for login after the change.
		ActivityBindPhoneInputNum.open(this, kReqBindNewPhone, "更改手机号", "更改手机号后，旧的手机号将不能登录水滴，你可以使用新的手机号登录",
				this.getResources().getString(R.string.qu_hao), "请输入新的手机号码",true);
	}
	@Override
	public void onGotVerifiCode(boolean res, String verificationCode, boolean hasBindByOther, String errorMessage) 
	{
		// Dismissed before branching so the HUD is cleared on both paths.
		SDProgressHUD.dismiss(this);
		if(res)
		{
			Account account=ShuiDi.controller().getAccount();
			// The code delivered in the callback is forwarded with the same area code 86 and
			// current number that were used for the request.
			ActivityBindPhoneInputVerificationCode.open(this, "86", account.getPhoneNumber(), verificationCode,kReqBindCurrentPhone);
		}
		else
		{
			// hasBindByOther is not consulted; a failure just shows the returned message.
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) 
	{
		if(kReqBindNewPhone==requestCode)
		{
			if(RESULT_OK==resultCode)
			{//绑定手机成功
				this.finish();
			}
		}
		else if(kReqBindCurrentPhone==requestCode)
		{
			if(RESULT_OK==resultCode)
			{
				this.finish();
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
