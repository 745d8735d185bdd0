/*
 * Event for a group of media, built from a group JSON object and the list of events with their
 * media. The first event supplies the base event fields. Comments, likes, counts, group number,
 * title, place and time come from the group JSON and override what the base constructor set. The
 * group number serves as the source ID for comments and likes.
 */
package cn.bridaren.shuidi.background.data.news;

import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLike;
import cn.bridaren.shuidi.background.data.media.IMedia;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventMediaGroup extends Event {
    private ArrayList<IMedia> medias = new ArrayList<IMedia>();
    private long groupNo;
    private String title;
    private String where;
    private long when;

    /**
     * The list must not be empty, since its first entry supplies the base event.
     */
    EventMediaGroup(JSONObject jsonGroupInfo,
                    List<NewsFeed.EventAndMedia> eventAndMedias) {
        super(eventAndMedias.get(0).event);
        for (NewsFeed.EventAndMedia eventMedia : eventAndMedias) {
            medias.add(eventMedia.media);
        }

        // Read from the group JSON instead of parseCommentsAndLikes(), so the group's own comments
        // and likes replace the first event's.
        parseComments(jsonGroupInfo.optJSONArray("comments"));
        parseLikeMembers(jsonGroupInfo.optJSONArray("favors"));
        commentCount = jsonGroupInfo.optInt("comment_num");
        likeCount = jsonGroupInfo.optInt("favor_num");
        groupNo = jsonGroupInfo.optLong("gno");
        // Gives null, not an empty string, when title or where is absent.
        title = jsonGroupInfo.optString("title", null);
        where = jsonGroupInfo.optString("where", null);
        // The server time is multiplied by 1000, so 1500 becomes 1500000.
        when = jsonGroupInfo.optLong("when") * 1000;
    }

    @Override
    protected long srcId() {
        return groupNo;
    }

    public List<IMedia> getMedias() {
        return medias;
    }

    @Override
    public Type type() {
        return Event.Type.kMediaGroup;
    }

    @Override
    protected SrcType srcType() {
        return SrcWithCommentAndLike.SrcType.kMediaGroup;
    }

    /**
     * The cover is the first media's server ID.
     */
    @Override
    protected long getCoverId() {
        return medias.get(0).serverID();
    }

    public String getTitle() {
        return title;
    }

    public String getWhere() {
        return where;
    }

    public long getWhen() {
        return when;
    }
}
