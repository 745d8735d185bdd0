/*
 * Returns the sound records for one child, choosing the source by whether the child manager has
 * the child's family. For a family child, records come from that family's record manager. For any
 * other child, records come from the friend-record pull and are filtered here by child id. The
 * single FriendSoundRecordPull is created with the controller and exposed so that callers share
 * it.
 */
package cn.bridaren.shuidi.background.data.sound_record;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.ArrayList;
import java.util.List;

public class SoundRecordsController {
    private FriendSoundRecordPull friendSoundRecordPull;

    public SoundRecordsController() {
        friendSoundRecordPull = new FriendSoundRecordPull();
    }

    public FriendSoundRecordPull getFriendSoundRecordPull() {

        return friendSoundRecordPull;
    }

    public List<ISoundRecord> soundRecordList(ChildInfo childInfo) {
        List<ISoundRecord> listSoundRecord = null;
        if (ShuiDi.instance().getChildManagerImp().hasFamily(childInfo.familyId())) {
            SoundRecordManager soundRecordManager = ShuiDi.instance().getSoundRecordManager();
            FamilySoundRecordManager familyRecordManager = soundRecordManager.familySoundRecordManager(childInfo.familyId());
            listSoundRecord = familyRecordManager.getOneChildSoundRecords(childInfo.childId());
        }
        else {
            // The pulled friend list can hold records of several children, so it is narrowed to
            // this child.
            List<ISoundRecord> list = friendSoundRecordPull.getFriendSoundRecords();
            listSoundRecord = getOneChildSoundRecords(list, childInfo);
        }
        return listSoundRecord;
    }
    /**
     * Keeps list order; records with child ids 5, 7, 5 and a requested child id of 5 give the two
     * matching records. When nothing matches, an empty list is returned rather than null.
     */
    private List<ISoundRecord> getOneChildSoundRecords(List<ISoundRecord> list, ChildInfo childInfo) {
        List<ISoundRecord> listSoundRecord = new ArrayList<ISoundRecord>();
        for (int i=0; i<list.size();i++) {
            if (childInfo.childId() == list.get(i).childId()) {
                listSoundRecord.add(list.get(i));
            }
        }
        return listSoundRecord;
    }
}
