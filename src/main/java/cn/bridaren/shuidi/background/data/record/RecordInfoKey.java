/*
 * Key names for the record JSON stored in the local database, written by RecordData.toJson and
 * read by its database constructor.
 */
package cn.bridaren.shuidi.background.data.record;

class RecordInfoKey {
    public static final String kChilds = "cids";
    public static final String kCreateTime = "pt";
    public static final String kCreator = "cr";
    public static final String kCreatorId = "crId";
    public static final String kPictures = "pcs";
    public static final String kRecordContent = "ct";
    public static final String kRecordWaitUploadPics = "wpic";
}
