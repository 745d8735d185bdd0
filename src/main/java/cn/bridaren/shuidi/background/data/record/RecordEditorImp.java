/*
 * Collects edits for either an existing record or a new record for one child, and applies them in
 * commit(). The setters only change the editor's own fields. commit deletes the files of removed
 * photos. For a new record it builds a RecordData, saves it and hands it to the family's
 * FamilyRecordMgr. For an existing record it writes the changes or the removal into that record's
 * data, saves it and updates the manager. The upload status set here is what Record.needUpload
 * later reports.
 */
package cn.bridaren.shuidi.background.data.record;

import android.util.Log;

import cn.cydevex.util.TimeUtil;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class RecordEditorImp implements IRecord.RecordEditor {
    private Record record = null;
    /**
     * Taken from the children found; with several children, the last one found sets it.
     */
    private long familyId;
    private boolean deleted = false;
    private HashSet<Long> childs = new HashSet();
    private String content;
    private ArrayList<RecordEditorPhoto> photos;
    private List<RecordEditorPhoto> removedPhotos;
    private long recordTime;

    public RecordEditorImp(Record r) {
        this.record = r;
        // Child ids that the child manager does not know are left out. If none is found the set
        // stays empty, and setChilds then keeps the record's current children.
        for (long childId : this.record.recordData.childs) {
            ChildInfo child = ShuiDi.controller().getChildManager().childWithId(childId);
            if (child != null) {
                this.familyId = child.familyId();
                this.childs.add(Long.valueOf(child.childId()));
            }
        }
        // Starts empty even for an existing record. Unless setPhotos is called, commit stores no
        // photos, because restRecordPhotos turns an empty list into null.
        this.photos = new ArrayList();
    }

    public RecordEditorImp(ChildInfo childInfo) {
        this.record = null;
        this.familyId = childInfo.familyId();
        this.childs.add(Long.valueOf(childInfo.childId()));
        this.photos = new ArrayList();
    }

    public IRecord getRecord() {
        return this.record;
    }

    public void commit() {
        // Runs on every path, including a new record that was marked removed.
        clearRemovedPhotos();
        if (this.record == null) {
            if (!this.deleted) {
                RecordData data = new RecordData();
                // A recordTime of 0 means no time was chosen, so now is used.
                data.createTime = this.recordTime > 0 ? this.recordTime : System.currentTimeMillis();
                data.setChilds(this.childs);
                data.uploadStatus = RecordData.NeedUploadStatus.kNeedUploadRecord;
                data.text = this.content;
                if (!(this.photos == null || this.photos.isEmpty())) {
                    ArrayList<RecordPhotoData> rpd = new ArrayList();
                    Iterator iter = this.photos.iterator();
                    while (iter.hasNext()) {
                        RecordEditorPhoto editorPhoto = (RecordEditorPhoto) iter.next();
                        rpd.add(new RecordPhotoData(editorPhoto.path, editorPhoto.thumbnailPath));
                    }
                    data.restRecordPhotos(rpd);
                }
                data.saveToDb();
                FamilyRecordMgr mgr = ShuiDi.instance().getRecordManager().familyRecordMgr(this.familyId);
                mgr.addNewCreatedRecord(data);
                mgr.refresh(null);
            }
        } else {
            if (this.deleted) {
                // A removal deletes the photo files and marks the data for a remove upload; the
                // data is still saved below.
                this.record.recordData.prepareRemove();
                this.record.recordData.uploadStatus = RecordData.NeedUploadStatus.kNeedUploadRemove;
            } else {
                if (this.recordTime > 0) {
                    this.record.recordData.createTime = this.recordTime;
                }
                this.record.recordData.setChilds(this.childs);
                this.record.recordData.text = this.content;
                this.record.recordData.uploadStatus = RecordData.NeedUploadStatus.kNeedUploadRecord;
                ArrayList<RecordPhotoData> rpd = new ArrayList();
                if (!(this.photos == null || this.photos.isEmpty())) {
                    Iterator iter = this.photos.iterator();
                    while (iter.hasNext()) {
                        RecordEditorPhoto editorPhoto = (RecordEditorPhoto) iter.next();
                        // Three cases: a newly picked photo with no record photo, a record photo
                        // not yet uploaded (pic id 0 or less) that is rebuilt from its paths, and
                        // an uploaded photo that is kept by id only.
                        if (editorPhoto.recordPhoto == null) {
                            rpd.add(new RecordPhotoData(editorPhoto.path, editorPhoto.thumbnailPath));
                        } else if (editorPhoto.recordPhoto.getPicId() <= 0) {
                            rpd.add(new RecordPhotoData(editorPhoto.recordPhoto.getPicPath(), editorPhoto.recordPhoto.getPicThumbnailPath()));
                        } else {
                            rpd.add(new RecordPhotoData(editorPhoto.recordPhoto.getPicId()));
                        }
                    }
                }
                this.record.recordData.restRecordPhotos(rpd);
            }
            this.record.recordData.saveToDb();
            FamilyRecordMgr mgr = ShuiDi.instance().getRecordManager().familyRecordMgr(this.familyId);
            if (this.deleted) {
                // The manager's map is keyed by server id.
                mgr.records.remove(Long.valueOf(this.record.recordData.serverId));
            } else {
                // commitRecord flags a re-upload if one is running, and reloadData rebuilds the
                // photo wrappers from the new data.
                this.record.commitRecord();
                this.record.reloadData();
            }
            if (!this.deleted) {
                Log.d("record", "record commit photo count:" + (this.record.photos == null ? 0 : this.record.photos.size()));
            }
            mgr.updateChildRecordQueriers();
            mgr.refresh(null);
        }
    }

    /**
     * For existing record photos the paths come from the photo and thumbnail objects; for new
     * ones, from the editor photo itself.
     */
    private void clearRemovedPhotos() {
        if (this.removedPhotos != null) {
            for (RecordEditorPhoto editorPhoto : this.removedPhotos) {
                String path;
                String thumbPath;
                if (editorPhoto.recordPhoto != null) {
                    RecordPhoto recordPhoto = editorPhoto.recordPhoto;
                    path = recordPhoto.getPhoto().path();
                    if (path != null) {
                        new File(path).delete();
                    }
                    thumbPath = recordPhoto.getThumbnail().path();
                    if (thumbPath != null) {
                        new File(thumbPath).delete();
                    }
                } else {
                    path = editorPhoto.path;
                    if (path != null) {
                        new File(path).delete();
                    }
                    thumbPath = editorPhoto.thumbnailPath;
                    if (thumbPath != null) {
                        new File(thumbPath).delete();
                    }
                }
            }
        }
    }

    public void setTextContent(String content) {
        this.content = content;
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the editor.
     */
    public void setPhotos(List<RecordEditorPhoto> photos) {
        Log.d("record", "modify set photos size:" + (photos == null ? 0 : photos.size()));
        this.photos.clear();
        for (RecordEditorPhoto editorPhoto : photos) {
            this.photos.add(editorPhoto);
        }
    }

    public void setRemovedPhotos(List<RecordEditorPhoto> removedPhotos) {
        this.removedPhotos = removedPhotos;
    }

    /**
     * For example, if the old time is 30,600,000 ms (8.5 h) after its day begins, the result is
     * the chosen day's beginning plus 30,600,000 ms. A new record uses the current time as the old
     * time.
     */
    public void setRecordTime(long utcTime) {
        long oldTime;
        if (this.record == null) {
            oldTime = System.currentTimeMillis();
        } else {
            oldTime = this.record.getCreateTime();
        }
        // keep the time of day of the old time, on the chosen day
        this.recordTime = (TimeUtil.dayBeginningOf(utcTime) + oldTime) - TimeUtil.dayBeginningOf(oldTime);
    }

    public Collection<Long> childs() {
        return this.childs;
    }

    /**
     * An empty collection is ignored.
     */
    public void setChilds(Collection<Long> childIds) {
        if (!childIds.isEmpty()) {
            this.childs.clear();
            this.childs.addAll(childIds);
        }
    }

    /**
     * Only sets a flag; nothing changes until commit. A new record marked this way is never saved.
     */
    public void removeRecord() {
        this.deleted = true;
    }
}
