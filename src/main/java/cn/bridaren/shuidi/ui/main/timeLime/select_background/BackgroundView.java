/*
 * A tile for one background skin: init inflates view_bg_view and finds its image, name and button
 * views, and setSkin fills in the skin's drawable and name from its id and shows them. The caller
 * sets the download button's background and text through updateDownloadButtonState.
 */
package cn.bridaren.shuidi.ui.main.timeLime.select_background;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

public class BackgroundView extends FrameLayout {
	
	private ImageView imageView;
	private TextView message;
	private TextView downLoadButton;
	
	private Skin skin;
	
	public BackgroundView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_bg_view, this, true);
		
		imageView = (ImageView)findViewById(R.id.imageView);
		message = (TextView)findViewById(R.id.message);
		downLoadButton = (TextView)findViewById(R.id.downLoadButton);
	}

	public void setSkin(Skin skin) {
		this.skin = skin;
		// Ids 1 to 8 map to cases 0 to 7, e.g. id 3 selects background2. This writes onto the
		// caller's Skin object. Any other id keeps the skin's existing resId and name, and those
		// are shown.
		switch (skin.id - 1) {
		case 0:
			skin.resId = R.drawable.background0;
			skin.name = "蓝色幻想";
			break;
		case 1:
			skin.resId = R.drawable.background1;
			skin.name = "心心相印";
			break;
		case 2:
			skin.resId = R.drawable.background2;
			skin.name = "橙色年华";
			break;
		case 3:
			skin.resId = R.drawable.background3;
			skin.name = "绿意融融";
			break;
		case 4:
			skin.resId = R.drawable.background4;
			skin.name = "星光无限";
			break;
		case 5:
			skin.resId = R.drawable.background5;
			skin.name = "童年梦想";
			break;
		case 6:
			skin.resId = R.drawable.background6;
			skin.name = "红袖添香";
			break;
		case 7:
			skin.resId = R.drawable.background7;
			skin.name = "浪漫回忆";
			break;
		default:
			break;
		}
		
		imageView.setImageResource(skin.resId);
		message.setText(skin.name);
	}

	public Skin getSkin() {
		return skin;
	}
	
	/**
	 * bgId is a drawable resource id, used as the button's background.
	 */
	public void updateDownloadButtonState(int bgId,String text){
		downLoadButton.setBackgroundResource(bgId);
		downLoadButton.setText(text);
	}
}
