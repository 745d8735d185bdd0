/*
 * Plays one video full screen, from a cached local file when its size matches the record, or
 * otherwise from a signed remote address. launch passes a VideoInfo under the "videoInfo" key, and
 * initData reads it back and closes the screen if it is missing. initData then calls setupPlayer
 * to choose the address and configure the player view, and after that starts two image loads, one
 * of them into the player's ad view. Each resume sets portrait or landscape from the video's
 * orientation value.
 */
package cn.bridaren.shuidi.ui.recordDetail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.bean.resource.VideoInfo;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.mgr.StorageManager;
import cn.bridaren.shuidi.mgr.resource.loader.ImageLoader;
import cn.bridaren.shuidi.util.AgeFormatter;
import cn.bridaren.shuidi.util.FileUtil;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;
import cn.ucloud.a.a_2;
import cn.ucloud.a.c;
import cn.ucloud.a.d;

import java.io.File;

public class VideoDetailFullScreenActivity extends BaseActivity {
	private ImageLoader videoLoader;
	private JZVideoPlayerStandard player;
	private VideoInfo videoInfo;

	/**
	 * Returns whatever a fresh a_2 builds from the four arguments; setupPlayer uses it as the
	 * remote playback address.
	 */
	private String signUrl(c auth, d item, int expiresInSec, boolean flag) {
		a_2 factor = new a_2();
		String url = factor.a(auth, item, expiresInSec, flag);
		return url;
	}

	public static void launch(Activity ctx, VideoInfo vInfo) {
		Intent intent = new Intent(ctx, VideoDetailFullScreenActivity.class);
		intent.putExtra("videoInfo", vInfo);
		ctx.startActivity(intent);
	}

	private void setupPlayer() {
		long videoId = videoInfo.getServerId();
		c auth = new c();
		auth.a();
		String id = "" + videoId;
		// Passed as expiresInSec, so the value counts seconds: 86400 is 24 hours.
		int timeout = 86400;

		d item = new d();
		item.a("shuidi");
		item.b(id);
		String add = signUrl(auth, item, timeout, true);


		// Both paths are plain concatenations: a server id of 42 gives the video dir followed by
		// 42, and the cover dir followed by 42_c.
		String localPath = StorageManager.getInstance().getVideoDir() + videoInfo.getServerId();
		String fileCoverPath = StorageManager.getInstance().getCoverDir() + videoInfo.getServerId() + "_c";


		File fileVideo = new File(localPath);

		// play the local copy only when it is complete
		String url = add;
		if (fileVideo.exists()) {
			try {
				long fileSize = FileUtil.getFileSize(fileVideo);
				// An equal byte count is the only completeness check, so a 3 MB partial copy of a
				// 5 MB video keeps the remote address. A failure while measuring is only logged
				// and also keeps the remote address.
				if (fileSize == videoInfo.getSize()) {
					url = localPath;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		player = (JZVideoPlayerStandard) findViewById(R.id.videoplayer);
        // The third argument is an age text built from the video's creation time and the birthday
        // of the child found by getChidId.
        player.setUp(url, 2, AgeFormatter.formatAge(videoInfo.getCreateTime(),
                ShuiDi.getManager().getDataManager().getChildManager().getChild(videoInfo.getChidId())
                        .getBirthday()));
		player.ad.setImageURI(Uri.parse(fileCoverPath));
		player.W.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}


	@Override
	public void initViews() {
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_video_detail;
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {
		preInitData();

		Intent intent = getIntent();
		videoInfo = (VideoInfo) intent.getSerializableExtra("videoInfo");
		// Without a VideoInfo there is nothing to play, and setupPlayer would dereference it, so
		// the screen closes first.
		if (intent == null || videoInfo == null) {
			finish();
			return;
		}
		setupPlayer();

		videoLoader = new ImageLoader(getActivity());
		videoLoader.load(false, null, 1, videoInfo, 2);
		// This load targets player.ad, so it must follow setupPlayer, which assigns player.
		videoLoader.load(true, player.ad, 1, videoInfo, 2);

	}

	@Override
	public boolean isFullscreen() {
		return true;
	}

	@Override
	public void onBackPressed() {
		if (JZVideoPlayer.b()) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JZVideoPlayer.a();
	}


	@Override
	protected void onResume() {
		// Orientation value 1 selects portrait and any other value selects landscape; the request
		// is only reissued when it differs, and it is made before super.onResume.
		if (videoInfo.getScreenOrientation() == 1) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		super.onResume();
	}
}
