/*
 * Event for a single photo or video. For the user's own families it reuses the media the
 * controller already holds under the event's source ID. Otherwise, or when no such media exists,
 * it builds a FriendMedia from the content JSON.
 */
package cn.bridaren.shuidi.background.data.news;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.friend.FriendMedia;
import cn.bridaren.shuidi.background.data.media.IMedia;

public class EventMedia extends Event {
    IMedia media;

    EventMedia(ServerEvent event) {
        super(event);
        if(inMyChildList()) {
            media = ShuiDi.controller().getMediaAll().mediaWithServerID(event.getEventSrcId());
            if(media == null) {
                buildMedia();
            }
        }else {
            buildMedia();
        }

        parseCommentsAndLikes();
    }

    /**
     * Uses the media's own server ID, which the constructor always sets.
     */
    @Override
    protected long getCoverId() {
        return media.serverID();
    }

    private void buildMedia() {
        media = FriendMedia.buildFromServerInfo(serverEvent.getContentData(), serverEvent.getEventSrcId());
    }

    public IMedia getMedia() {
        return media;
    }
}
