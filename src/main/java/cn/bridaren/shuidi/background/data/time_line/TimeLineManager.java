/*
 * Keeps one TimeLineOfMine per child id. A timeline is created on the first request and reused
 * afterwards until releaseTimeLine releases it and drops it from the cache.
 */
package cn.bridaren.shuidi.background.data.time_line;

import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.ArrayList;

public class TimeLineManager {
    ArrayList<TimeLineOfMine> lines = new ArrayList<>();

    public TimeLine timeLineOfChild(ChildInfo childInfo) {
        for (TimeLineOfMine timeLine : lines) {
            if (timeLine.childInfo.childId() == childInfo.childId()) {
                return timeLine;
            }
        }
        TimeLineOfMine timeLine = new TimeLineOfMine(childInfo);
        lines.add(timeLine);
        return timeLine;
    }

    public void releaseTimeLine(TimeLine line) {
        line.release();
        lines.remove(line);
    }

    public void onTimelineDataUpdate(ChildInfo childInfo) {
        // Goes through timeLineOfChild, so an update for a child with no timeline yet creates one
        // first.
        TimeLine line = timeLineOfChild(childInfo);
        line.reloadTimeLine();
        line.notifyUpdate();
    }

}
