/*
 * Reports the result of sending an SMS. It logs the number and identity passed as extras, then
 * shows a short toast saying the send succeeded when the result code is RESULT_OK, or failed for
 * any other code.
 */
package cn.bridaren.shuidi.ui.relationship;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class SMSBroadcastReceiver extends BroadcastReceiver {    
	/**
	 * These extra keys must be used by whoever builds the sent-intent; a missing extra is logged
	 * as null.
	 */
	public static final String kBroadcasrIdentify = "kcIdentify";	
	public static final String kBroadcastNumber = "bcNumber";
    @Override
    public void onReceive(Context context, Intent intent) {
    	if(intent!=null){  
    		String identify = intent.getStringExtra(kBroadcasrIdentify);
    		String number = intent.getStringExtra(kBroadcastNumber);
	        Log.e("TEST", "电话: " +number+ ", 要添加的身份: " + identify);
	        switch (getResultCode()) {  
	        case Activity.RESULT_OK:  
	            // 发送短信成功  
	        	Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show();
	            break;  
	        default:  
	        	Toast.makeText(context, "短信发送失败", Toast.LENGTH_SHORT).show(); 
	            // 发送短信失败  
	            break;  
	        }  
    	}
    } 
}
