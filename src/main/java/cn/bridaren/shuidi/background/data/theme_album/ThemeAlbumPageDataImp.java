/*
 * Holds one editable theme album page that is backed by a local media item, and keeps it in step
 * with a local table through saveToDb. A page is built in one of three ways: from a stored row,
 * where createFromDbInfo looks up the media and rebuilds the page from its JSON info column; from
 * a media item or text picked locally, with status kNew and no ids yet; or from a server page
 * list, which saveServerInfoPagesToDb writes straight to the table. setText and setVoice turn a
 * kNormal page into kModified. getEditor hands out one shared ThemeAlbumPageEditor, which later
 * commits its staged changes back here.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.FileBase;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.base.file.Voice;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.ui.config.DateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ThemeAlbumPageDataImp extends ThemeAlbumPageData {

    /**
     * -1 is also the literal this class stores in id, dbId and the album ids while no row or
     * server record exists.
     */
    public static final int kNoneId = -1;

    /**
     * Keys of the JSON info column. toJson writes them, and the row constructor and
     * createFromDbInfo read them back.
     */
    private static final String kVoice = "vc";
    private static final String kText = "text";
    private static final String kMediaType = "media type";
    private static final String kMediaServerId = "media server id";
    private static final String kMediaId = "mediaId";

    /**
     * Local id of the page's media, or -1 when the media is not known locally.
     */
    private int mediaId;
    protected Status status;
    /**
     * Server id of the media. A value of 0 or less means none is known.
     */
    private long mediaServerId;
    /**
     * Row id in the page table, or -1 until saveToDb inserts a row.
     */
    private long dbId;
    /**
     * Server id of the page, or -1 until the server has assigned one.
     */
    private long id;

    /**
     * Resolved media object. It is null for text-only pages and for pages built from server data.
     */
    IMedia media;

    /**
     * Result of getMedia, built on the first call and reused after that.
     */
    private IFile mediaFile;

    long albumDbId;

    /**
     * Set lazily by getEditor and cleared by the editor's releaseEditor.
     */
    ThemeAlbumPage.Editor editor;

    long getDbId() {
        return dbId;
    }

    @Override
    public ThemeAlbumPage.PageMediaType getMediaType() {
        return type;
    }

    @Override
    public String getDataText() {
        // Formats the taken time as a year, month and day label with Chinese unit characters.
        DateFormat df = DateFormat.instance(mediaTakenTime);
        return df.year() + "年" + df.month() + "月" + df.day() + "日";
    }

    /**
     * Rebuilds a page from a stored row. media must be non-null, since its serverID is read. dbId
     * is set, so the saveToDb call at the end takes the existing-row branch.
     */
    private ThemeAlbumPageDataImp(long dbId, long id, long albumDbId, long albumId, long takenTime, int status, JSONObject info, IMedia media) {
        this.media = media;
        this.id = id;
        this.dbId = dbId;

        boolean needResave = false;
        // optLong gives 0 for a missing key, so the check below covers both a missing id and -1.
        // If the media has gained a server id since the row was written, that id is copied in and
        // the row is rewritten.
        this.mediaServerId = info.optLong(kMediaServerId);
        if (mediaServerId <= 0 && media.serverID() > 0) {
            mediaServerId = media.serverID();
            needResave = true;
        }
        this.mediaId = info.optInt(kMediaId);
        // The null fallback keeps an absent text as null, so toJson will leave it out again.
        this.text = info.optString(kText, null);

        this.albumDbId = albumDbId;
        this.albumServerId = albumId;

        this.mediaTakenTime = takenTime;
        this.status = Status.valueOf(status);
        this.type = ThemeAlbumPage.PageMediaType.valueOf(info.optInt(kMediaType));

        // userVoice is set only when a voice is stored. Otherwise it keeps whatever the parent
        // holds.
        if (info.has(kVoice)) {
            this.voice = ThemeAlbumVoiceData.createFromInfo(info.optJSONObject(kVoice));
            this.userVoice = new Voice(voice.getVoiceId(), voice.getSavePath(), voice.getCachePath(), voice.getVoiceDuration());
        } else {
            this.voice = null;
        }

        // Saving runs last because toJson reads text, type and voice, and those are only filled in
        // above.
        if (needResave) {
            saveToDb();
        }
    }

    /** 静态方法将数据库记录转化为实例 */
    static ThemeAlbumPageDataImp createFromDbInfo(long dbId, long id, long albumDbId, long albumId,
                                                  long takenTime, int status, JSONObject info) {

        // Looks the media up by server id when one is stored, otherwise by local id. A null result
        // means the row's media can no longer be found, and no page is built.
        long mediaServerId = info.optLong(kMediaServerId);
        int mediaId = info.optInt(kMediaId);

        IMedia media;
        if (mediaServerId <= 0) {
            media = ShuiDi.instance().getMediaManager().mediaWithID(mediaId);
        } else {
            media = ShuiDi.instance().getMediaManager().mediaWithServerID(mediaServerId);
        }

        if (media == null) {
            return null;
        }

        return new ThemeAlbumPageDataImp(dbId, id, albumDbId, albumId, takenTime, status, info, media);
    }

    /**
     * 本地新建的绘本节详细内容页
     * @param media 页所对应的媒体文件
     */
    ThemeAlbumPageDataImp(IMedia media) {

        // Page created from a local media item. It has no row or server id, so its first saveToDb
        // inserts a new row with status kNew.
        this.id = -1;
        this.dbId = -1;
        this.mediaServerId = media.serverID();
        this.mediaId = media.mediaID();
        this.text = null;
        this.albumDbId = -1l;
        this.albumServerId = -1l;
        this.mediaTakenTime = media.takenTimeMillis();
        this.status = Status.kNew;

        // Any media type other than photo is treated as video.
        if (media.type() == IMedia.kPhoto) {
            this.type = ThemeAlbumPage.PageMediaType.kPhoto;
        } else {
            this.type = ThemeAlbumPage.PageMediaType.kVideo;
        }
        this.media = media;
        this.voice = null;
    }

    /**
     * 本地新建的绘本节详细内容页(仅text)
     */
    ThemeAlbumPageDataImp(String text) {

        // Text-only page. Media type, taken time and album ids are not set here.
        this.id = -1;
        this.dbId = -1;
        this.status = Status.kNew;
        this.voice = null;
        this.mediaId = -1;
        this.mediaServerId = -1;
        this.text = text;
    }

    /**
     * Switches the page to another media item and resets both album ids to -1. The status is not
     * changed.
     */
    void setMedia(IMedia media) {
        this.mediaServerId = media.serverID();
        this.mediaId = media.mediaID();
        this.albumDbId = -1;
        this.albumServerId = -1;
        this.mediaTakenTime = media.takenTimeMillis();
        if (media.type() == IMedia.kPhoto) {
            this.type = ThemeAlbumPage.PageMediaType.kPhoto;
        } else {
            this.type = ThemeAlbumPage.PageMediaType.kVideo;
        }
        this.media = media;
    }

    /**
     * Only dbId is set, so saveToDb takes the no-row branch, which is keyed by the server id.
     */
    private ThemeAlbumPageDataImp() {
        this.dbId = -1;
    }

    /**
     * Writes each server page entry to the table. An entry with del == 1 deletes the row holding
     * that server id. Any other entry is inserted when no row has its server id, and replaces an
     * existing row only when that row is kNormal, so rows with pending local changes are left as
     * they are.
     */
    static void saveServerInfoPagesToDb(long albumDbId, long albumId, JSONArray jsonPages) {
        int size = jsonPages.length();
        for (int i = 0; i != size; ++i) {
            JSONObject jsonPage = jsonPages.optJSONObject(i);
            long id = jsonPage.optLong("id");

            if (jsonPage.optInt("del") == 1) {
                ThemeAlbumPageDataImp imp = new ThemeAlbumPageDataImp();
                imp.id = id;
                imp.status = Status.kRemoved;
                imp.saveToDb();
            } else {
                // The server sends seconds; multiplying by 1000 gives milliseconds, for example
                // 1500000000 becomes 1500000000000.
                long createTime = jsonPage.optLong("t") * 1000;
                long mediaServerId = jsonPage.optLong("mid");
                ThemeAlbumPage.PageMediaType type = ThemeAlbumPage.PageMediaType.valueOf(jsonPage.optInt("mtype"));
                String text = jsonPage.optString("text");
                ThemeAlbumPageDataImp imp = new ThemeAlbumPageDataImp();
                imp.id = id;
                imp.albumDbId = albumDbId;
                imp.albumServerId = albumId;
                imp.mediaServerId = mediaServerId;
                imp.type = type;

                // The media may not exist locally yet. In that case the local id is stored as -1.
                IMedia media = ShuiDi.instance().getMediaManager().mediaWithServerID(mediaServerId);
                if (media != null) {
                    imp.mediaId = media.mediaID();
                } else {
                    imp.mediaId = -1;
                }

                imp.text = text;
                imp.status = Status.kNormal;
                imp.mediaTakenTime = createTime;

                // A server voice carries only an id and a duration. userVoice is not built here,
                // but this object is used only to write the row.
                if (jsonPage.has("v")) {
                    JSONObject jsonVoice = jsonPage.optJSONObject("v");
                    long voiceId = jsonVoice.optLong("id");
                    int duration = jsonVoice.optInt("t");

                    imp.voice = new ThemeAlbumVoiceData(voiceId, duration);
                }

                imp.saveToDb();
            }
        }
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public boolean editAble() {
        return true;
    }

    @Override
    public ThemeAlbumPage.Editor getEditor() {
        // One editor is created on demand and returned on every call until releaseEditor clears
        // it.
        if (this.editor == null) {
            this.editor = new ThemeAlbumPageEditor(this);
        }
        return editor;
    }

    /** 获取各绘本的server(id) */
    public long getAlbumServerId() {
        return albumServerId;
    }

    public long getServerId() {
        return id;
    }

    boolean inDb() {
        return this.dbId == -1;
    }

    /**
     * 编辑数据后保存到数据库
     */
    public void saveToDb() {

        // Two paths. With no row yet (dbId -1), the page is matched by its server id. Otherwise
        // the existing row is re-read and rewritten.
        if (this.dbId == -1) {
            // A removed page without a row is deleted by server id when it has one. A page with no
            // server id has nothing stored, so nothing is written.
            if (this.status == Status.kRemoved) {
                if (this.id != -1) {
                    TableThemeAlbumPage.removeByServerId(ShuiDi.instance().getDB(), id);
                }
            } else {
                if (this.id != -1) {

                    // 若serverId不为-1，则校验数据库中是否存在此服务器为id的数据
                    // 若存在，更新，否则新建并保存
                    TableThemeAlbumPage.StatusInfo statusInfo =
                            TableThemeAlbumPage.queryStatusInfoByServerID(ShuiDi.instance().getDB(), id);
                    // No row has this server id yet, so a new row is inserted and its id is kept.
                    if (statusInfo == null) {
                        dbId = TableThemeAlbumPage.insert(ShuiDi.instance().getDB(), id,
                                albumDbId, albumServerId, mediaTakenTime, toJson(), status.toInt());
                    } else {
                        dbId = statusInfo.dbID;
                        // A row that exists but is not kNormal has local changes waiting. Its dbId
                        // is adopted, but the row is not overwritten.
                        if (Status.kNormal.toInt() == statusInfo.status) {
                            TableThemeAlbumPage.replace(ShuiDi.instance().getDB(), dbId, id,
                                    albumDbId, albumServerId, mediaTakenTime, toJson(), status.toInt());
                        }
                    }
                } else {
                    // A new local page has no server id, so a fresh row is always inserted.
                    dbId = TableThemeAlbumPage.insert(ShuiDi.instance().getDB(), this.id,
                            albumDbId, albumServerId, mediaTakenTime, toJson(), status.toInt());
                }
            }
        } else {
            // The existing row is re-read to pick up the server id and status that other code may
            // have written since this page was loaded.
            TableThemeAlbumPage.StatusInfo statusInfo =
                    TableThemeAlbumPage.queryStatusInfo(ShuiDi.instance().getDB(), (int) dbId);
            if (statusInfo == null) {
                // The row was deleted while the page was being edited, so nothing is written.
                LogEx.i("has deleted when edit");
            } else {
                // Adopts the server id if one was stored after this object was created.
                if (-1 == id) {
                    id = statusInfo.serverID;
                }

                // A kNew status is merged with the stored one. A stored kNormal becomes kModified
                // so the change is recorded. Any other stored status, such as kNew, is kept.
                if (Status.kNew == status) {
                    Status st = Status.valueOf(statusInfo.status);
                    if (Status.kNormal == st) {
                        status = Status.kModified;
                    } else {
                        status = st;
                    }
                }

                // A removed page that never reached the server has its row deleted. Any other
                // page, including a removed one with a server id, is rewritten with its status.
                if (status == Status.kRemoved && id == -1) {
                    TableThemeAlbumPage.removeByDbId(ShuiDi.instance().getDB(), dbId);
                } else {
                    TableThemeAlbumPage.replace(ShuiDi.instance().getDB(), dbId, id,
                            albumDbId, albumServerId, mediaTakenTime, toJson(), status.toInt());
                }
            }
        }
    }

    private JSONObject toJson() {

        // Text and voice are written only when present, to match the has and optString checks on
        // load.
        JSONObject json = new JSONObject();

        try {
            if (text != null) {
                json.put(kText, text);
            }

            json.put(kMediaId, mediaId);
            json.put(kMediaServerId, mediaServerId);
            json.put(kMediaType, type.toInt());

            if (voice != null) {
                json.put(kVoice, voice.toJson());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public void setText(String text) {
        // Changes the text only when the old and new values differ, with two nulls counting as
        // equal. For example, "a" to "a" makes no change, null to "a" updates it, and null to null
        // makes no change.
        if ((text == null || this.text == null || !text.equals(this.text)) &&
                (text != null || this.text != null)) {
            this.text = text;
            updateStatusToModified();
        }
    }

    public void setVoice(String voicePath, int duration) {

        // A null path removes the voice, and returns without touching the status if there was
        // none. A non-null path always replaces the voice, even with the same path.
        if (voicePath == null) {
            if (voice == null) {
                return;
            } else {
                voice = null;
                userVoice = null;
            }
        } else {
            this.voice = new ThemeAlbumVoiceData(voicePath, duration);
            this.userVoice = new Voice(voice.getVoiceId(), voice.getSavePath(), voice.getCachePath(), voice.getVoiceDuration());
        }

        updateStatusToModified();
    }

    /**
     * Only kNormal moves to kModified. kNew and kRemoved pages keep their status, so a new page is
     * still treated as new.
     */
    private void updateStatusToModified() {
        if (status == Status.kNormal) {
            status = Status.kModified;
        }
    }

    public int getMediaLocolId() {
        return mediaId;
    }

    @Override
    public long getMediaServerId() {
        return mediaServerId;
    }

    public void setMediaServerId(long mediaServerId) {
        this.mediaServerId = mediaServerId;
    }

    @Override
    public long pageMediaId() {
        // Returns the media's server id, the same value as getMediaServerId.
        return mediaServerId;
    }

    @Override
    public IFile getMedia() {

        // Uses the media's own image when it has a local path. Otherwise it uses a middle-size
        // image file named by the media server id under the album photo path. Returns null when
        // there is no media.
        if (this.mediaFile == null) {
            if (this.media == null) {
                return null;
            }
            String path = this.media.image().path();
            if (path != null) {
                this.mediaFile = this.media.image();
            } else {
                this.mediaFile = new FileBase(IFile.FileType.kFileMiddleImage, this.mediaServerId, null,
                        ThemeAlbum.buildPhotoPath(this.mediaServerId));
            }
        }
        return mediaFile;
    }

    IMedia getMediaData() {
        return this.media;
    }

    @Override
    public IThumbnail getThumbnail() {
        return media == null ? null : media.thumbnail();
    }

    void setId(long id) {
        this.id = id;
    }
}
