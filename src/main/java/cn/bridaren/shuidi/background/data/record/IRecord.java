/*
 * Abstract base for a record, wrapping a RecordData and adding its child, photos and comment and
 * like support keyed by the record's server id. It works out the creator label and edit
 * permission, looking the child up from the first child id when it is not set. Static helpers
 * build photo file paths and turn server JSON into records and comments.
 */
package cn.bridaren.shuidi.background.data.record;

import cn.bridaren.shuidi.background.PathManager;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLike;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLikeBaseImp;
import cn.bridaren.shuidi.background.data.common.comment.Comment;
import cn.bridaren.shuidi.background.data.common.comment.IComment;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.family.Family;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class IRecord extends SrcWithCommentAndLikeBaseImp {
	/**
	 * Sentinel meaning the record has no local database row.
	 */
	public static final int kNoneReocrdDbId = -1;
	/**
	 * A server id of 0 means the server has not numbered the record yet.
	 */
	public static final long kNoneRecordId = 0;
	public static final String kTag = "record";
	
	RecordData recordData;
	public ChildInfo child;
	protected ArrayList<RecordPhoto> photos;

	@Override
	protected SrcWithCommentAndLike.SrcType srcType() {
		return SrcWithCommentAndLike.SrcType.kRecord;
	}

	@Override
	protected long srcId() {
		// Comments and likes are keyed by server id, so a record not yet uploaded uses 0.
		return recordData.serverId;
	}

	public void setComments(ArrayList<IComment> comments) {
		this.comments = comments;
	}

	public long getRecordDbId() {
		return recordData.dbId;
	}

	public long getRecordId() {
		return recordData.serverId;
	}

	IRecord(RecordData recordData_) {
		recordData = recordData_;
	}
	
	public static interface RecordEditor {
		/**
		 * Holds either an existing RecordPhoto or the file paths of a new picture and its
		 * thumbnail.
		 */
		public static class RecordEditorPhoto {
			public RecordPhoto recordPhoto;
			public String path;
			public String thumbnailPath;

			public RecordEditorPhoto(RecordPhoto recordPhoto) {
				this.recordPhoto = recordPhoto;
			}
			
			public RecordEditorPhoto(String path, String thumbnailPath) {
				this.path = path;
				this.thumbnailPath = thumbnailPath;
			}
		}
		void setTextContent(String content);
		void setChilds(Collection<Long> childs);
		void setRecordTime(long time);
		void setPhotos(List<RecordEditorPhoto> photos);
		void setRemovedPhotos(List<RecordEditorPhoto> removedPhotos);
		Collection<Long> childs();
		IRecord getRecord();
		void removeRecord();
		void commit();
	};

	public String getCreator() {
		String creator = "";
		// The child is looked up once and cached in the field.
		if(child == null){
			child = ShuiDi.instance().getChildManager().childWithId(recordData.firstChildId());
		}
		// For the user's own child, the creator id is matched against the father and then the
		// mother to give a fixed label. Otherwise the name stored with the record is shown.
		if(child != null && child.isMyChild()){
			Family.FamilyMember father = ShuiDi.instance().getMyFamilyImp().father();
			if(father != null && father.id() == recordData.createrId){
				creator = "\u7238\u7238";
			}else{
				Family.FamilyMember mother = ShuiDi.instance().getMyFamilyImp().mother();
				if(mother != null && mother.id() == recordData.createrId){
					creator = "\u5988\u5988";
				}else{
					creator = recordData.creator;
				}
			}
		}else{
			creator = recordData.creator;
		}
		return creator;
	}

	public String getTextContent() {
		return recordData.text;
	}

	public long getCreateTime() {
		return recordData.createTime;
	}

	public List<RecordPhoto> getPhotos() {
		return photos;
	}

	public abstract RecordEditor editor();

	public boolean editAble() {
		boolean editAble = false;
		if(child == null){
			child = ShuiDi.instance().getChildManager().childWithId(recordData.firstChildId());
		}
		// A record is editable only when its child is known and the child's family is present in
		// the child manager, and the final answer comes from that manager's ChildInfo.
		if(child != null){
			if(ShuiDi.instance().getChildManagerImp().hasFamily(child.familyId())){
				editAble = ShuiDi.instance().getChildManager().childWithId(child.childId()).editAble();
			}
		}
		return editAble;
	}

	public static RecordEditor createEditor(ChildInfo child) {
		return new RecordEditorImp(child);
	}

	static String buildRecordPicPath(long photoId) {
		return buildRecordPicPath(photoId, false);
	}
	
	/**
	 * Path is the directory plus photoId plus ".jpgi"; for example, id 42 gives recordMediaDir +
	 * "42.jpgi", and tmp switches to the auto-clear directory.
	 */
	static String buildRecordPicPath(long photoId, boolean tmp) {
		StringBuilder sb = new StringBuilder();
		if(tmp){
			sb.append(PathManager.instance().autoClearDir());
		}else{
			sb.append(PathManager.instance().recordMediaDir());
		}
		sb.append(photoId);
		sb.append(".jpgi");
		File recordFile = new File(sb.toString());
		File testRecordFile = new File(sb.toString());
		if(recordFile.exists() && testRecordFile.exists()){
			if(!recordFile.equals(testRecordFile) && recordFile.length() == testRecordFile.length()){
				recordFile.delete();
			}
		}
		return sb.toString();
	}

	static String buildRecordPicThumbnialPath(long photoId) {
		return buildRecordPicThumbnialPath(photoId, false);
	}
	
	/**
	 * Same layout as the picture path but ending in ".jpgt".
	 */
	static String buildRecordPicThumbnialPath(long photoId, boolean tmp) {
		StringBuilder sb = new StringBuilder();
		if(tmp){
			sb.append(PathManager.instance().autoClearDir());
		}else{
			sb.append(PathManager.instance().recordMediaDir());
		}
		sb.append(photoId);
		sb.append(".jpgt");
		return sb.toString();
	}

	/**
	 * Names come from the current time in milliseconds, so two calls in the same millisecond
	 * return the same path.
	 */
	public static String createRecordPicPath() {
		StringBuilder sb = new StringBuilder();
		sb.append(PathManager.instance().recordMediaDir());
		sb.append(System.currentTimeMillis());
		sb.append(".jpgti");
		return sb.toString();
	}

	public static String createThumbnailPath() {
		StringBuilder sb = new StringBuilder();
		sb.append(PathManager.instance().recordMediaDir());
		sb.append(System.currentTimeMillis());
		sb.append(".jpgtt");
		return sb.toString();
	}

	/**
	 * Replaces the record's data in place, and leaves the record unchanged when the JSON can't be
	 * parsed.
	 */
	public static void parseRecordFromServerInfo(IRecord r, JSONObject jsonRecord) {
		RecordData data = RecordData.createFromServerInfo(jsonRecord);
		if (data != null) {
			r.recordData = data;
			if(jsonRecord.has("comments")){
				r.pareseInfoForComments(jsonRecord.optJSONArray("comments"));
			}
		}
	}

	/**
	 * Returns null when RecordData can't be built, so callers must check the result.
	 */
	public static Record parseRecordFromServerInfo(JSONObject jsonRecord) {
		RecordData data = RecordData.createFromServerInfo(jsonRecord);
		if (data == null) {
			return null;
		}
		Record r = new Record(data);
		if(jsonRecord.has("comments")){
			r.pareseInfoForComments(jsonRecord.optJSONArray("comments"));
		}
		return r;
	}

	protected void pareseInfoForComments(JSONArray jsonComments) {
		int size = jsonComments.length();
		// Existing comments are dropped and rebuilt, one per array element in order.
		comments.clear();
		for (int i = 0; i != size; ++i) {
			JSONObject jsonComment = jsonComments.optJSONObject(i);
			comments.add(Comment.createComment(jsonComment));
		}
	}
}
