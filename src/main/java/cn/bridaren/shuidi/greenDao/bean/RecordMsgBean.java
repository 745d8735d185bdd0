/*
 * Mutable record for one record item of a message: a nullable Long id, three long fields and four
 * strings, built empty or from every field in declaration order.
 */
package cn.bridaren.shuidi.greenDao.bean;

/**
 * 消息中的一条记录 (greenDAO 表 RECORD_MSG_BEAN)
 */
public class RecordMsgBean {

    private Long id;
    private long serverId;
    private long createTime;
    private long createrId;
    private String title;
    private String creator;
    private String childs;
    private String photos;

    /**
     * Leaves id and all strings null and the three longs 0.
     */
    public RecordMsgBean() {
    }

    /**
     * serverId, createTime and createrId are all long, and title through photos are all String.
     * Swapping two parameters within a group compiles yet mixes the values, so call sites must
     * keep this order.
     */
    public RecordMsgBean(Long id, long serverId, long createTime, long createrId, String title, String creator, String childs, String photos) {
        this.id = id;
        this.serverId = serverId;
        this.createTime = createTime;
        this.createrId = createrId;
        this.title = title;
        this.creator = creator;
        this.childs = childs;
        this.photos = photos;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreaterId() {
        return createrId;
    }

    public void setCreaterId(long createrId) {
        this.createrId = createrId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getChilds() {
        return childs;
    }

    public void setChilds(String childs) {
        this.childs = childs;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

}
