/*
 * Gives a server resource comment and like support. It picks a per-type endpoint from srcType(),
 * sends like, comment, remove and query requests through the shared HttpEngine, and copies the
 * results into comments, likeMembers, commentCount and likeCount. Each request lives in an inner
 * HttpTask.Listener class that keeps the task it started and ignores or drops results after a
 * cancel. After a change, saveCommentToDb stores both lists as JSON strings in
 * TableCommentsAndLike, keyed by source type and id, and commentUpdateListener is told.
 * updateComment first fills the lists from that cache through loadComments, then starts the
 * comment and like queries that refresh them from the server.
 */
package cn.bridaren.shuidi.background.data.common;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.netlib.UploadTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.common.comment.Comment;
import cn.bridaren.shuidi.background.data.common.comment.IComment;
import cn.bridaren.shuidi.background.db.TableCommentsAndLike;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the resource's type, server id and whether to cache. Everything else here
 * derives from those three answers, so srcId() must return the server id once the upload is done.
 */
public abstract class SrcWithCommentAndLikeBaseImp implements SrcWithCommentAndLike {
	protected abstract SrcType srcType();    // implement this method to identify self to maintain
	protected abstract long srcId();         // sub-class's resource's id
    protected abstract boolean needCacheComment();  // if need cache comment
    /**
     * A value of -1 or 0 means no cache row is known yet. loadComments reads the cache only in
     * that state, and saveCommentToDb inserts a new row instead of updating while it lasts.
     */
    private long dbId = -1;           // identify id in db
	protected int commentCount;
	/**
	 * Keys used only in the cached like JSON. The server's like query answers with "id" and "name"
	 * instead, and UpdateLikeImp maps those into Member objects.
	 */
	private static final String kKeyMemberId = "mid";
	private static final String kKeyMemberName = "mn";

	protected int likeCount;
	/**
	 * Stays null until a like succeeds or a cache or server load fills it. A local like is
	 * inserted at index 0, so the newest liker comes first.
	 */
	protected ArrayList<Member> likeMembers;
	/**
	 * releaseComments can set this to null, so the code paths that add to it first recreate the
	 * list when it is null.
	 */
	protected ArrayList<IComment> comments = new ArrayList<>();

	@Override
	public boolean showCommentsAndLike() {
		return true;
	}

	/**
	 * Maps srcType() to the endpoint that posts a comment. A type with no case here leaves v null.
	 */
	protected String getCommentUrl() {
		String v = null;
		switch (srcType()){
			case kMedia:        v = ServerConfig.urlWithSuffix("comment_media.php");break;
			case kRecord:       v = ServerConfig.urlWithSuffix("comment_record_v2.php");break;
			case kMediaGroup:   v = ServerConfig.urlWithSuffix("comment_pics_gno.php");break;
			case kDynamicAlbum: v = ServerConfig.urlWithSuffix("comment_album.php");break;
			case kThemeAlbum:   v = ServerConfig.urlWithSuffix("comment_theme.php");break;
			case kShowDynamicAlbum:   v = ServerConfig.urlWithSuffix("comment_baby_show.php");break;
			case kShowThemeAlbum:   v = ServerConfig.urlWithSuffix("comment_theme_baby_show.php");break;
			case kSoundRecord:  v = ServerConfig.urlWithSuffix("comment_voice.php");break;
			case kHeight:       v = ServerConfig.urlWithSuffix("comment_height.php");break;
			case kWeight:       v = ServerConfig.urlWithSuffix("comment_weight.php");break;
			case kSticker:      v = ServerConfig.urlWithSuffix("comment_stickers.php");break;
		}
		return v;
	}

	/**
	 * Endpoint for deleting comments, used by RemoveCommentImp. It follows the same per-type
	 * mapping as getCommentUrl.
	 */
	protected String getRemoveCommentUrl() {
		String v = null;
		switch (srcType()){
			case kMedia:        v = ServerConfig.urlWithSuffix("delete_comments.php");break;
			case kRecord:       v = ServerConfig.urlWithSuffix("delete_record_comments.php");break;
			case kMediaGroup:   v = ServerConfig.urlWithSuffix("delete_pics_gno_comments.php");break;
			case kDynamicAlbum: v = ServerConfig.urlWithSuffix("delete_album_comments.php");break;
			case kThemeAlbum:   v = ServerConfig.urlWithSuffix("delete_theme_comments.php");break;
			case kShowDynamicAlbum:   v = ServerConfig.urlWithSuffix("delete_baby_show_comments.php");break;
			case kShowThemeAlbum:   v = ServerConfig.urlWithSuffix("delete_theme_baby_show_comments.php");break;
			case kSoundRecord:  v = ServerConfig.urlWithSuffix("delete_voice_comments.php");break;
			case kHeight:       v = ServerConfig.urlWithSuffix("delete_height_comments.php");break;
			case kWeight:       v = ServerConfig.urlWithSuffix("delete_weight_comments.php");break;
			case kSticker:      v = ServerConfig.urlWithSuffix("delete_stickers_comments.php");break;
		}
		return v;
	}

	/**
	 * Endpoint for posting a like. The two show-album types have no case here and get null.
	 */
	protected String getLikeUrl() {
		String v = null;
		switch (srcType()){
		case kMedia:        v = ServerConfig.urlWithSuffix("favor_media.php");break;
		case kRecord:       v = ServerConfig.urlWithSuffix("favor_record.php");break;
		case kMediaGroup:   v = ServerConfig.urlWithSuffix("favor_pics_gno.php");break;
		case kDynamicAlbum: v = ServerConfig.urlWithSuffix("favor_album.php");break;
		case kThemeAlbum:   v = ServerConfig.urlWithSuffix("favor_theme.php");break;
		case kSoundRecord:  v = ServerConfig.urlWithSuffix("favor_voice.php");break;
		case kHeight:       v = ServerConfig.urlWithSuffix("favor_height.php");break;
		case kWeight:       v = ServerConfig.urlWithSuffix("favor_weight.php");break;
		case kSticker:      v = ServerConfig.urlWithSuffix("favor_stickers.php");break;
		}
		return v;
	}

	/**
	 * Endpoint for reading likers. The show-album types get null, and UpdateLikeImp sends no
	 * request when this is null.
	 */
	protected String getQueryLikeUrl() {
		String v = null;
		switch (srcType()){
		case kMedia:        v = ServerConfig.urlWithSuffix("get_favor_media_details.php");break;
		case kRecord:       v = ServerConfig.urlWithSuffix("get_favor_record_details.php");break;
		case kMediaGroup:   v = ServerConfig.urlWithSuffix("get_favor_pics_gno_details.php");break;
		case kDynamicAlbum: v = ServerConfig.urlWithSuffix("get_favor_album_details.php");break;
		case kThemeAlbum:	v = ServerConfig.urlWithSuffix("get_favor_theme_details.php");break;
		case kSoundRecord:	v = ServerConfig.urlWithSuffix("get_favor_voice_details.php");break;
		case kHeight:       v = ServerConfig.urlWithSuffix("get_favor_height_details.php");break;
		case kWeight:       v = ServerConfig.urlWithSuffix("get_favor_weight_details.php");break;
		case kSticker:      v = ServerConfig.urlWithSuffix("get_favor_stickers_details.php");break;
		}
		return v;
	}

	/**
	 * Endpoint for reading the comment list, used by UpdateCommentsImp with the key from
	 * postDataIdKey().
	 */
	protected String getQueryCommentUrl() {
		String v = null;
		switch (srcType()){
		case kMedia:        v = ServerConfig.urlWithSuffix("query_media_comments.php");break;
		case kRecord:       v = ServerConfig.urlWithSuffix("query_record_comments.php");break;
		case kMediaGroup:   v = ServerConfig.urlWithSuffix("query_pics_gno_comments.php");break;
		case kDynamicAlbum: v = ServerConfig.urlWithSuffix("query_album_comments.php");break;
		case kThemeAlbum:   v = ServerConfig.urlWithSuffix("query_theme_comments.php");break;
		case kShowDynamicAlbum:   v = ServerConfig.urlWithSuffix("query_baby_show_comment.php");break;
		case kShowThemeAlbum:   v = ServerConfig.urlWithSuffix("query_theme_baby_show_comment.php");break;
		case kSoundRecord:  v = ServerConfig.urlWithSuffix("query_voice_comments.php");break;
		case kHeight:       v = ServerConfig.urlWithSuffix("query_height_comments.php");break;
		case kWeight:       v = ServerConfig.urlWithSuffix("query_weight_comments.php");break;
		case kSticker:      v = ServerConfig.urlWithSuffix("query_stickers_comments.php");break;
		}
		return v;
	}
	
	/**
	 * Name of the id field that only the comment query sends. Subclasses override it when that
	 * endpoint expects another key.
	 */
	protected String postDataIdKey() {
		return "id";
	}
	
	/**
	 * A return of 0 means no cover. A like sends cover_id only when this is above 0, and a comment
	 * sends it when it is non-zero.
	 */
	protected long getCoverId() {
		return 0;
	}

	@Override
	public long sourceId() {
		return srcId();
	}

	/*
	 * Check comment status
	 */
	public boolean canComment() {
		return srcId() > 0;
	}

	/**
	 * Runs only after the server confirms the deletion. It removes the entry from the list by
	 * equals and lowers the count to match.
	 */
	private void onRemoveComment(IComment comment) {
		comments.remove(comment);
		--commentCount;
	}

	/**
	 * Delegates parsing to Comment.createComment. UpdateCommentsImp skips any null result it
	 * returns.
	 */
	private IComment pareseComment(JSONObject commentJson) {
		return Comment.createComment(commentJson);
	}

	public int likeCount() { return likeCount; }
	public int commentCount() { return commentCount; }
	/**
	 * Returns the live list itself, which may be null after releaseComments.
	 */
	public List<IComment> comments() {
		return comments;
	}

	/**
	 * Told after each refresh, publish and remove that reaches it, with a success flag and, on
	 * failure, the server's error message.
	 */
	protected OnCommentUpdateListener commentUpdateListener;

	private ReportLikeListener reportLikeListener;
	private ReportLikeImp reportLikeImp;
	/**
	 * With no server id, it fails at once and synchronously with a "still uploading, like later"
	 * message chosen per type, or the generic one otherwise. If not, it replaces the stored
	 * listener and starts a fresh ReportLikeImp.
	 */
	@Override public void reportLike(ReportLikeListener listener) {
		if ( srcId() <= 0 ) {
			String tips = "资源正在上传 请稍候再赞";
			switch ( srcType() ) {
				case kRecord:       tips = "成长记正在上传，请稍候再赞";break;
				case kDynamicAlbum: tips = "有声影集正在上传，请稍候再赞";break;
				case kThemeAlbum:   tips = "主题相册正在上传，请稍候再赞";break;
				case kSoundRecord:  tips = "音频记录正在上传，请稍候再赞";break;
				case kHeight:       tips = "身高记录正在上传，请稍后再赞";break;
				case kWeight:       tips = "体重记录正在上传，请稍后再赞";break;
				case kSticker:      tips = "大头贴正在上传，请稍后再赞";break;
			}
			listener.onReportLikeFinished(false, tips);
		} else {
			reportLikeListener = listener;
			reportLikeImp = new ReportLikeImp();
			reportLikeImp.execute();
		}
	}
	/**
	 * The request keeps running and likeCount is still updated on success. Only the callback is
	 * dropped.
	 */
	@Override public void clearReportLikeListener() {
		reportLikeListener = null;
	}
	/**
	 * ReportLikeImp.cancel clears its task reference, so onTaskFinish's identity check ignores the
	 * late reply and likeCount stays unchanged.
	 */
	@Override public void cancelLike() {
		if ( reportLikeImp != null ) {
			reportLikeImp.cancel();
			reportLikeImp = null;
			reportLikeListener = null;
		}
	}
	/**
	 * One like request. execute posts the id and optional cover_id, and onTaskFinish applies the
	 * result locally.
	 */
	private class ReportLikeImp implements HttpTask.Listener {
		private HttpTask task;

		private void execute() {
			JSONObject postData = new JSONObject();
			try {
				postData.put("id", srcId());
				if (getCoverId() > 0) {
					postData.put("cover_id", getCoverId());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ServerConfig.fillHeaderInfo(postData);

			HttpEngine engine = ShuiDi.instance().getHttpEngine();

			// Posts to getLikeUrl() with this object as the finish callback.
			task = new PostTask(getLikeUrl(), engine, false, postData, this);
			task.execute();
		}

		@Override
		public void onTaskFinish(HttpTask task) {
			// Replies from a task that was cancelled or replaced fail this check and change
			// nothing.
			if ( task == this.task ) {
				this.task = null;
				if ( task.m_result._succ ) {
					// The local count and list are updated without re-querying. The current
					// account is added at the front as a Member built from its shuidi number and
					// nickname.
					++likeCount;
					if ( likeMembers == null ) {
						likeMembers = new ArrayList<>();
					}
					likeMembers.add(0, new Member(ShuiDi.controller().getAccount().getShuidiNum(), ShuiDi.controller().getAccount().getNickname()));
					if ( reportLikeListener != null ) {
						reportLikeListener.onReportLikeFinished(true, null);
					}
					saveCommentToDb();
				} else {
					if ( reportLikeListener != null ) {
						String msg;
						// Error code 1 is shown as "already liked"; any other failure passes the
						// server's own message through.
						if (task.m_result._errorCode == 1) {
							msg = "已经赞过了";
						} else {
							msg = task.m_result.errMsg();
						}
						reportLikeListener.onReportLikeFinished(false, msg);
					}
				}
				// The listener is used for one reply only, so a later reportLike must pass a new
				// one.
				reportLikeListener = null;
			}
		}

		private void cancel() {
			task = null;
		}
	}

	@Override
	public List<Member> likeMembers() {
		return likeMembers;
	}

	@Override
	public void setOnCommentUpdateListener(OnCommentUpdateListener listener) {
		commentUpdateListener = listener;
	}

	private PublishCommentListener publishCommentListener;
	private PublishCommentImp publishCommentImp;

	/*
	 * Send comment to others (Manner\Reply)
	 */
    @Override
    public void publishComment(final String content, IComment replyTo, PublishCommentListener listener) {
		// Same early refusal as reportLike, with comment wording. kRecord and kMediaGroup share
		// the growth-record message.
		if ( srcId() <= 0 ) {
			String tips = "资源正在上传 请稍候评论";
			switch ( srcType() ) {
				case kRecord:
				case kMediaGroup:
					tips = "成长记正在上传，请稍候评论";break;
				case kDynamicAlbum: tips = "有声影集正在上传，请稍候评论";break;
				case kThemeAlbum:   tips = "主题相册正在上传，请稍候评论";break;
				case kSoundRecord:  tips = "音频记录正在上传，请稍候评论";break;
				case kHeight:       tips = "身高记录正在上传，请稍后评论";break;
				case kWeight:       tips = "体重记录正在上传，请稍后评论";break;
				case kSticker:      tips = "大头贴正在上传，请稍后评论";break;
			}
			listener.onPublishCommentFinished(false, tips);
		} else { 
	    	// Only one publish runs at a time. The earlier request's reply is then ignored and its
	    	// listener is never called.
	    	cancelPublishComment();
			publishCommentListener = listener;
			publishCommentImp = new PublishCommentImp();
			publishCommentImp.execute(content, replyTo);
		}
    }
    
    /**
     * Sends a recorded voice of duration seconds as a comment (type 1, the file under "voice").
     */
    public void publishVoiceComment(File voice, int duration, PublishCommentListener listener) {
        cancelPublishComment();
        publishCommentListener = listener;
        publishCommentImp = new PublishCommentImp();
        // These fields must be set before execute, because execute reads voice to decide between a
        // text upload and a voice upload.
        publishCommentImp.voice = voice;
        publishCommentImp.voiceDuration = duration;
        publishCommentImp.execute("", null);
    }

    @Override
    public void cancelPublishComment() {
    	// Drops the task reference so the pending reply fails the identity check in onTaskFinish,
    	// and drops the listener.
    	if ( publishCommentImp != null ) {
    		publishCommentImp.cancel();
    		publishCommentImp = null;
    		publishCommentListener = null;
    	}
    }
    
	/**
	 * One comment upload, text or voice. On success the server's reply is parsed into the new
	 * comment.
	 */
	private class PublishCommentImp implements HttpTask.Listener {
		private HttpTask task;
		private File voice;
		private int voiceDuration;

		private void execute(String content, IComment replyTo) {
			// The keys written below (type, text, id, cover_id and the reply fields) replace any
			// values buildCommentPostData stored under the same names.
			JSONObject postData = buildCommentPostData(content, replyTo);
			ServerConfig.fillHeaderInfo(postData);

			HttpEngine engine = ShuiDi.instance().getHttpEngine();

			try {
				postData.put("type", 0);
				postData.put("text", content);
				postData.put("id", srcId());
				long coverid = getCoverId();
				if (coverid != 0) {
					postData.put("cover_id", coverid);
				}
				if (replyTo != null) {
					// A reply carries the replied-to commentator's id and the replied comment's
					// id. Without replyTo, the comment is a top-level one.
					postData.put("reply_mid", replyTo.commentatorId());
					postData.put("replied_comment_id", replyTo.id());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A text comment is sent with no files; a voice comment sends its recording.
			ArrayList<HttpEngine.UploadFile> files = null;
			if (voice != null) {
				files = new ArrayList<>();
				files.add(new HttpEngine.UploadFile(voice, "voice"));
				try {
					// Replaces the type 0 set above, so the server treats the upload as a voice
					// comment with a length of time seconds.
					postData.put("type", 1);
					postData.put("time", voiceDuration);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The same UploadTask is used for both kinds. For text, files stays null.
			task = new UploadTask(getCommentUrl(), engine, files, postData, this);
			task.execute();
		}

		@Override
		public void onTaskFinish(HttpTask task) {
			if ( task == this.task ) {
				this.task = null;
				if (task.m_result._succ) {
					// The success reply's JSON object is the new comment itself. It is appended
					// unsorted at the end of the list.
					JSONObject resObject = task.m_result._obj;
					// The list may have been released while the upload was running.
					if ( comments == null ) {
						comments = new ArrayList<>();
					}
					comments.add(pareseComment(resObject));
					++commentCount;
					// Comment listeners hear of the change before the publish listener is told.
					notifyCommentUpdate(true, null);
					if (publishCommentListener != null) {
						publishCommentListener.onPublishCommentFinished(true, task.m_result.errMsg());
					}
					saveCommentToDb();
				} else if (publishCommentListener != null) {
					publishCommentListener.onPublishCommentFinished(false, task.m_result.errMsg());
				}
				publishCommentListener = null;
			}
		}

		private void cancel() {
			this.task = null;
		}
	}
    
    /**
     * Each is non-null only while its query runs, which stops updateComment from starting a second
     * copy.
     */
    private UpdateCommentsImp updateCommentsImp;
    private UpdateLikeImp updateLikeImp;
    
	/*
	 * Sync data about comment, such as comment, likes
	 */
	@Override
	public void updateComment() {
		// Cached data is loaded synchronously first, so listeners can show it before the two
		// server queries return. Each query clears its own field when it finishes.
		if (showCommentsAndLike()) {
			loadComments();

			if ( updateCommentsImp == null && canComment() ) {
				updateCommentsImp = new UpdateCommentsImp();
				updateCommentsImp.execute();
			}
			if (updateLikeImp == null && canComment()) {
				updateLikeImp = new UpdateLikeImp();
				updateLikeImp.execute();
			}
		}
	}

	/**
	 * Sorts in place with SortICommentByCreateTime. The list must be non-null here.
	 */
	protected void sortCommentsByCreateTime() {
		Collections.sort(comments, new SortICommentByCreateTime());
	}

	protected void loadComments() {
		// The cache is read at most once per object. Once a row is found, dbId becomes positive
		// and later calls skip this block.
		if (dbId <= 0 && showCommentsAndLike() && needCacheComment()) {
			// Read data from db
			TableCommentsAndLike.CommentsInfo commentsInfo = TableCommentsAndLike.queryComments(ShuiDi.instance().getDB(), srcType().toInt(), srcId());
			if (commentsInfo != null) {
				dbId = commentsInfo.dbId;
				likeCount = commentsInfo.likeCount;
				try {
					// Parse
					JSONArray jsonComments = new JSONArray(commentsInfo.comments.isEmpty() ? "[]" : commentsInfo.comments);
					int size = jsonComments.length();
					if ( comments == null ) {
						comments = new ArrayList<>();
					}
					for ( int i = 0; i!=size; ++i ) {
						comments.add(pareseComment(jsonComments.optJSONObject(i)));
					}
					commentCount = comments.size();

					// When the stored like string is empty, as likeString writes for no likers,
					// org.json's JSONArray constructor throws. The catch then keeps the row's
					// likeCount and leaves likeMembers untouched.
					JSONArray jsonLikeMembers = new JSONArray(commentsInfo.likeMembers);
					size = jsonLikeMembers.length();
					if ( likeMembers == null ) {
						likeMembers = new ArrayList<>();
					}
					for ( int i = 0; i!=size; ++i ) {
						JSONObject jsonMember = jsonLikeMembers.optJSONObject(i);
						likeMembers.add(new Member(jsonMember.optLong(kKeyMemberId), jsonMember.optString(kKeyMemberName)));
					}
					// The count is taken from the parsed list, replacing the row's stored
					// likeCount whenever the like JSON parses.
					likeCount = likeMembers.size();
				} catch ( JSONException e ) {
					e.printStackTrace();
				}

				// Sort
				sortCommentsByCreateTime();
			}
		}
	}

	/**
	 * Does nothing when the subclass does not cache. It updates the known row, or else deletes any
	 * rows for this type and id before inserting, so each source keeps a single row whose id is
	 * remembered.
	 */
	protected void saveCommentToDb() {
		if (needCacheComment()) {
			if (dbId > 0) {
				TableCommentsAndLike.update(ShuiDi.instance().getDB(), dbId,
						commentString(), likeString(), likeCount);
			} else {
				TableCommentsAndLike.removeComments(ShuiDi.instance().getDB(), srcType().toInt(), srcId());
				dbId = TableCommentsAndLike.insert(ShuiDi.instance().getDB(), srcType().toInt(), srcId(),
						commentString(), likeString(), likeCount);
			}
		}
	}

	/**
	 * Empties both lists and stores that emptied state in the cache. The two counters are left as
	 * they are.
	 */
	protected void clearCommentAndLike() {
		if ( comments != null ) {
			comments.clear();
		}
		if ( likeMembers != null ) {
			likeMembers.clear();
		}
		saveCommentToDb();
		notifyCommentUpdate(true, null);
	}

	private void notifyCommentUpdate(boolean res, String tips) {
		if (commentUpdateListener != null) {
			commentUpdateListener.onCommentUpdate(res, tips);
		}
	}

	/**
	 * Returns "" for no likers. Otherwise it builds a JSON array of {mid, mn} objects in list
	 * order, which loadComments reads back.
	 */
	private String likeString() {
		String str = "";;
		if ( likeMembers != null && !likeMembers.isEmpty() ) {
			JSONArray jsonLikes = new JSONArray();
			JSONObject jsonMember;
			try {
				for ( Member member : likeMembers ) {
					jsonMember = new JSONObject();
					jsonMember.put(kKeyMemberId, member.id);
					jsonMember.put(kKeyMemberName, member.nickname);
					jsonLikes.put(jsonMember);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			str = jsonLikes.toString();
		}
		return str;
	}

	/**
	 * Returns "" for no comments. Otherwise each comment is stored through IComment.toJson and
	 * read back through Comment.createComment.
	 */
	private String commentString() {
		String str = "";
		if ( comments != null && !comments.isEmpty() ) {
			JSONArray jsonComments = new JSONArray();
			for ( IComment comment : comments ) {
				jsonComments.put(comment.toJson());
			}
			str = jsonComments.toString();
		}
		return str;
	}
	
	/**
	 * Frees the list. Later loads, publishes and refreshes recreate it.
	 */
	@Override
	public void releaseComments() {
		comments = null;
	}
	
	/**
	 * Fetches the comment list. queryMore is never set to true here, so each run asks from offset
	 * 0 and replaces the local list.
	 */
	private class UpdateCommentsImp implements HttpTask.Listener {
		private HttpTask task;
		private boolean queryMore = false;

		//if queryMore is true then more comments will be add to "comments"
		//if queryMore is false then "comments" will be recreated with latest news
		UpdateCommentsImp() {
		}

		private void execute() {
			if ( canComment() ) {
				JSONObject postData = new JSONObject();
				try {
					postData.put(postDataIdKey(), srcId());
					postData.put("offset", queryMore ? comments.size() : 0);
					postData.put("update_t", 0);
				} catch ( JSONException e ) {
					e.printStackTrace();
				}
				ServerConfig.fillHeaderInfo(postData);

				HttpEngine engine = ShuiDi.instance().getHttpEngine();
				task = new PostTask(getQueryCommentUrl(), engine, false, postData, this);
				task.execute();
			}
		}

		@Override
		public void onTaskFinish(HttpTask task) {
			String tips = null;
			// Cleared before the result is handled, so updateComment can start a new query even
			// from inside a listener. There is no task identity check here.
			updateCommentsImp = null;
			if ( task.m_result._succ ) {
				task.m_result._obj.optInt("total");
				JSONArray jsonComments = task.m_result._obj.optJSONArray("comments");
				// An empty or absent server list wipes local comments and the cache. Listeners are
				// notified before this path returns.
				if (jsonComments == null || jsonComments.length() == 0) {//There are no comments on server
                    if ( comments != null ) {
                        comments.clear();
                    }
                    saveCommentToDb();
                    commentCount = 0;
                    notifyCommentUpdate(true, null);
                    return;
                }
				// The list here always has at least one entry, so comments is either created or
				// cleared before entries are added.
				if ( jsonComments != null ) {
					int size = jsonComments.length();
					if ( comments == null && size != 0) {
						comments = new ArrayList<>();
					} else if ( !queryMore ) {
						comments.clear();
					}
					for ( int i = 0; i!=size; ++i ) {
						JSONObject jsonComment = jsonComments.optJSONObject(i);
						IComment comment = pareseComment(jsonComment);

						if (comment != null) {
							comments.add(comment);
						}
					}

					// Sorting happens before counting. commentCount counts only the entries that
					// parsed to non-null.
					sortCommentsByCreateTime();
					commentCount = comments.size();
				} else if ( comments != null ) {
					comments.clear();
				}
				saveCommentToDb();
			}
			// On success, tips is still null. On failure, nothing local changes and only the
			// server's error message is passed on.
			notifyCommentUpdate(task.m_result._succ, task.m_result._succ ? tips : task.m_result.errMsg());
		}
	}

	/**
	 * Fetches the likers and the total like count, replacing local like data on success.
	 */
	private class UpdateLikeImp implements HttpTask.Listener {
		private HttpTask task;

		private void execute() {
			if (canComment()) {
				String url = getQueryLikeUrl();
				if ( url != null ) {
					JSONObject postData = new JSONObject();
					try {
						postData.put("id", srcId());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ServerConfig.fillHeaderInfo(postData);

					HttpEngine engine = ShuiDi.instance().getHttpEngine();

					task = new PostTask(url, engine, false, postData, this);
					task.execute();
				}
			}
		}

		@Override
		public void onTaskFinish(HttpTask task) {
			if (task.m_result._succ) {
				JSONObject resData = task.m_result._obj;
				// The count comes from the server's total field, not from the length of the
				// members array.
				likeCount = resData.optInt("total");
				
				JSONArray jsonMembers = resData.optJSONArray("members");
				if (jsonMembers != null) {
					int size = jsonMembers.length();
					if (size > 0 && likeMembers == null) {
						likeMembers = new ArrayList<>();
					} else if (likeMembers != null) {
						likeMembers.clear();
					}
					
					JSONObject jsonMember;
					long id;
					String name;
					for ( int i = 0; i!=size; ++i ) {
						jsonMember = jsonMembers.optJSONObject(i);
						// The server's member keys differ from the mid/mn keys used in the cache.
						id = jsonMember.optLong("id");
						name = jsonMember.optString("name");
						likeMembers.add(new Member(id, name));
					}
				} else if (likeMembers != null) {
					likeMembers.clear();
				}
				
				saveCommentToDb();
			}
			notifyCommentUpdate(task.m_result._succ, task.m_result._succ ? null : task.m_result.errMsg());
			// Cleared after notifying, so a listener that calls updateComment during the callback
			// does not start a new like query.
			updateLikeImp = null;
		}
	}

	@Override
	public void removeComment(IComment comment, RemoveCommentListener listener) {
    	// Cancels any pending publish before starting the deletion. The previous removal's object
    	// and listener are replaced without being cancelled.
    	cancelPublishComment();
		removeCommentImp = new RemoveCommentImp();
		removeCommentListener = listener;
		removeCommentImp.execute(comment);
	}

	/**
	 * Base body listing the one comment id under "ids". Subclasses can override it, and
	 * RemoveCommentImp then adds the source id and a "dels" array holding the same comment id.
	 */
	protected JSONObject buildRemoveCommentPostData(IComment comment) {
		JSONObject object = new JSONObject();
		try {
			JSONArray jsonIds = new JSONArray();
			jsonIds.put(comment.id());
			object.put("ids", jsonIds);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Default comment body of type 0 with text and optional reply fields. PublishCommentImp then
	 * writes its own values over these keys.
	 */
	protected JSONObject buildCommentPostData(String comment, IComment replyTo) {
		JSONObject postData = new JSONObject();
		try {
			postData.put("id", srcId());
			postData.put("type", 0);
			postData.put("text", comment);
			if (replyTo != null) {
				postData.put("reply_mid", replyTo.commentatorId());
				postData.put("replied_comment_id", replyTo.id());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postData;
	}

	private RemoveCommentListener removeCommentListener;
	private RemoveCommentImp removeCommentImp;

	@Override
	public void cancelRemoveComment() {
		// Unlike the other cancels, this one goes through RemoveCommentImp.cancel, which also
		// cancels the HttpTask itself.
		if ( removeCommentImp != null ) {
			removeCommentImp.cancel();
			removeCommentImp = null;
			removeCommentListener = null;
		}
	}

	private class RemoveCommentImp implements HttpTask.Listener {
		private IComment comment;
		private HttpTask task;

		private void execute(IComment comment) {
			// The comment is kept so the local list can drop that exact object once the server
			// confirms the deletion.
			this.comment = comment;
			JSONObject postData = buildRemoveCommentPostData(comment);
			ServerConfig.fillHeaderInfo(postData);
			try {
				postData.put("id", srcId());
				JSONArray jsonIds = new JSONArray();
				jsonIds.put(comment.id());
				postData.put("dels", jsonIds);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpEngine engine = ShuiDi.instance().getHttpEngine();

			task = new PostTask(getRemoveCommentUrl(), engine, false, postData, this);
			task.execute();
		}

		@Override
		public void onTaskFinish(HttpTask task) {
			// Only the current task's reply counts. Unlike the publish listener, the remove
			// listener is not cleared after use.
			if ( task == this.task ) {
				this.task = null;
				if ( task.m_result._succ ) {
					onRemoveComment(comment);
					notifyCommentUpdate(true, null);
					if ( removeCommentListener != null ) {
						removeCommentListener.onRemoveCommentFinished(true, null);
					}
					saveCommentToDb();
				} else {
					if ( removeCommentListener != null ) {
						removeCommentListener.onRemoveCommentFinished(false, task.m_result.errMsg());
					}
				}
			}
		}
		/**
		 * Cancels the running HttpTask and then drops it, so a later reply also fails the identity
		 * check.
		 */
		void cancel() {
			if ( task != null ) {
				task.cancel();
				task = null;
			}
		}
	}
}
