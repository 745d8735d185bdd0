/*
 * Declares the contract of a photo album player: setters for photos, template, music and the
 * player area, lifecycle calls from start and pause to stop and release, and state queries. Its
 * kVideoWHRatio is 16/9, about 1.78, the same value AutoPhotoPlayerImp declares on its own. The
 * scale and scene-switch enums are the types AutoPhotoPlayerImp stores for those settings, and its
 * own PlayFinishListener mirrors the one here.
 */
package cn.bridaren.shuidi.ui.data.player.autoPlayer;

import android.graphics.Rect;
import android.os.Handler;

import cn.bridaren.shuidi.background.data.album.AlbumMusic;
import cn.bridaren.shuidi.background.data.album.IAlbumFrame;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;

import java.util.ArrayList;

public interface PhotoPlayer {

	/** 视频宽高比 */
	public static float kVideoWHRatio = 16f / 9f;

	/** 用户图片缩放模式 */
	public enum KUserPhotoScaleType {
		kCenterCrop, kCenterInside
	}

	/** 场景切换模式 */
	public enum KSceneSwitchType {
		kCommon, kRandom
	}

	/** 播放器区域 */
	public void setPlayerRect(Rect theRect);

	/** 播放器区域 */
	public Rect getPlayerRect();

	/** 设置用户照片数据 */
	public void setUserPhotos(ArrayList<IAlbumFrame> userPhotos);

	/** 设置背景音乐数据 */
	public void setBgMusic(AlbumMusic bgMusic);

	/** 设置模板 */
	public void setTemplate(DAlbumTemplate template);

	/** 设置用户照片缩放模式 */
	public void setUserPhotoScaleType(
			KUserPhotoScaleType theKUserPhotoScaleType);

	/** 设置场景切换模式 */
	public void setSceneSwitchType(KSceneSwitchType theKSceneSwitchType);

	/** 设置播放完成监听器 */
	public void setPlayFinishListener(PlayFinishListener theListener);

	/** 设置重置播放器事件源 */
	public void setResetHandler(Handler theResetHandler);

	/** 重置照片播放器 */
	public void resetPhotoPlayer();

	/** 重载数据 */
	public void reloadData();

	/** 释放内存 */
	public void release(boolean theRelaseMP);

	/** 暂停 */
	public void pause();

	/** 停止播放 */
	public void stop();

	/** 静音 */
	public void setMute(boolean theMute);

	/** 判断是否在播放 */
	public boolean isPlaying();

	/** 判断是否暂停 */
	public boolean isPaused();

	/** 开始播放 */
	public void start();

	/** 定义播放完成回调 */
	public interface PlayFinishListener {
		public void onPlayFinished();
	}
}
