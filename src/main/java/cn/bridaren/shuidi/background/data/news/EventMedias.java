/*
 * Holds several media events from one upload group as a single feed entry without comments or
 * likes: showCommentsAndLike and canComment are false and commentCount is 0. One constructor takes
 * ready-made media. The other resolves each event's media, reusing the media manager's copy for
 * the user's own families and building a FriendMedia otherwise.
 */
package cn.bridaren.shuidi.background.data.news;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.friend.FriendMedia;
import cn.bridaren.shuidi.background.data.media.IMedia;

import java.util.ArrayList;
import java.util.List;

public class EventMedias extends Event {

    List<IMedia> medias;
    List<ServerEvent> serverEvents;
    String group_str;

    /**
     * Both constructors need a non-empty list. The first event gives the base fields and the group
     * string.
     */
    EventMedias(List<ServerEvent> events, List<IMedia> medias) {
        super(events.get(0));
        group_str= events.get(0).getUploadGroupNo();
        this.medias=medias;
        serverEvents = events;
    }

    EventMedias(List<ServerEvent> events) {
        super(events.get(0));
        group_str= events.get(0).getUploadGroupNo();
        medias=new ArrayList<IMedia>();
        for(ServerEvent event: events){
            IMedia media;
            // inMyChildList reads the first event's family, so every event in the list gets the
            // same choice.
            if(inMyChildList()){
                media = ShuiDi.instance().getMediaManager().mediaWithServerID(event.getEventSrcId());
                if(media == null){
                    media = buildMedia(event);
                }
            }else {
                media = buildMedia(event);
            }
            medias.add(media);
        }
        serverEvents = events;
    }

    private IMedia buildMedia(ServerEvent event){
        return FriendMedia.buildFromServerInfo(event.getContentData(), event.getEventSrcId());
    }

    @Override
    public boolean showCommentsAndLike() {
        return false;
    }

    @Override
    public boolean canComment() {
        return false;
    }

    public List<IMedia> getMedias() {
        return medias;
    }

    /**
     * Fixed type, which Event.srcType() maps to null.
     */
    public Type type(){
        return Type.kNoGroupedMedias;
    }

    public int commentCount(){
       return 0;
    }
}
