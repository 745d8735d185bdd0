/*
 * Reads and stores the description text belonging to a given media item.
 */
package cn.bridaren.shuidi.background.data.media;

public interface IMediaDesc {
    String descForIMedia(IMedia m);

    void updateDescForMedia(String desc, IMedia m);
}
