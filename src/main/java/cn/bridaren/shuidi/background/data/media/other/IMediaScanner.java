/*
 * Contract for a scanner that finds new MediaInfo items, exposes their count and list, and
 * notifies a Listener on updates.
 */
package cn.bridaren.shuidi.background.data.media.other;

import java.util.ArrayList;

public interface IMediaScanner {
    void allScan();
    void sacn();
    ArrayList<IMediaImporter.MediaInfo> getNewMedias();
    int newMediaCount();
    void reset();
    interface Listener{
        void onNewMediaCountUpdate(ArrayList<IMediaImporter.MediaInfo> newMedias);
    }
    void setListener(Listener listener);

}
