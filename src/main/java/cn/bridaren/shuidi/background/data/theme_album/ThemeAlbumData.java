/*
 * Holds the fields shared by every theme album variant and leaves page access and editability to
 * subclasses. Values are set once through the constructor. The share-to-show accessors default to
 * false and to doing nothing, so read-only variants need not override them.
 */
package cn.bridaren.shuidi.background.data.theme_album;

public abstract class ThemeAlbumData {
    protected long id;
    protected long createMemberId;
    protected long familyId;

    protected long createTime;
    protected String name;
    protected String createMemberName;
    protected int type;

    protected ThemeAlbumData(long id, long createMemberId, String createMemberName, long createTime, String name, long familyId, int type) {
        this.id = id;
        this.createMemberId = createMemberId;
        this.createTime = createTime;
        this.name = name;
        this.type = type;
        this.familyId = familyId;
        this.createMemberName = createMemberName;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }

    /**
     * This is the default for variants with no share state; ThemeAlbumDataImp overrides both this
     * and setShareToShow.
     */
    public boolean sharedToShow() {
        return false;
    }

    public void setShareToShow(boolean shareToShow) {
    }

    public abstract int itemCount();

    public abstract ThemeAlbumPageData itemAt(int index);

    public abstract boolean editAble();
}
