/*
 * Defines the data shapes and a shared grouping step for importing local media into per-day
 * timeline groups. Bucket lists of MediaInfo are flattened, marked imported when their localID is
 * in a given set, and given a fallback capture time. They are then sorted newest first and cut
 * into one TimeLineGroupMedias per calendar day. Subclasses supply their own analyze and import
 * steps, and report progress and the final result through IMediaImportListener.
 */
package cn.bridaren.shuidi.background.data.media.other;

import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupInfo;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public abstract class IMediaImporter {
    public interface IMediaImportListener{
        void onMediaImportedCountUpdate(int count, int total);
        void onMediaImportFinish(boolean ok, String errorString);
    }

    public static class MediaInfo{
        public boolean isPhoto;
        public String localID;
        public int mediaID;
        public String path;
        public int degree;
        public long dateTaken; //utc 时间，毫秒
        public long duration;
        /**
         * Set to true by analyzeBucketMedias when localID is in the given set. It is never cleared
         * there, so a true value from earlier input stays true.
         */
        public boolean imported = false;
    }

    public static class BucketMedias {
        public String bucketName;
        public int bucketId;
        public ArrayList<MediaInfo> medias;
    }

    public static class TimeLineGroupMedias{
        public ArrayList<MediaInfo> medias = new ArrayList<>();
        public long time;
        /**
         * Counts the medias in this group whose imported flag is false, incremented as each media
         * is appended during grouping.
         */
        public int unImportCount = 0;
        MediaGroupInfo groupInfo;
        public String title;

        /**
         * The group's time is taken from the group info, and the medias list starts empty.
         */
        public TimeLineGroupMedias(MediaGroupInfo info){
            groupInfo = info;
            time = info.time;
        }
        /**
         * Shares the same groupInfo and time as the source, but starts with an empty medias list,
         * unImportCount 0 and a null title.
         */
        public TimeLineGroupMedias(TimeLineGroupMedias gm){
            groupInfo = gm.groupInfo;
            time = gm.time;
        }
    }

    /**
     * Mutates every MediaInfo in place (imported flag and dateTaken) before grouping. A null
     * localIDs marks nothing as imported, and input with no medias yields an empty list.
     */
    public static List<TimeLineGroupMedias> analyzeBucketMedias(Collection<BucketMedias> bucketMediases, Set<String> localIDs, ChildInfo child){
        ArrayList<MediaInfo> _medias = new ArrayList<>();
        for (BucketMedias bm : bucketMediases){
            for (MediaInfo mi : bm.medias) {
                if (localIDs != null && localIDs.contains(mi.localID)){
                    mi.imported = true;
                }
                // A zero or negative capture time falls back to the file's last-modified time.
                // File.lastModified returns 0 for a missing file, and the next check catches that.
                if (mi.dateTaken <= 0){
                    File file = new File(mi.path);
                    mi.dateTaken = file.lastModified();
                    LogEx.w("fix media dateTaken: " + mi.dateTaken + ", path: " + mi.path);
                }
                // As a last resort, the current time is used so that every media has a positive
                // time for sorting and day bucketing.
                if (mi.dateTaken <= 0){
                    LogEx.e("invalid media dateTaken: " + mi.dateTaken + ", path: " + mi.path);
                    mi.dateTaken = System.currentTimeMillis();
                }
                _medias.add(mi);
            }
        }

        ArrayList<TimeLineGroupMedias> groups = new ArrayList<>();
        Comparator<MediaInfo> c = new Comparator<MediaInfo>(){
            @Override
            public int compare(MediaInfo lhs, MediaInfo rhs) {
                // Sorts by dateTaken descending, and equal times by mediaID ascending. For
                // example, (t=5,id=2) comes before (t=5,id=7), which comes before (t=3,id=1).
                return (lhs.dateTaken == rhs.dateTaken)?(lhs.mediaID <= rhs.mediaID? (lhs.mediaID == rhs.mediaID? 0 : -1) : 1) : ((lhs.dateTaken > rhs.dateTaken)? -1 : 1);
            }
        };
        Collections.sort(_medias, c);

        // The Calendar uses the default time zone, so day boundaries follow local time rather than
        // UTC.
        Calendar cal = Calendar.getInstance();
        int lastYear = -1;
        int lastDay = 0;
        long prevMediaTime = 0;
        TimeLineGroupMedias lastGroup = null;
        for(MediaInfo mi : _medias){
            cal.setTimeInMillis(mi.dateTaken);
            int _year = cal.get(Calendar.YEAR);
            int _day = cal.get(Calendar.DAY_OF_YEAR);

            // Because the list is sorted, each calendar day forms one contiguous run. For example,
            // items at Mar 3 10:00, Mar 3 08:00 and Mar 2 22:00 give two groups, the first holding
            // two items.
            if (_year != lastYear || lastDay != _day){
                if (lastGroup != null){
                    // prevMediaTime is the oldest time in the group being closed, since items run
                    // newest first.
                    lastGroup.groupInfo.updateMaxT(prevMediaTime);
                }
                // Each group is stamped with the dateTaken of its first and newest item.
                MediaGroupInfo groupInfo = new MediaGroupInfo(child, mi.dateTaken);
                lastGroup = new TimeLineGroupMedias(groupInfo);
                groups.add(lastGroup);

                lastYear = _year;
                lastDay = _day;
            }
            lastGroup.medias.add(mi);
            prevMediaTime = mi.dateTaken;
            if (!mi.imported){
                ++lastGroup.unImportCount;
            }
        }
        return groups;
    }

    public abstract List<TimeLineGroupMedias> analyzeBucketMedias(List<BucketMedias> bucketMediases);

    public abstract void importGroupMedias(List<TimeLineGroupMedias> groups, IMediaImportListener listener);
}
