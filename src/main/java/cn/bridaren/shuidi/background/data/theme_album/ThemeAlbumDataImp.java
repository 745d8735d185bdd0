/*
 * Represents a locally stored album and keeps its row in the album table in step with local edits
 * and with records from the server. Albums are built from a table row (createFromDbInfo), from
 * server JSON (saveServerInfoToDb), or as new local albums. Each change is written through
 * saveToDb, which chooses between insert, replace and delete using dbId, the server id and the
 * stored status. Fields without their own column travel in a JSON blob built by toJson. A
 * four-state share-to-show value tracks pending share and cancel requests; these are sent through
 * the sync object and settled in onReportFinished.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.ShuiDi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ThemeAlbumDataImp extends ThemeAlbumData implements ThemeAlbumSync.ReportShareToShowListener {
    /**
     * JSON key for hasReportCreated. The private constructor sets the flag true and the package
     * constructor sets it false, and a stored row without the key also reads as true.
     */
    public static final String kReportCreated = "report_created";
    boolean hasReportCreated;
    /**
     * Marks both id and dbId as not yet assigned; toJson leaves templateId out while it holds this
     * value.
     */
    final static long kNoneId = -1;
    //这个字段用来标识模板id，只做保存，做预留
    long templateId = kNoneId;
    long dbId = kNoneId;

    private final static String ktype = "type";
    private final static String kCreateMemberId = "createMemberId";
    private final static String kName = "name";
    private final static String kTemplateId = "tmp id";
    private final static String kCreateMemberName = "createMemberName";
    private final static String kSharedToShow = "share to show";

    /**
     * Share-to-show states. The two wait states are local requests the server has not yet
     * confirmed, and only they trigger a report; onReportFinished turns them into Show or No.
     */
    private final static int kBabyShowStateWaitShow = 1;
    private final static int kBabyShowStateWaitCancel = 2;
    private final static int kBabyShowStateShow = 3;
    private final static int kBabyShowStateNo = 4;
    int sharedToShow = kBabyShowStateNo;
    /**
     * Only loadPages fills this, so it stays null for albums built by the constructors alone, and
     * itemCount counts that as zero pages.
     */
    private ArrayList<ThemeAlbumPageDataImp> pages;
    protected Status status;

    /**
     * Used for albums that already exist on the server or in the table, so their creation counts
     * as already reported.
     */
    private ThemeAlbumDataImp(long id,
                              long createMemberId,
                              String createMemberName,
                              long createTime,
                              String name,
                              long familyId,
                              int type,
                              Status status) {
        super(id, createMemberId, createMemberName, createTime, name, familyId, type);
        this.status = status;
        this.hasReportCreated = true;
    }

    /**
     * Builds a new local album with no server id and no row yet; templateId is only kept so it can
     * be saved.
     */
    ThemeAlbumDataImp(long createMemberId, String createMemberName, long createTime, String name,
                      long familyId, int type, Status status, long tmpId) {
        super(kNoneId, createMemberId, createMemberName, createTime, name, familyId, type);
        this.status = status;
        this.templateId = tmpId;
        this.hasReportCreated = false;
    }

    /**
     * Rebuilds an album from a table row: the columns give the ids, time and status, and the JSON
     * blob gives the rest. dbId must be set before loadPages because pages are queried by it.
     */
    static ThemeAlbumDataImp createFromDbInfo(long dbId,
                                              long id,
                                              long familyId,
                                              long createTime,
                                              int status,
                                              JSONObject info) {
        String name = info.optString(kName, null);
        long member = info.optLong(kCreateMemberId);
        int type = info.optInt(ktype);
        String createMemberName = info.optString(kCreateMemberName, null);
        ThemeAlbumDataImp albumData = new ThemeAlbumDataImp(id, member, createMemberName, createTime, name, familyId, type, Status.valueOf(status));
        albumData.dbId = dbId;
        albumData.sharedToShow = info.optInt(kSharedToShow, kBabyShowStateNo);

        albumData.loadPages();
        albumData.templateId = info.optLong(kTemplateId, kNoneId);
        albumData.hasReportCreated = info.optBoolean(kReportCreated, true);
        return albumData;
    }

    /**
     * Stores one album record from the server. A record with del equal to 1 becomes a removed
     * album carrying only its server id, so saveToDb deletes its stored album and pages. Otherwise
     * ct is in seconds and is scaled to milliseconds (1600000000 becomes 1600000000000). A show
     * value of 1 maps to Show and any other value maps to No. Pages are saved after the album so
     * that the dbId set by saveToDb can link them.
     */
    static void saveServerInfoToDb(JSONObject info, long familyId) {
        long id = info.optLong("id");
        if (info.optInt("del", 0) == 1) {
            ThemeAlbumDataImp themeAlbumData = new ThemeAlbumDataImp(id, 0, null, 0, null, 0, 1, Status.kRemoved);
            themeAlbumData.saveToDb();
        } else {
            long createTime = info.optLong("ct") * 1000;
            info.optLong("mid");
            long createMemberId = info.optLong("cid");
            String createMemberName = info.optString("cn", null);
            int type = info.optInt("type");
            String name = info.optString("name");
            ThemeAlbumDataImp themeAlbumData = new ThemeAlbumDataImp(id, createMemberId, createMemberName, createTime, name, familyId, type, Status.kNormal);
            int babyShow = info.optInt("show", 0);
            if (babyShow == 1) {
                themeAlbumData.sharedToShow = kBabyShowStateShow;
            } else {
                themeAlbumData.sharedToShow = kBabyShowStateNo;
            }

            themeAlbumData.saveToDb();
            if (info.has("pages")) {
                JSONArray array = info.optJSONArray("pages");
                ThemeAlbumPageDataImp.saveServerInfoPagesToDb(themeAlbumData.dbId, themeAlbumData.id, array);
            }
        }
    }

    /**
     * Changes the name only when it differs, comparing null-safely. A change on a synced album
     * marks it modified, while new or already modified albums keep their status.
     */
    void setName(String name) {
        if ((name != null && this.name != null && name.equals(this.name))
                || (name == null && this.name == null)) {
        } else {
            this.name = name;
            if (this.status == Status.kNormal) {
                this.status = Status.kModified;
            }
        }
    }

    void setStatus(Status status) {
        this.status = status;
    }

    void setServerId(long serverId) {
        id = serverId;
    }

    long getDbId() {
        return dbId;
    }

    void saveToDb() {
        // With no row yet, the action depends on status and server id. Removed albums delete any
        // rows stored under the server id, albums from the server are inserted or refreshed, and
        // purely local albums are inserted.
        if (dbId == kNoneId) {
            //数据库中没有记录
            if (Status.kRemoved == status) {
                //如果是删除状态，这个时候，本地数据库查不到，同时服务器ID有效，直接删除页面，主相册
                // 否则无需存数据库
                if (kNoneId != id) {
                    TableThemeAlbumPage.removeByAlbumServerId(ShuiDi.instance().getDB(), id);
                    TableThemeAlbum.removeByServerId(ShuiDi.instance().getDB(), id);
                }
            } else {
                //如果不是删除状态，取决于服务器ID
                if (kNoneId != id) {
                    //如果服务器ID有效，从服务器创建
                    TableThemeAlbum.StatusInfo statusInfo = TableThemeAlbum.queryStatusInfoByServerID(ShuiDi.instance().getDB(), id);
                    if (statusInfo == null) {
                        //本地数据库中没有，保存
                        dbId = TableThemeAlbum.insert(
                                ShuiDi.instance().getDB(),
                                familyId,
                                createTime,
                                id,
                                status.toInt(),
                                toJson()
                        );
                    } else {
                        //本地数据库有，只更新本地数据库
                        dbId = statusInfo.dbID;
                        if (Status.kNormal.toInt() == statusInfo.status) {
                            //本地记录是normal状态才更新，否则保留本地未同步的修改
                            TableThemeAlbum.replace(
                                    ShuiDi.instance().getDB(),
                                    dbId,
                                    familyId,
                                    createTime,
                                    id,
                                    status.toInt(),
                                    toJson()
                            );
                        }
                    }
                } else {
                    //新建
                    dbId = TableThemeAlbum.insert(
                            ShuiDi.instance().getDB(),
                            familyId,
                            createTime,
                            id,
                            status.toInt(),
                            toJson()
                    );
                }
            }
        } else {
            //数据库中有记录
            TableThemeAlbum.StatusInfo statusInfo = TableThemeAlbum.queryStatusInfo(ShuiDi.instance().getDB(), (int) dbId);
            // The row has gone since this object was loaded, so nothing is written back.
            if (statusInfo == null) {
                LogEx.i("has deleted when edit");
            } else {
                // Picks up a server id that was assigned to the row after this object was loaded.
                if (kNoneId == id) {
                    id = statusInfo.serverID;
                }

                // A kNew object whose row already exists takes the row's stored status instead. A
                // synced row becomes modified so that this change is kept.
                if (Status.kNew == status) {
                    Status st = Status.valueOf(statusInfo.status);
                    if (Status.kNormal == st) {
                        status = Status.kModified;
                    } else {
                        status = st;
                    }
                }
                //新状态如果是删除状态
                if (Status.kRemoved == status) {
                    if (kNoneId == id) {
                        //主相册没有id，未发送到服务器 直接删除
                        TableThemeAlbum.removeByDbId(ShuiDi.instance().getDB(), dbId);
                        return;
                    } else {
                        //主相册所有数据包括页面都要删除
                        TableThemeAlbumPage.removeByAlbumDbId(ShuiDi.instance().getDB(), dbId);
                    }
                }

                //已有服务器id时，沿用按服务器id查到的记录的创建上报状态
                if (!hasReportCreated && id > 0) {
                    ThemeAlbumDataImp themeAlbumData = TableThemeAlbum.queryByServerId(ShuiDi.instance().getDB(), id);
                    if(themeAlbumData != null){
                        hasReportCreated = themeAlbumData.hasReportCreated;
                    }
                }
                // A removed album that has a server id also reaches this replace. Its pages are
                // gone, but its row stays with the removed status.
                TableThemeAlbum.replace(ShuiDi.instance().getDB(), dbId, familyId, createTime, id, status.toInt(), toJson());
            }
        }
    }

    /**
     * Serialises the fields that have no table column. If name is null, org.json's put drops the
     * key, and createFromDbInfo then reads the name back as null.
     */
    private JSONObject toJson() {
        JSONObject info = new JSONObject();
        try {
            info.put(kCreateMemberId, createMemberId);
            info.put(kName, name);
            info.put(ktype, type);
            info.put(kSharedToShow, sharedToShow);
            if (templateId != kNoneId) {
                info.put(kTemplateId, templateId);
            }
            info.put(kReportCreated, hasReportCreated);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    @Override
    public boolean sharedToShow() {
        boolean shared = false;
        // A pending share already counts as shared, and a pending cancel already counts as not
        // shared.
        switch (sharedToShow) {
            case kBabyShowStateShow:
            case kBabyShowStateWaitShow:
                shared = true;
                break;
        }
        return shared;
    }

    @Override
    public void setShareToShow(boolean shareToShow) {
        // Moves the state toward the request. For example, Show with false gives WaitCancel, while
        // WaitShow with false goes straight back to No. A request that matches the current state
        // leaves it unchanged. The state is always saved, and it is reported unless the album is
        // new.
        if (shareToShow) {
            if (sharedToShow == kBabyShowStateWaitCancel) {
                sharedToShow = kBabyShowStateShow;
            } else if (sharedToShow == kBabyShowStateNo) {
                sharedToShow = kBabyShowStateWaitShow;
            }
        } else {
            if (sharedToShow == kBabyShowStateWaitShow) {
                sharedToShow = kBabyShowStateNo;
            } else if (sharedToShow == kBabyShowStateShow) {
                sharedToShow = kBabyShowStateWaitCancel;
            }
        }
        saveToDb();
        if (status != Status.kNew) {
            //新建的主相册不在这里上报
            reportShareToBabyShow();
        }
    }

    /**
     * Sends a report only from the two wait states, passing this object as the listener so that
     * onReportFinished settles the state.
     */
    void reportShareToBabyShow() {
        if (status != Status.kNew) {
            if (sharedToShow == kBabyShowStateWaitShow) {
                ShuiDi.controller().getThemeAlbumManager().getSync().reportShareToShow(id, this);
            } else if (sharedToShow == kBabyShowStateWaitCancel) {
                ShuiDi.controller().getThemeAlbumManager().getSync().reportCancelShareToShow(id, this);
            }
        }
    }

    @Override
    public int itemCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public ThemeAlbumPageData itemAt(int index) {
        return pages.get(index);
    }

    /**
     * Needs dbId to be set first, because pages are looked up by the local row id.
     */
    void loadPages() {
        pages = TableThemeAlbumPage.queryPagesByAlbumDbId(ShuiDi.instance().getDB(), dbId);
    }

    @Override
    public boolean editAble() {
        // Whether an album can be edited is decided per family by the child manager and is not
        // stored on the album.
        return ShuiDi.instance().getChildManagerImp().familyEditAble(familyId);
    }

    @Override
    public void onReportFinished(boolean res) {
        // On failure the wait state stays, so the next reportShareToBabyShow call sends it again.
        // On success, WaitShow becomes Show and WaitCancel becomes No, and the change is saved.
        if (res) {
            if (sharedToShow == kBabyShowStateWaitShow) {
                sharedToShow = kBabyShowStateShow;
            } else if (sharedToShow == kBabyShowStateWaitCancel) {
                sharedToShow = kBabyShowStateNo;
            }
            saveToDb();
        }
    }
}
