/*
 * Contract for the album music list: title and id lookup by index over musicCount() entries,
 * lookup by id, and adding local or server music; list refresh results go to the registered
 * listener.
 */
package cn.bridaren.shuidi.background.data.album;

public interface IAlbumMusicManager {

    void update();
    int musicCount();
    String musicTitleAtIndex(int index);
    int musicIDAtIndex(int index);
    AlbumMusic musicWithID(int musicID);

    int addLocalMusic(String musicPath, String title);
    void addServerMusic(long serverMusicId, String title);


    public interface UpdateMusicListListener {
        void onUpdateMusicListFinished(boolean succ, String path);
    }
    void setUpdateMusicListListener(UpdateMusicListListener l);
}
