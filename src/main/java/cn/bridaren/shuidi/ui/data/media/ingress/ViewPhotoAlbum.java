/*
 * Holds the state for picking media from timeline groups: the list of groups, how many items are
 * chosen, and the chosen items in each group.
 */
package cn.bridaren.shuidi.ui.data.media.ingress;

import cn.bridaren.shuidi.background.data.media.other.IMediaImporter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ViewPhotoAlbum {
    public List<IMediaImporter.TimeLineGroupMedias> groups;
    public int selectCount = 0;
    public HashMap<IMediaImporter.TimeLineGroupMedias, HashSet<IMediaImporter.MediaInfo>> checkedGroupMedia = new HashMap<IMediaImporter.TimeLineGroupMedias, HashSet<IMediaImporter.MediaInfo>>();
}
