/*
 * Base for one news-feed event built from a ServerEvent. It maps the event Type to a comment/like
 * source type and to the server endpoints for liking, commenting and deleting comments. It also
 * exposes the event's member, child, family and time fields. Subclasses call
 * parseCommentsAndLikes() in their constructors after their own parsing, which fills the comment
 * and like-member lists kept by the base class. Whether the event belongs to one of the user's
 * families is asked of the child manager through the event's family ID.
 */
package cn.bridaren.shuidi.background.data.news;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLike;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLikeBaseImp;
import cn.bridaren.shuidi.background.data.common.comment.Comment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Event extends SrcWithCommentAndLikeBaseImp {

    /**
     * Integer codes as the server sends them. No constant uses 3.
     */
    public enum Type {
        kMediaGroup(-3),
        kUnKnow(-2),
        kNoGroupedMedias(-1),
        kPhoto(0),
        kVideo(1),
        kDynamicAlbum(2),
        kRecord(4),
        kSoundRecord(5),
        kHeight(6),
        kWeight(7),
        kSticker(8);

        private int value;
        Type(int v) {
            this.value = v;
        }

        public int toInt() {
            return value;
        }

        /**
         * Linear search over the constants. Any code without a constant, such as 3, maps to
         * kUnKnow instead of throwing.
         */
        public static Type valueOf(int t) {
            for(Type v : Type.values()) {
                if ( v.toInt() == t ) {
                    return v;
                }
            }
            return kUnKnow;
        }
    }

    /**
     * Source of all field data. Subclasses read its content JSON.
     */
    protected ServerEvent serverEvent;

    @Override
    protected boolean needCacheComment() {
        return false;
    }

    /**
     * Photos and videos share kMedia. kRecord, kUnKnow and kNoGroupedMedias match no case and give
     * null.
     */
    @Override
    protected SrcWithCommentAndLike.SrcType srcType() {
        SrcWithCommentAndLike.SrcType srcType = null;
        switch (type()) {
            case kPhoto:
            case kVideo:
                srcType = SrcType.kMedia;
                break;
            case kMediaGroup:
                srcType = SrcType.kMediaGroup;
                break;
            case kDynamicAlbum:
                srcType = SrcType.kDynamicAlbum;
                break;
            case kSoundRecord:
                srcType = SrcType.kSoundRecord;
                break;
            case kHeight:
                srcType = SrcType.kHeight;
                break;
            case kWeight:
                srcType = SrcType.kWeight;
                break;
            case kSticker:
                srcType = SrcType.kSticker;
                break;
        }
        return srcType;
    }

    /**
     * The endpoint is chosen by type. kRecord has endpoints here although srcType() gives it none,
     * and kUnKnow and kNoGroupedMedias get null.
     */
    @Override
    protected String getRemoveCommentUrl() {
        String url = null;
        switch (type()) {
            case kPhoto:
            case kVideo:
                url = ServerConfig.urlWithSuffix("delete_comments.php");
                break;
            case kMediaGroup:
                url = ServerConfig.urlWithSuffix("delete_pics_gno_comments.php");
                break;
            case kDynamicAlbum:
                url = ServerConfig.urlWithSuffix("delete_album_comments.php");
                break;
            case kSoundRecord:
                url = ServerConfig.urlWithSuffix("delete_voice_comments.php");
                break;
            case kHeight:
                url = ServerConfig.urlWithSuffix("delete_height_comments.php");
                break;
            case kWeight:
                url = ServerConfig.urlWithSuffix("delete_weight_comments.php");
                break;
            case kSticker:
                url = ServerConfig.urlWithSuffix("delete_stickers_comments.php");
                break;
            case kRecord:
                url = ServerConfig.urlWithSuffix("delete_record_comments.php");
                break;
        }
        return url;
    }

    @Override
    protected String getLikeUrl() {
        String url = null;
        switch (type()) {
            case kPhoto:
            case kVideo:
                url = ServerConfig.urlWithSuffix("favor_media.php");
                break;
            case kMediaGroup:
                url = ServerConfig.urlWithSuffix("favor_pics_gno.php");
                break;
            case kDynamicAlbum:
                url = ServerConfig.urlWithSuffix("favor_album.php");
                break;
            case kSoundRecord:
                url = ServerConfig.urlWithSuffix("favor_voice.php");
                break;
            case kHeight:
                url = ServerConfig.urlWithSuffix("favor_height.php");
                break;
            case kWeight:
                url = ServerConfig.urlWithSuffix("favor_weight.php");
                break;
            case kSticker:
                url = ServerConfig.urlWithSuffix("favor_stickers.php");
                break;
            case kRecord:
                url = ServerConfig.urlWithSuffix("favor_record.php");
                break;
        }
        return url;
    }

    /**
     * Same type mapping as the delete and like URLs, except that records use the v2 comment
     * endpoint.
     */
    @Override
    protected String getCommentUrl() {
        String url = null;
        switch (type()) {
            case kPhoto:
            case kVideo:
                url = ServerConfig.urlWithSuffix("comment_media.php");
                break;
            case kMediaGroup:
                url = ServerConfig.urlWithSuffix("comment_pics_gno.php");
                break;
            case kDynamicAlbum:
                url = ServerConfig.urlWithSuffix("comment_album.php");
                break;
            case kSoundRecord:
                url = ServerConfig.urlWithSuffix("comment_voice.php");
                break;
            case kHeight:
                url = ServerConfig.urlWithSuffix("comment_height.php");
                break;
            case kWeight:
                url = ServerConfig.urlWithSuffix("comment_weight.php");
                break;
            case kSticker:
                url = ServerConfig.urlWithSuffix("comment_stickers.php");
                break;
            case kRecord:
                url = ServerConfig.urlWithSuffix("comment_record_v2.php");
                break;
        }
        return url;
    }

    /**
     * Null here. Comments and likes are filled from the event data by parseCommentsAndLikes().
     */
    @Override
    protected String getQueryCommentUrl() {
        return null;
    }

    @Override
    protected String getQueryLikeUrl() {
        return null;
    }

    @Override
    protected long srcId() {
        return serverEvent.getEventSrcId();
    }

    /**
     * Package-private. The counts come from the server event, but the comment and like lists are
     * filled only when a subclass calls parseCommentsAndLikes().
     */
    Event(ServerEvent event) {
        this.serverEvent = event;
        commentCount = event.getCommentCount();
        likeCount = event.getLikeCount();
    }

    @Override
    public boolean canComment() {
        return true;
    }

    /**
     * True when the child manager has the event's family. Subclasses use this to choose the local
     * or the friend form of their content.
     */
    public boolean inMyChildList(){
        return ShuiDi.instance().getChildManagerImp().hasFamily(serverEvent.getFamilyId());
    }

    public boolean editAble(){
        return ShuiDi.instance().getChildManagerImp().familyEditAble(serverEvent.getFamilyId());
    }

    public Type type() {
        return serverEvent.getType();
    }

    public long getMemberId() {
        return serverEvent.getMemberId();
    }

    public String getMemberName() {
        return serverEvent.getMemberName();
    }

    public long getChildId() {
        return serverEvent.getChildId();
    }

    public String getChildName() {
        return serverEvent.getChildName();
    }

    public long getEventTime() {
        return serverEvent.getEventTime();
    }

    /**
     * Returns srcId(), so a subclass that overrides srcId changes this value too.
     */
    public long getSrcDataId() {
        return srcId();
    }

    protected void parseCommentsAndLikes() {
        //parse comments
        parseComments(serverEvent.getCommentsData());

        //parse like
        parseLikeMembers(serverEvent.getJsonLikeMembers());
    }

    /**
     * A missing or empty array leaves the current comment list as it is. Otherwise a new list
     * replaces it, and entries for which createComment returns null are skipped. The list is
     * sorted in every case.
     */
    protected void parseComments(JSONArray jsonComments) {
        if (jsonComments != null && jsonComments.length() != 0) {

            comments = new ArrayList<>();

            int count = jsonComments.length();
            for (int i = 0; i != count; ++i) {
                JSONObject jsonComment = jsonComments.optJSONObject(i);
                Comment comment = Comment.createComment(jsonComment);

                if (comment != null) {
                    comments.add(comment);
                }
            }
        }

        sortCommentsByCreateTime();
    }

    /**
     * A missing array clears any existing list. With an array, an existing list is cleared and
     * refilled. A new list is created only when the array has entries, so an empty array with no
     * list leaves likeMembers null.
     */
    protected void parseLikeMembers(JSONArray jsonLikeMembers) {
        if (jsonLikeMembers != null) {
            int count = jsonLikeMembers.length();

            if (count > 0 && likeMembers == null) {
                likeMembers = new ArrayList<Member>();
            } else if (likeMembers != null) {
                likeMembers.clear();
            }

            for (int i = 0; i != count; ++i) {
                JSONObject jsonMember = jsonLikeMembers.optJSONObject(i);

                long id = jsonMember.optLong("id");
                String name = jsonMember.optString("name");

                likeMembers.add(new Member(id, name));
            }
        } else if (likeMembers != null) {
            likeMembers.clear();
        }
    }

}
