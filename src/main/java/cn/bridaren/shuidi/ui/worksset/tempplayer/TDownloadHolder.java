/*
 * Plain holder for a template id, type and downloaded byte count, with three message-code
 * constants.
 */
package cn.bridaren.shuidi.ui.worksset.tempplayer;

public class TDownloadHolder{
    public long templateId;
    public int type;
    public int downloadBytes;
    
    public static final int PBAR_MESSAGE = 1;
    public static final int DISMISS_COVER_MESSAGE = 2;
    public static final int ERROR_MESSAGE = 3;
    
}
