/*
 * Shown when a phone number is already bound to another account, with the area code and number
 * supplied through open. Logged-in users get only the appeal button. Signed-out users also keep
 * the login button and see the title and tip reworded as a registration failure. Appealing
 * requests a verification code for that number, then opens the appeal code-entry screen under
 * request 28. A RESULT_OK from that screen is passed back to this screen's caller before it
 * finishes.
 */
package cn.bridaren.shuidi.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.ui.account.prepare.ActivityLogin;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.JumpBn;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityPhoneHasBindByOther extends ActivityClearDrawables implements View.OnClickListener ,Account.OnGotVerificationCodeListener
{
	/**
	 * Intent extra keys written by open and read back in onCreate; both sides must use the same
	 * constants.
	 */
	private static final String kKeyQuHao="qu_hao";
	private static final String kKeyPhone="phone";
	private static final int kReqInputVerificationCode=28;
	public ActivityPhoneHasBindByOther()
	{
		
	}
	/**
	 * Started for a result so that the caller learns through RESULT_OK whether the appeal went
	 * through.
	 */
	public static void open(Activity activity,String quHao,String phone,int requestCode)
	{
		Intent intent=new Intent(activity,ActivityPhoneHasBindByOther.class);
		intent.putExtra(kKeyQuHao, quHao);
		intent.putExtra(kKeyPhone, phone);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_phone_has_bind_by_other);
	
		// getStringExtra yields null if the screen was started without these extras; the values go
		// unchanged into the code request.
		quHao=this.getIntent().getStringExtra(kKeyQuHao);
		phone=this.getIntent().getStringExtra(kKeyPhone);
		
		NavigationBar navbar=(NavigationBar) this.findViewById(R.id.navBar);
		navbar.getLeftBn().setOnClickListener(this);
		
		bnToAppeal=(JumpBn)this.findViewById(R.id.bnToAppeal);
		bnToAppeal.setRightTextColor(Color.RED);
		bnToAppeal.setOnClickListener(this);
		bnToLogin=(JumpBn)this.findViewById(R.id.bnToLogin);
		bnToLogin.setRightTextColor(this.getResources().getColor(R.color.navigation_bar_line));
		bnToLogin.setOnClickListener(this);
		
		// A logged-in user only sees the appeal option; the else branch changes the title and tip
		// to say this number is already registered.
		if(ShuiDi.controller().getAccount().isLogined())
		{
			this.findViewById(R.id.bnToLogin).setVisibility(View.GONE);
		}
		else
		{
			navbar.setTitle("注册失败");
			TextView tv=(TextView)this.findViewById(R.id.textTips);
			tv.setText("该手机号已被注册");
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onBackPressed() 
	{
		// Back is ignored while the HUD for the code request is showing.
		if(!SDProgressHUD.isShowing(this))
		{
			super.onBackPressed();
		}
	}


	/********************************************************************
	 * 							UI
	 ********************************************************************/
	private String quHao;
	private String phone;
	private JumpBn bnToLogin,bnToAppeal;
	
	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
		case R.id.bnToLogin:
		{
			ActivityLogin.open(this);
		}
			break;
		case R.id.bnToAppeal:
		{
			toAppeal();
		}
			break;
		case R.id.bnNavbarLeft:
			this.finish();
			break;
		default:
			break;
		}
	}
	private void toAppeal()
	{
		// Unlike the verify flow, this uses getVerificationCode with the area code the caller
		// supplied rather than a fixed 86.
		SDProgressHUD.showProgressHUB(this);
		ShuiDi.controller().getAccount().getVerificationCode(quHao, phone,this);
	}

	@Override
	public void onGotVerifiCode(boolean res, String verificationCode, boolean hasBindByOther,String errorMessage) 
	{
		// Dismissed first so the HUD is cleared on success and on failure.
		SDProgressHUD.dismiss(this);
		if(res)
		{
			ActivityAppealInputVerification.open(this, quHao, phone, verificationCode, kReqInputVerificationCode);
		}
		else
		{
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) 
	{
		// Only the appeal result is handled; a cancelled appeal leaves this screen open.
		if(kReqInputVerificationCode==requestCode)
		{
			if(RESULT_OK==resultCode)
			{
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
