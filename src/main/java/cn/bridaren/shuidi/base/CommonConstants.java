/*
 * Shared constants: the intent extra keys used by ARouterConfig, request codes grouped by range
 * (1001 to 1004 permission requests, 2001 to 2016 result and refresh codes, 3001 to 3008 media
 * picking and recording, 4001 and 4002 dialogs), PAGE_SIZE and image-count limits. No code repeats
 * across these ranges, so an activity's onActivityResult or permission callback can switch on them
 * without clashes.
 */
package cn.bridaren.shuidi.base;

public class CommonConstants {

    public static final int PAGE_SIZE = 500;

    public static final int IMAGE_ITEM_ADD = -1;

    public static final String C = "_c";

    //头像框本地地址
    public static final String FILE_PATH = "head_frame_file_path";
    public static int[] numbers = {19, 18, 20, 19, 20, 21, 22, 22, 22, 23, 22, 21};

    public static final long NEWYEAR_START = 1548950400000l;
    public static final long NEWYEAR_END = 1548950400000l;

    /**
     * Extra keys read and written by ARouterConfig; OBJECT names both the outer extra and the
     * entry inside the nested bundle that holds the serialized item.
     */
    public static final String OBJECT = "object";
    public static final String STRING1 = "string1";
	public static final String STRING2 = "string2";
	public static final String INT1 = "int1";
    /**
     * ARouterConfig's four-argument Router stores a long under this key, not an int.
     */
    public static final String INT2 = "int2";
	public static final String LONG1 = "long1";
    public static final String BOOL1 = "boolean1";

    public static final int REQUEST_EXTERNAL_STORAGE = 1001;
    public static final int REQUEST_AUDIO_PERMISSION = 1002;
    public static final int REQUEST_CAMERA_PERMISSION= 1003;
    public static final int REQUEST_SHOOT_PERMISSION = 1004;

    public static final int REQUEST_SHARE = 2001;                  // 分享回掉
    public static final int REQUEST_REFRESH_BG = 2002;             // 切换背景回掉
	public static final int REQUEST_EXIT = 2003;
    public static final int REQUEST_REFRESH_CHILD = 2004;          // 添加孩子返回主界面刷新孩子列表
    public static final int REQUEST_REFRESH_TIMELINE = 2005;       // 主界面刷新
    public static final int REQUEST_CHANGE_UNIT = 2006;            // 切换英制和公制
    public static final int REQUEST_REFRESH_FRIEND = 2007;         // 刷新好友列表,为了刷新排序
    public static final int REQUEST_REFRESH_MYINFO = 2008;         // 编辑个人信息后。修改界面信息
    public static final int REQUEST_REFRESH_PHONE = 2009;          // 刷新电话
    public static final int REQUEST_REFRESH_STICKER = 2010;        // 动态贴纸删除
    public static final int REQUEST_REFRESH_ALBUM = 2011;          // 修改相册刷新
    public static final int REQUEST_PLAYMUSIC = 2012;              // 作品集播放音乐
    public static final int REQUEST_SELECTMUSIC = 2013;            // 作品集选择音乐界面
    public static final int REQUEST_CHANGECOVER = 2014;            // 封面设置
    public static final int REQUEST_DELECTCOVER = 2015;            // 删除封面设置
    public static final int REQUEST_SHOWHID_FAB = 2016;            // fab 显示隐藏

    /**
     * Shared by both ImagePicker grid helpers and, by default, the network grid, so callers cannot
     * tell those pickers apart by this code.
     */
    public static final int REQUEST_IMAGE_FILE = 3001;
    public static final int REQUEST_VEDIO_FILE = 3002;
    public static final int REQUEST_IMAGE_PREVIEW = 3003;
    public static final int REQUEST_CAMERA = 3004;
    public static final int REQUEST_VEDIO = 3005;
	public static final int REQUEST_ADD_VOICE = 3006;              // 添加语音
    public static final int REQUEST_NET_IMAGE_FILE = 3007;          // 选择云图片
    public static final int REQUEST_GET_PERM = 3008;

    public static final int REQUEST_DIALOG_SHOW = 4001;
    public static final int REQUEST_DIALOG_PROGRESS = 4002;

    public static final int RESET_TEMPLATE_PLAYER = 123;

    /**
     * Not final, unlike the constants above, so any class can change these limits at runtime.
     */
    public static int MAX_IMAGE_COUNT = 9;
    public static int MAX_ALBUM_IMAGE_COUNT = 50;
}
