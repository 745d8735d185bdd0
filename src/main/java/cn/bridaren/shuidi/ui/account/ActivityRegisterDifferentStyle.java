/*
 * Registration screen offering sign-up by phone or through a third-party account. The phone option
 * hands off to ActivityRegisterInputPhoneNum. The qq and weiBo buttons record the chosen type and
 * start an OpenUtils login. Its callback reads the platform token and id from the result bundle
 * and asks Account to register with them under a progress HUD. Account then calls
 * onRegisterFinished, which dismisses the HUD and goes to the main screen on success or shows a
 * failure toast.
 */
package cn.bridaren.shuidi.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.ui.ActivityRoot;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityRegisterDifferentStyle extends ActivityClearDrawables implements View.OnClickListener,OpenUtils.LoginCallback,Account.OnRegisterFinishedListener 
{
	private static final String kLoginProgressText="登录中...";
	public static void open(Activity activity)
	{
		Intent intent=new Intent(activity,ActivityRegisterDifferentStyle.class);
		activity.startActivity(intent);
	}
	public enum RegisterType
	{
		QQ,
		Sina,
		None,
	}
	/**
	 * Starts with no third-party type chosen; a button click sets it.
	 */
	public ActivityRegisterDifferentStyle()
	{
		this.currentType=RegisterType.None;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Cached before the layout so that onLoginResult can call it directly when the login
		// callback arrives.
		this.account=ShuiDi.controller().getAccount();
		this.setContentView(R.layout.activity_register_different_style);
	
		getViews();
		setListeners();
		initViews();	
	}
	/********************************************************************
	 * 							UI
	 ********************************************************************/
	private NavigationBar navBar;
	private View phone,qq,weiBo;
	private Account account;
	private RegisterType currentType;
	/**
	 * Credentials from the last successful third-party login, kept per platform.
	 */
	private String tencentToken,tencentOpenId,sinaToken,sinaUid;
	private void getViews()
	{
		navBar=(NavigationBar)this.findViewById(R.id.navBar);
		phone=this.findViewById(R.id.phone);
		qq=this.findViewById(R.id.qq);
		weiBo=this.findViewById(R.id.weiBo);
	}
	private void setListeners()
	{
		navBar.getLeftBn().setOnClickListener(this);
		phone.setOnClickListener(this);
		qq.setOnClickListener(this);
		weiBo.setOnClickListener(this);
	}
	private void initViews()
	{
		this.navBar.setBackgroundColor(this.getResources().getColor(R.color.color_main_red));
		navBar.setTitleColor(this.getResources().getColor(R.color.white));
	}

	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
		case R.id.bnNavbarLeft:
			this.finish();
			break;
		case R.id.phone:
			ActivityRegisterInputPhoneNum.open(this);
			break;
		case R.id.qq:
			// The qq button logs in through kPlatformTencentWeibo, which matches the onLoginResult
			// branch that reads the tencent keys.
			this.currentType=RegisterType.QQ;
			OpenUtils.instance().login(this, OpenUtils.PlatformType.kPlatformTencentWeibo, this);
			break;
		case R.id.weiBo:
			this.currentType=RegisterType.Sina;
			OpenUtils.instance().login(this, OpenUtils.PlatformType.kPlatformSina, this);
		default:
			break;
		}
		
	}
	@Override
	public void onLoginResult(OpenUtils.PlatformType type, OpenUtils.ResultCode result,String desc, Bundle values) 
	{
		// Only kResultOk goes on to registration; each listed error code maps to its own short
		// toast, and any other code is ignored.
		switch (result) 
		{
		case kResultOk:
			// Any platform other than kPlatformTencentWeibo is read with the Sina bundle keys.
			if(type==OpenUtils.PlatformType.kPlatformTencentWeibo)
			{
				tencentToken=values.getString("tencent_token_1");
				tencentOpenId=values.getString("tencent_openid_1");
				SDProgressHUD.showProgressHUB(this,"正在注册...");
				// Tencent registration also sends the app id from the qq_open_appid string
				// resource, along with the open id and token.
				account.tencentRegister(this.getResources().getString(R.string.qq_open_appid), tencentOpenId, tencentToken, this);
			}
			else
			{
				sinaToken=values.getString("sina_token");
				sinaUid=values.getString("sina_uid");
				SDProgressHUD.showProgressHUB(this,"正在注册...");
				account.sinaRegister(sinaUid, sinaToken, this);
			}
			break;
		case kResultNetError:
			{
				Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
			}
			break;
		case kIoError:
			Toast.makeText(this, "IO错误", Toast.LENGTH_SHORT).show();
			break;
		case kJsonError:
			Toast.makeText(this, "网络数据解析错误", Toast.LENGTH_SHORT).show();
			break;
		case kResultTimeout:
			Toast.makeText(this, "服务器超时", Toast.LENGTH_SHORT).show();
			break;
		case kResultUnknowError:
			Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	@Override
	public void onRegisterFinished(boolean res, String errorMessage) 
	{
		// The HUD was shown just before tencentRegister or sinaRegister, so it is cleared here on
		// both outcomes.
		SDProgressHUD.dismiss(this);
		if(res)
		{
			ActivityRoot.toMain(this);
		}
		else
		{
			// errorMessage is not shown; every failure gets the same generic text.
			Toast.makeText(this, "注册失败", Toast.LENGTH_LONG).show();
		}
	}
}
