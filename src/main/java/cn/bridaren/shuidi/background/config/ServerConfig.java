/*
 * Builds the request header fields and URLs the app uses to reach its backend servers. Four
 * default hosts (main, file, push, ad) are read from system properties when the class loads. Each
 * address accessor asks the online config held by ShuiDi.instance() for the current host, passing
 * in the matching default. The URL helpers join a resolved host with either a fixed script path or
 * a caller-supplied suffix, and most suffixes are the endpoint-name constants declared after them.
 * fillHeaderInfo writes version, device, network, account and channel fields into a caller's JSON
 * object and caches the app version after the first successful lookup.
 */
package cn.bridaren.shuidi.background.config;

import cn.cydevex.util.Util;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.IFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig {
	/**
	 * Written unchanged as header_dt every time fillHeaderInfo runs.
	 */
	private static final int kDeviceType = 0;
	/**
	 * Written as header_v, so changing it changes the version reported by every header
	 * fillHeaderInfo builds.
	 */
	private static final int kCommendVersion = 2;
	/**
	 * Null means the version has not been read yet. The field is not synchronized, so concurrent
	 * first calls may each perform the lookup and store its result.
	 */
	private static String appVersion = null;

	/**
	 * Puts seven header_* keys into json and overwrites any existing keys with those names. The
	 * app version is read lazily, but the Wi-Fi state is queried on every call, so header_nt
	 * reflects the moment of the call. ShuiDi.instance().getAccount() must return an object,
	 * because getShuidiNum() is called on it directly.
	 */
	public static void fillHeaderInfo(JSONObject json) {
		// Only the first call pays for the version lookup and later calls reuse the cached string.
		// If the lookup returns null, it is simply repeated on the next call.
		if (null == appVersion) {
			appVersion = Util.getAppVersionName(ShuiDi.instance());
		}
		// The fully qualified name is needed because the imported Util is cn.cydevex.util.Util, a
		// different class.
		boolean isWifi = cn.cydevex.netlib.Util.isWifiConnected(ShuiDi.instance());
		// If any put throws, the catch below swallows the exception. Keys already added stay in
		// json, later keys are skipped, and the caller gets no signal.
		try {
			json.put("header_v", kCommendVersion);
			json.put("header_av", appVersion);
			json.put("header_dt", kDeviceType);
			json.put("header_did", ShuiDi.instance().deviceID());
			// network type: 1 for wifi, 2 otherwise
			json.put("header_nt", isWifi ? 1 : 2);
			// Because the catch covers the whole block, an exception here would leave the version,
			// device and network fields set but header_ch absent.
			json.put("header_u", ShuiDi.instance().getAccount().getShuidiNum());
            json.put("header_ch", ShuiDi.instance().packageChannel());
		} catch (JSONException ignored) {
		}
	}

	/**
	 * All four defaults read the same property, shuidi.server. Setting it points the main, file,
	 * push and ad defaults at one single host; otherwise each falls back to its own literal. The
	 * values are captured at class load, so setting the property afterwards has no effect.
	 */
	private static String kDefaultServer = System.getProperty("shuidi.server", "m.babyapp.example");
    private static String kDefaultFileServer = System.getProperty("shuidi.server", "file.babyapp.example");
    /**
     * The push and ad defaults are public and non-final. Reassigning either one takes effect on
     * the next pushServerAddr or adServerAddr call, because those accessors read the field each
     * time.
     */
    public static String kDefaultPushServer = System.getProperty("shuidi.server", "push.babyapp.example");
    public static String kDefaultADServer = System.getProperty("shuidi.server", "ad.babyapp.example");
	/**
	 * A script path relative to the main default host; onlineConfigUrl is the only code that uses
	 * it.
	 */
	private static final String kUpdateConfig = "update_config.php";

	public static String onlineConfigUrl() {
	    return "http://" + kDefaultServer + "/" + kUpdateConfig;
    }

    /**
     * Resolved again on every call through the online config, with the compiled-in default passed
     * as the argument. urlWithSuffix uses whatever host comes back exactly as returned.
     */
    private static String serverAddr() {
		return ShuiDi.instance().getOnlineConfig().serverAddr(kDefaultServer);
	}

	/**
	 * Every file download, template, sticker, thumbnail and upload URL below is built on this
	 * host.
	 */
	private static String fileServerAddr() {
		return ShuiDi.instance().getOnlineConfig().fileServerAddr(kDefaultFileServer);	
	}

	/**
	 * Public so that callers outside this class can open push connections against the host the
	 * online config reports.
	 */
	public static String pushServerAddr() {
		return ShuiDi.instance().getOnlineConfig().pushServerAddr(kDefaultPushServer);
	}

	public static String adServerAddr() {
		return ShuiDi.instance().getOnlineConfig().adServerAddr(kDefaultADServer);
	}

	public static String urlWithSuffix(String suffix) {
		return "http://" + serverAddr() + "/" + suffix;
	}

	public static String downloadFileUrl(long serverID, IFile.FileType type) {
		String url = "http://" + fileServerAddr() + "/download_file_v2.php";
		String token = ShuiDi.instance().getHttpEngine().token();
		return url + "?id=" + serverID + "&type=" + type.toInt() + "&token=" + token;
	}

	/**
	 * Has the same shape as downloadFileUrl but uses a different script and adds no token
	 * parameter.
	 */
	public static String downloadTemplate(long serverID, IFile.FileType type) {
		String url = "http://" + fileServerAddr() + "/download_album_tpl_resource.php";
		return url + "?id=" + serverID + "&type=" + type.toInt();
	}

	/**
	 * Differs from downloadFileUrl only in the script name. The token is read fresh on each call,
	 * so a URL built before a token change keeps the old token.
	 */
	public static String downloadStickerFileUrl(long serverID, IFile.FileType type) {
		String url = "http://" + fileServerAddr() + "/download_stickers.php";
		String token = ShuiDi.instance().getHttpEngine().token();
		return url + "?id=" + serverID + "&type=" + type.toInt() + "&token=" + token;
	}

	/**
	 * Reuses download_file_v2.php with the type fixed to kFileThumbnail and, unlike
	 * downloadFileUrl, no token.
	 */
	public static String thumbnailUrl(long serverID) {
		String url = "http://" + fileServerAddr() + "/download_file_v2.php";
		return url + "?id=" + serverID + "&type=" + IFile.FileType.kFileThumbnail.toInt();
	}

	/**
	 * Returns only the path on the file host, with no query string attached.
	 */
	public static String uploadBlockUrl() {
		return "http://" + fileServerAddr() + "/upload";
	}

	/**
	 * The ad-host counterpart of urlWithSuffix, with the same joining rules. The same suffix
	 * therefore yields different URLs depending on which builder is used.
	 */
	public static String adUrlWithSuffix(String suffix) {
		return "http://" + adServerAddr() + "/" + suffix;
	}

	/**
	 * From here on, endpoint names are bare script file names with no leading slash, which matches
	 * the slash that urlWithSuffix and adUrlWithSuffix insert.
	 */
	public static final String kNonce = "nonce.php";
	
	public static final String kSetUserInfo = "set_user_info.php";
	public static final String kAddStickers = "add_stickers.php";
	public static final String kModifyWeight = "modify_weight.php";
	public static final String kModifyHeight = "modify_height.php";
	public static final String kDeleteWeight = "delete_weight.php";
	public static final String kDeleteHeight = "delete_height.php";
	public static final String kDeleteStickers = "delete_stickers.php";
	public static final String kGetMyStickerList = "get_my_stickers_list.php";

    public static final String kModifyVoice = "modify_voice.php";
    public static final String kDeleteVoices = "delete_voices.php";
    public static final String kQueryVoiceComments = "query_voice_comments.php";
    public static final String kDeleteVoiceComments = "delete_voice_comments.php";
    public static final String kAddWeight = "add_weight.php";
    public static final String kAddHeight = "add_height.php";
    public static final String kGetWeightList = "get_weight_list.php";
    public static final String kGetHeightList = "get_height_list.php";
	public static final String kGetAvgHeightWeightList = "get_avg_height_weight_list.php";
	/**
	 * The constant name and the script name differ. The server sees only the string, so renaming
	 * the constant leaves requests unchanged, while editing the string changes which endpoint is
	 * called.
	 */
	public static final String kGetBabyVisitInfo = "get_child_visit_media_num.php";
    public static final String kGetFamilyVisitInfo = "get_family_visit_list.php";
    public static final String kCreateResumeFile = "create_resume_file.php";
	public static final String kGetCountryCodeList = "get_country_code_list.php";
	public static final String kSetChildAvatar = "set_child_avatar.php";
	public static final String kSetFriendInfo = "set_friend_info.php";
	public static final String kSetMemberAvatar = "set_user_avatar.php";
	/**
	 * Pairs by name with kLookForAccountReportMoreInfo further down, which targets
	 * submit_get_back_account_info.php.
	 */
	public static final String kLookForAccount = "get_back_account.php";
	public static final String kSetFamilyFriendInfo = "set_family_friend_info.php";
	public static final String kSetFamilyMemberInfo = "set_family_member_info.php";
	public static final String kQueryPhonesStatus = "query_phones_status.php";
	public static final String kDownloadAvatar = "download_avatar.php";
	public static final String kGenInviteMsg = "gen_invite_msg.php";
	public static final String kChangeFamilyMemberType = "change_family_member_type.php";
	public static final String kAddChild = "add_child.php";
	public static final String kDeleteChild = "delete_child.php";
	public static final String kEnableAlbumBabyShow = "enable_album_baby_show.php";
	public static final String kGetRegisterVerificationCode ="get_register_verification_code.php";
	public static final String kPhoneRegister = "phone_verify_register.php";
	public static final String kGetVerificationCode = "get_verification_code.php";
	public static final String kPhoneLogin = "phone_login.php";
	public static final String kInviteFriendByPhone = "invite_friend_by_phone.php";
	public static final String kInviteFamilyMemberByPhone = "invite_family_member_by_phone.php";
	public static final String kInviteFamilyFriendByPhone = "invite_family_friend_by_phone.php";
	public static final String kInviteFriend = "invite_friend.php";
	public static final String kInviteFamilyMember = "invite_family_member.php";
	public static final String kInviteFamilyFriend = "invite_family_friend.php";
	public static final String kInviteWantToBeFamilyFriend = "invite_want_to_be_family_friend.php";
	public static final String kInviteAddToFamily = "invite_want_to_add_to_family.php";
	public static final String kGetBindPhoneVerificationCode = "get_bind_verification_code.php";
	public static final String kPromoteFamilyToFamilyMember = "promote_friend_to_family_member.php";
	public static final String kPromoteFamilyToFamilyFriend = "promote_friend_to_family_friend.php";
	public static final String kDeleteFriend = "delete_friend.php";
	public static final String kDeleteFamilyFriend = "delete_family_friend.php";
    public static final String kDeleteFamilyMember = "delete_family_member.php";
	public static final String kForgetPasswordRequireVerificationCode = "get_reset_password_verification_code.php";
	/**
	 * Despite its name, this constant points at get_account_info.php, and that string is what gets
	 * requested.
	 */
	public static final String kForgetPasswordReportVerificationCode = "get_account_info.php";
	public static final String kResetPassword = "reset_password.php";
	public static final String kQueryInvites = "query_invites.php";
	public static final String kRespondInviteAgent = "respond_invite_agent.php";

	public static final String kLookForAccountReportMoreInfo = "submit_get_back_account_info.php";
	public static final String kSinaLogin = "sina_login.php";
	public static final String kSinaRegister = "sina_register.php";
	/**
	 * The QQ login and register constants map to differently named scripts, tx_login.php and
	 * tx_open_register.php.
	 */
	public static final String kQQLogin = "tx_login.php";
	public static final String kQQRegister = "tx_open_register.php";
	public static final String kGetMessages = "get_messages.php";
    public static final String kLoginAskHelp = "ask_for_help.php";

    public static final String kAuth = "auth.php";

	public static final String kGetAlbums = "get_albums.php";
	public static final String kQueryMediaComments = "query_media_comments.php";
	public static final String kRequestMediaGroupUpdate = "request_pics_group_update.php";
	public static final String kCreateAlbum = "create_album.php";
    public static final String kCopyMedia = "copy_media.php";
	public static final String kLikeAlbum = "favor_album.php";
	public static final String kLikeMedia = "favor_media.php";
	public static final String kLikeMediaGroup = "favor_pics_gno.php";
	public static final String kCommentVoice = "comment_voice.php";
	public static final String kFavorVoice = "favor_voice.php";
	public static final String kCommentAlbum ="comment_album.php";
	public static final String kCommentToMedia = "comment_media.php";
	public static final String kCommentToMediaGroup = "comment_pics_gno.php";
	public static final String kModifyAlbum = "modify_album.php";
	public static final String kRemoveCommentFromAlbum = "delete_album_comments.php";
	/**
	 * The constant name is spelled Form and maps to the generic delete_comments.php.
	 */
	public static final String kRemoveCommentFormMedia = "delete_comments.php";
	public static final String kDeleteAlbums = "delete_albums.php";
	public static final String kDeleteMedias = "delete_medias.php";
	public static final String kQueryAlbumComments = "query_album_comments.php";
	public static final String kQueryLikeForAlbum = "get_favor_album_details.php";
	public static final String kQueryLikeForMedia = "get_favor_media_details.php";
	public static final String kFavorStickers = "favor_stickers.php";
    public static final String kFavorWeight = "favor_weight.php";
    public static final String kFavorHeight = "favor_height.php";
	public static final String kGetFavorStickersDetails = "get_favor_stickers_details.php";
    public static final String kGetFavorWeightDetails = "get_favor_weight_details.php";
    public static final String kGetFavorHeightDetails = "get_favor_height_details.php";
	public static final String kCommentBabyShow = "comment_baby_show.php";
    public static final String kFavorBabyShowAlbum = "favor_baby_show_album.php";
	public static final String kGetFamilyInfo = "get_family_info.php";
	public static final String kGetFamilyInfoOfOther = "get_family_info_of_other.php";
    public static final String kTimeLineQueryNews = "get_friends_newsfeed.php";
	public static final String kUpdateFriends = "update_friends.php";

	public static final String kUpdateMedias = "update_medias.php";
    public static final String kQueryOneSticker = "get_one_stickers.php";
	public static final String kGetSkinTplList = "get_skin_tpl_list.php";

	public static final String kQueryStickersComments = "query_stickers_comments.php";
    public static final String kQueryWeightComments = "query_weight_comments.php";
    public static final String kQueryHeightComments = "query_height_comments.php";
	public static final String kDeleteStickersComments = "delete_stickers_comments.php";
    public static final String kDeleteWeightComments = "delete_weight_comments.php";
    public static final String kDeleteHeightComments = "delete_height_comments.php";

	public static final String kCommentStickers = "comment_stickers.php";
    public static final String kCommentWeight = "comment_weight.php";
    public static final String kCommentHeight = "comment_height.php";
	public static final String kModifyMedias = "modify_medias.php";
	/**
	 * Distinct from kPushThemeAlbumVoice, which names upload_voice.php; only the _res suffix
	 * separates the two script names.
	 */
	public static final String kUploadVoice = "upload_voice_res.php";
	public static final String kAddVoiceFile = "add_voice_file.php";
    // home page
    public static final String kGetBabyShows = "get_baby_shows.php";
	public static final String kBabyShowQueryThemeAlbum = "get_theme_baby_shows.php";
	public static final String kBabyShowQuery = "get_baby_shows_multi.php";
	// press like
	public static final String kQueryLikeForMediaGroup = "get_favor_pics_gno_details.php";
	public static final String kQueryShowDynamicAlbumComment = "query_baby_show_comment.php";
	public static final String kQueryShowThemeAlbumComment = "query_theme_baby_show_comment.php";
	public static final String kRemoveShowDynamicAlbumComment = "delete_baby_show_comments.php";
	public static final String kRemoveShowThemeAlbumComment = "delete_theme_baby_show_comments.php";
	public static final String kQueryLikeForRecord = "get_favor_record_details.php";
    public static final String kQueryLikesForVoice = "get_favor_voice_details.php";

    public static final String kQueryLikeForTheme = "get_favor_theme_details.php";


	// baby album detail
	public static final String KQueryDynamicAlbumDetail = "query_album_detail.php";
    public static final String KQueryThemeAlbumDetail = "query_theme_detail.php";

	public static final String kBabyShowAlbumDetail = "baby_show_album_detail.php";
	public static final String kBabyShowQueryThemeAlbumDetail = "theme_baby_show_album_detail.php";

	// comment
	public static final String kQueryMediaInfo = "query_media_info.php";
	public static final String kQueryMediaGroupComment = "query_pics_gno_comments.php";
	public static final String kQueryMediaGroupDetail = "query_gno_info_medias.php";

	// after baby album comment
	public static final String kCommentBabyShowThemeAlbum = "comment_theme_baby_show.php";
	public static final String kModifyThemeAlbum = "modify_theme_albums.php";
	public static final String kPlayBabyShowAlbum = "play_baby_show_album.php";
	public static final String kRemoveThemeAlbum = "delete_theme_albums.php";

	public static final String kLikeTheme = "favor_theme.php";
	public static final String kCommentTheme = "comment_theme.php";
	public static final String kQueryThemeComments ="query_theme_comments.php";
	public static final String kRemoveCommentFromTheme = "delete_theme_comments.php";

	public static final String kCreateThemeAlbum = "create_theme_album.php";
	public static final String kFinishCreateThemeAlbum = "finish_create_theme.php";
	/**
	 * Targets upload_voice.php, not the upload_voice_res.php held by kUploadVoice.
	 */
	public static final String kPushThemeAlbumVoice = "upload_voice.php";
	public static final String kPushNewAlbumPage = "add_theme_album_page.php";
	public static final String kUpdatethemeAlbum = "update_theme_albums.php";
    public static final String kPrepareThemeAlbumShare = "prepare_share_theme_album.php";
    public static final String kReportThemeAlbumShare = "report_share_theme_album.php";

	public static final String kModifyThemeAlbumPage = "modify_theme_album_pages.php";
	public static final String kThemeAlbumShareToBabyShow = "enable_theme_baby_show.php";
	public static final String kThemeAlbumCancelShareToBabyShow = "disable_theme_baby_show.php";
    public static final String kDisableAlbumBabyShow = "disable_album_baby_show.php";

    public static final String kBabyShowThemeAlbumReportPlay = "play_theme_baby_show_album.php";
	public static final String kBabyShowThemeAlbumFavor = "favor_theme_baby_show_album.php";

	public static final String kAddMusic = "add_music.php";
	public static final String kAddMedia = "add_media.php";

	public static final String kGetMemberFriendVisitInfo = "get_member_visit_media_num.php";

	public static final String kReportInstall = "report_install.php";

	// for suidi share
	public static final String kShareAlbumHasTemplate = "share_album_tpl.php";
	public static final String kShareAlbumNoTemplate = "share_album.php";
	public static final String kSubmitSharedSuccess = "shared_success.php";
	public static final String kAppDownloadUrl = "http://dl.babyapp.example/";
	public static final String kGetTemplates = "get_album_tpl_list.php";
	public static final String kGetAutoTemplate = "get_auto_album_tpl.php";
	public static final String kGetMediaGroupShareUrl = "get_media_group_share_url.php";
	public static final String kGenMediaShareUrl = "get_media_share_url.php";
	public static final String kGetAlbumMusicList = "get_album_music_list.php";

	public static final String kRequestAddMediaToGroup = "add_pics_to_gno.php";
	public static final String kRequestModifyMediaGroup = "modify_pics_gno_info.php";
	public static final String kRequestRemoveMediaToGroup = "remove_pics_from_gno.php";
	public static final String kRequestNewMediaGroup = "request_new_pics_gno.php";
	public static final String kRequestFriendMediaGroups = "query_friend_pics_and_gno.php";

	public static final String kGetStickerTemplateList = "get_stickers_template_list.php";
	public static final String kGetFriendLastMedias = "get_friend_lastest_medias.php";
	public static final String kGetFriendWeightList = "get_friend_weight_list.php";
    public static final String kGetFriendHeightList = "get_friend_height_list.php";

    public static final String kGetFriendVoiceList = "get_friend_voice_list.php";
    public static final String kGetVoiceList = "get_voice_list.php";

    /**
     * urlWithSuffix builds on the main host and adUrlWithSuffix on the host from adServerAddr(),
     * so the builder chosen decides where these names are requested.
     */
    public static final String kGetAdInfo = "get_ad_info.php";
	public static final String kReportAdStat = "report_ad_stat.php";
	public static final String kDownloadAdRes = "download_ad_res.php";
	public static final String kGetAdAppInfo = "get_ad_app_info.php";

	/**
	 * Spelled Coment with one m, and references must match that spelling.
	 */
	public static final String kRemoveComentFromMediaGroup = "delete_pics_gno_comments.php";

	public static final String kGetVerifyRecvNumber = "get_verify_recv_number.php";

	public static final String kRecordDetail = "get_record_detail.php";
	public static final String kLikeRecord = "favor_record.php";
	/**
	 * The _v2 is part of the script name the server receives, not a separate version parameter.
	 */
	public static final String kCommentToRecord = "comment_record_v2.php";
	public static final String kRemoveCommentFromRecord = "delete_record_comments.php";
	public static final String kQueryRecordComments = "query_record_comments.php";

    public static final String kRecordUpload = "upload_record.php";
    public static final String kRecordAddFile = "add_record_file.php";
    public static final String kRecordModify = "modify_record.php";
    public static final String kRecordsDelete = "delete_records.php";

    public static final String kRecordFriendQuery = "query_friend_records.php";
	public static final String kRecordsUpdate = "update_records.php";
	public static final String kAppealPhoneBind = "appeal_bind_phone.php";

	public static final String kSyncFavors = "sync_favors.php";
    public static final String kGetCredit = "query_credit.php";
    public static final String kGetCreditRules = "query_credit_rules.php";
	/**
	 * Constants are referenced by name, so their position in the class has no effect on the URLs
	 * built.
	 */
	public static final String kRequestConsumeCredit = "consume_credit.php";
}
