/*
 * openForResult passes the text and number as extras, and initViews shows both on rows with their
 * arrows hidden. Tapping send registers a receiver for the sent action, builds the PendingIntent
 * and sends each part; the receiver removes itself after the first report. The back button returns
 * RESULT_CANCELED.
 */
package cn.bridaren.shuidi.ui.account;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.JumpBn;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

import java.util.ArrayList;

/**
 * Sends the intent's message to the intent's number by SMS and returns RESULT_OK when the first
 * sent broadcast reports success.
 */
public class ActivitySendSMSForVerificationCode extends ActivityClearDrawables implements View.OnClickListener{
	public final static String kMessage = "message";
	public final static String kNumber = "number";
	private NavigationBar navigationBar;
	private JumpBn content;
	private JumpBn sendTo;
	private Button bnSend;
	//短信字符串
	private String messageStr;
	//目标手机号码字符串
	private String numberStr;
	private SmsManager manager;
	private PendingIntent sentPI;
	/**
	 * One action string ties the PendingIntent's intent to the receiver's filter; changing one
	 * without the other leaves reports unheard.
	 */
	private String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	private Intent sentIntent = new Intent(SENT_SMS_ACTION);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_sms_for_verification_code);
		getViews();
		setListeners();
		initViews();
	}
	
	private void getViews() {
		navigationBar = (NavigationBar) findViewById(R.id.navBar);
		content = (JumpBn) findViewById(R.id.content);
		sendTo = (JumpBn) findViewById(R.id.sendTo);
		bnSend = (Button) findViewById(R.id.bnSend);
	}
	
	private void setListeners() {
		navigationBar.getLeftBn().setOnClickListener(this);
		bnSend.setOnClickListener(this);
	}
	
	/**
	 * The caller gets RESULT_OK only after a sent report says success.
	 */
	public static void openForResult(Activity at, String msg, String number, int reqCode) {
		Intent intent = new Intent(at, ActivitySendSMSForVerificationCode.class);
		intent.putExtra(kMessage, msg);
		intent.putExtra(kNumber, number);
		at.startActivityForResult(intent, reqCode);
	}
	
	private void initViews() {
		messageStr = getIntent().getStringExtra(kMessage);
		numberStr = getIntent().getStringExtra(kNumber);
		content.setRightText(messageStr);
		content.setRightArrowInvisible();
		sendTo.setRightText(numberStr);
		sendTo.setRightArrowInvisible();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnSend:
			sendMessage();
			
			break;
		case R.id.bnNavbarLeft:
			// Back returns RESULT_CANCELED so the caller can tell a dismissal from a send.
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}
	
	private void sendMessage() {
		// The receiver and PendingIntent are set up before any part is sent so an early report is
		// not missed.
		messageListener();
		// divideMessage splits text longer than one SMS into parts; a short code message gives a
		// single part.
		ArrayList<String> strings = manager.divideMessage(messageStr);
		for (String message : strings) {
			// Every part shares one PendingIntent (request code 0, same action), so only the first
			// sent report of any part is handled.
			manager.sendTextMessage(numberStr, null, message, sentPI, null);
		}
		Toast.makeText(this, "短信正在发送，请耐心等待~", Toast.LENGTH_LONG).show();
	}
	
	private void messageListener() {
		// Called on each send tap, so manager and sentPI are set again and a new receiver is
		// registered every time.
		manager = SmsManager.getDefault();
		sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, 0);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Success sets RESULT_OK and finishes; a failure shows a toast and stays on the
				// screen so the user can send again.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(ActivitySendSMSForVerificationCode.this, "短信发送成功", Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(ActivitySendSMSForVerificationCode.this, "短信发送失败", Toast.LENGTH_LONG).show();
					// The receiver is removed on failure too, and the next tap registers a new
					// one.
					unregisterReceiver(this);
					return;
				}
				unregisterReceiver(this);
				ActivitySendSMSForVerificationCode.this.setResult(RESULT_OK);
				finish();
			}
		}, new IntentFilter(SENT_SMS_ACTION));
	}
}
