/*
 * Shows one family visitor in a card: name, time since the last visit, number of visits, and a
 * round avatar. The constructor inflates the layout, stores the visitor and fills the views;
 * updateViews rebinds the same card to another visitor. An avatar id of 0 gets a default image
 * chosen by the visitor's type. Otherwise a cached avatar bitmap is used if present; if not, the
 * default is shown while the avatar downloads, and the download listener swaps in the real image
 * only if that Avatar is still the current one.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.SDImageView;
import cn.cydevex.ui.widget.ViewClearable;
import cn.cydevex.util.StrUtil;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.avatar.Avatar;
import cn.bridaren.shuidi.background.relationship.family.FamilyVisitor;

public class ViewVisitorInfo extends FrameLayout implements ViewClearable{
	
	private TextView name;
	private TextView visitTime;
	private TextView times;
	private SDImageView imageView;
	
	/**
	 * 头像对象
	 */
	private Avatar _avatar;
	
	/**
	 * 家庭访问者信息
	 */
	public FamilyVisitor familyVisitor;
	
	/**
	 * Nulling _avatar makes any pending download listener fail its avatar == _avatar check, so a
	 * late download no longer changes the image.
	 */
	public void clear(){
		_avatar = null;
		familyVisitor = null;
	}
	
	public ViewVisitorInfo(Context context,FamilyVisitor familyVisitor) {
		super(context);
		// The views must be looked up before initViews writes to them, and familyVisitor must be
		// set first because initViews reads it.
		init(context);
		this.familyVisitor = familyVisitor;
		initViews();
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_visitorinfo, this);
		
		name = (TextView)findViewById(R.id.name);
		visitTime = (TextView)findViewById(R.id.visitTime);
		times = (TextView)findViewById(R.id.times);
		imageView = (SDImageView)findViewById(R.id.avatar);
	}
	
	public void updateViews(FamilyVisitor f) {
		familyVisitor = f;
		initViews();
	}
	
	/**
	 * 初始化VIEW
	 */
	private void initViews(){
		name.setText(familyVisitor.getName());
		// getLastTime() is in seconds; multiplying by 1000L turns it into milliseconds in long
		// arithmetic, e.g. 3,000,000 s becomes 3,000,000,000 ms, which is too large for an int.
		String lastTime = StrUtil.getTimeIntervalUpToNow(familyVisitor.getLastTime()*1000L);
		// A zero-minutes interval is shown with the "just now" text instead.
		visitTime.setText(lastTime.equals("0分钟前")? "刚刚" : lastTime);		
		times.setText(familyVisitor.getTimes() + "次");
				
		initAvatar();
	}
	
	/**
	 * 取得默认头像
	 */
	private SDBitmap getDefaultAvatar() {
		Bitmap bitmap = null;
		// Type codes 1 to 6 each pick their own drawable, and any other value, 0 included, falls
		// back to the common one. The bitmap is decoded again on each call and made round before
		// it is wrapped.
		if (familyVisitor.getType() == 1) {
			bitmap = BitmapFactory.decodeResource(ShuiDi.instance()
					.getResources(), R.drawable.default_avatar_father);
		} else if (familyVisitor.getType() == 2) {
			bitmap = BitmapFactory.decodeResource(ShuiDi.instance()
					.getResources(), R.drawable.default_avatar_mother);
		} else if (familyVisitor.getType() == 3) {
			bitmap = BitmapFactory.decodeResource(ShuiDi.instance()
					.getResources(), R.drawable.default_avatar_grandpa);
		} else if (familyVisitor.getType() == 4) {
			bitmap = BitmapFactory.decodeResource(ShuiDi.instance()
					.getResources(), R.drawable.default_avatar_grandma);
		} else if (familyVisitor.getType() == 5) {
			bitmap = BitmapFactory.decodeResource(ShuiDi.instance()
					.getResources(), R.drawable.default_avatar_maternal_grandpa);
		} else if (familyVisitor.getType() == 6) {
			bitmap = BitmapFactory.decodeResource(ShuiDi.instance()
					.getResources(), R.drawable.default_avatar_maternal_grandma);
		} else {
			bitmap = BitmapFactory.decodeResource(ShuiDi.instance()
					.getResources(), R.drawable.default_avatar_common);
		}
		SDBitmap avatarBitmap = new SDBitmap(Util.toRoundBitmap(bitmap, true));
		return avatarBitmap;
	}
	
	/**
	 * 初始化头像信息
	 */
	private void initAvatar(){
		 // A new Avatar replaces _avatar on each call, so the listener of an earlier,
		 // still-running download sees a mismatch and leaves the image alone.
		 _avatar = new Avatar(familyVisitor.getAvatarId());
		 if (familyVisitor.getAvatarId() == 0){
			 imageView.setSdBitmap(getDefaultAvatar());
		 } else{
			 SDBitmap sdb = _avatar.getBitmap();
			 if(sdb != null){
				 imageView.setSdBitmap(sdb);
			 } else{
				 // The listener captures this local copy and compares it with the field when the
				 // download ends, to tell whether the card has been rebound since.
				 final Avatar avatar = _avatar;
				 Avatar.AvatarDownloadListener l = new Avatar.AvatarDownloadListener() {
					 
					@Override
					public void onAvatarDownloadFinish(boolean res, String tips) {
						// On failure or after a rebind, the image is left as it is, but the
						// listener unregisters itself in every case.
						if(res && avatar == _avatar){
							imageView.setSdBitmap(avatar.getBitmap());
						}
						avatar.unregisterAvatarDownloadListener(this);
					}
				};
				
				// The listener is registered before download() starts, so it is in place when the
				// download finishes; the default avatar fills the view until then.
				_avatar.registerAvatarDownloadListener(l);
				imageView.setSdBitmap(getDefaultAvatar());
				_avatar.download();
			 }
		 }
	}
}
