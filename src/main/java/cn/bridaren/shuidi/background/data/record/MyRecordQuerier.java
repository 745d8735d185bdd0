/*
 * Gives one child's records from a FamilyRecordMgr, which fills and refreshes the list, so query
 * does nothing.
 */
package cn.bridaren.shuidi.background.data.record;

class MyRecordQuerier extends RecordQuerier {
	long childId;
	private FamilyRecordMgr mgr;

	public MyRecordQuerier(long childId, FamilyRecordMgr mgr) {
		this.childId = childId;
		this.mgr = mgr;
		mgr.updateChildRecord(this);
	}

	@Override
	public void query(RecordQuerierListener l) {
	}

	@Override
	public boolean addAble() {
		return true;
	}
}
