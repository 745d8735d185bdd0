/*
 * Payload of the progress messages TemplateDownloader posts; type holds one of the three message
 * constants and downloadBytes the scaled progress value.
 */
package cn.bridaren.shuidi.background.data.album_template.template.downloader;

/**
 * 存放进度信息的容器
 */
public class TDownloadHolder {
	public long templateId;
	public int type;
	public static final int PBAR_MESSAGE = 1;
	public static final int DISMISS_COVER_MESSAGE = 2;
	public static final int ERROR_MESSAGE = 3;
	public int downloadBytes;
}
