/*
 * Base for record lists: subclasses fill records in query and report the result through the
 * listener. They call notifyUpdate when the list changes, so that a registered
 * RecordUpdateListener is told.
 */
package cn.bridaren.shuidi.background.data.record;

import java.util.ArrayList;

public abstract class RecordQuerier {
    public static final String kTag = "RecordQuerier";
    protected ArrayList<IRecord> records = new ArrayList<IRecord>();

    public interface RecordQuerierListener {
        public void onRecordQueryFinished(boolean succ, String errMsg);
    }

    public interface RecordUpdateListener{
        public void onRecordsUpdate();
    }

    public abstract boolean addAble();

    /**
     * Counts 0 if records is null; itemAt has no such guard and needs 0 <= index < itemCount().
     */
    public int itemCount() {
        return records == null ? 0 : records.size();
    }

    public IRecord itemAt(int index) {
        return records.get(index);
    }
    /**
     * Matches by equals and returns -1 when the record is absent.
     */
    public int indexOfItem(IRecord record){
        return records.indexOf(record);
    }

    public abstract void query(RecordQuerier.RecordQuerierListener l);


    RecordUpdateListener updateListener;
    public void setUpdateListener(RecordUpdateListener l){
        updateListener = l;
    }
    void  notifyUpdate(){
        if (updateListener != null){
            updateListener.onRecordsUpdate();
        }
    }




}
