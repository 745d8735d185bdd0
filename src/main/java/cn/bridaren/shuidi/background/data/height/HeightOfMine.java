/*
 * Holds one height record kept on this device, with its local row id and an upload status, and
 * stores itself through TableHeight. dbID starts at -1 to mean the record has no local row yet.
 * saveToDB inserts only in that state and keeps the returned row id, while updateByDBID writes
 * only once a row id exists. creator() returns a parent label instead of the stored creator name
 * when the child is the user's own and the creator id matches that parent.
 */
package cn.bridaren.shuidi.background.data.height;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.family.Family;

public class HeightOfMine extends IHeight {
	/**
	 * -1 means no local row yet; both saveToDB and updateByDBID test for this value.
	 */
	private long dbID = -1;

	public enum UploadStatus {
		kYes(0), kNo(1), kRemove(2), kNone(3);

		private int value;

		private UploadStatus(int value) {
			this.value = value;
		}

		public int toInt() {
			return value;
		}

		/**
		 * Maps a stored integer back to a status; any value with no match becomes kNone instead of
		 * throwing, e.g. 7 gives kNone.
		 */
		public static UploadStatus valueOf(int value) {
			for (UploadStatus us : UploadStatus.values()) {
				if (us.toInt() == value) {
					return us;
				}
			}
			return UploadStatus.kNone;
		}
	}

	private UploadStatus uploadStatus = UploadStatus.kNo;

	@Override
	public String creator() {
		if (ShuiDi.instance().getChildManager().childWithId(childId) != null
				&& ShuiDi.instance().getChildManager().childWithId(childId)
						.isMyChild()) {
			Family.FamilyMember father = ShuiDi.instance().getMyFamilyImp()
					.father();
			if (father != null && father.id() == creatorId) {
				return "爸爸";
			} else {
				Family.FamilyMember mother = ShuiDi.instance().getMyFamilyImp()
						.mother();
				if (mother != null && mother.id() == creatorId) {
					return "妈妈";
				}
			}
		}
		// Reached when the child is unknown, is not the user's own, or the creator id matches
		// neither parent.
		return creator;
	}

	public HeightOfMine(long dbID, long serverID, long childID, long ct,
			float height, long age, int uploadStatus, String creator,
			long creatorID) {
		super();
		this.dbID = dbID;
		this.srcId = serverID;
		this.childId = childID;
		this.createTime = ct;
		this.height = height;
		this.age = age;
		this.creator = creator;
		this.creatorId = creatorID;
		this.uploadStatus = UploadStatus.valueOf(uploadStatus);
	}

	/**
	 * Unlike the constructor, this leaves creator and creatorId unchanged.
	 */
	public void updateInfo(long dbID, long serverID, long childID, long ct, float height,
			long age, int uploadStatus) {
		this.dbID = dbID;
		this.srcId = serverID;
		this.childId = childID;
		this.createTime = ct;
		this.height = height;
		this.age = age;
		this.uploadStatus = UploadStatus.valueOf(uploadStatus);
	}

	public void saveToDB() {
		if (-1 == dbID) {
			// The dbID returned here is kept, so a second call does not insert again;
			// TableHeight.insert gives 0 for a null database, and SQLiteDatabase.insert gives -1
			// on failure.
			dbID = TableHeight.insert(ShuiDi.instance().getDB(), srcId,
					childId, createTime, height, age, uploadStatus.toInt(),
					creator, creatorId);
		}
	}

	public void updateByDBID() {
		if (-1 != dbID) {
			// Creator fields are not written here, so changes to them are not saved by this call.
			TableHeight.updateByDBID(ShuiDi.instance().getDB(), dbID, srcId,
					childId, createTime, height, age, uploadStatus.toInt());
		}
	}

	public long dbID() {
		return dbID;
	}

	public UploadStatus uploadStatus() {
		return uploadStatus;
	}
}
