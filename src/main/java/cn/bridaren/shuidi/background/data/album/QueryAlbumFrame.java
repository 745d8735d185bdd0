/*
 * One page of a server-queried album, built from a frame JSON object whose text and ordered media
 * server ids are read once in the constructor. photos() turns the ids into paths of cached
 * mid-size photo files, and getDownloader() builds a single AlbumOneFrameDownloader over the same
 * files. The title lives only in memory, and medias() returns null.
 */
package cn.bridaren.shuidi.background.data.album;

import cn.bridaren.shuidi.background.base.file.FileBuilder;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.media.IMedia;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryAlbumFrame implements IAlbumFrame {
    final String _text;
    final ArrayList<Long> _mediaServerIDs = new ArrayList<>();
    private String _title;
    private AlbumOneFrameDownloader _downloader;

    public QueryAlbumFrame(JSONObject object) {
        // "text" is null when absent; with no "ids" array the id list stays empty.
        _text = object.optString("text", null);
        JSONArray array = object.optJSONArray("ids");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                _mediaServerIDs.add(array.optLong(i));
            }
        }
    }

    @Override
    public String getTitle() {
        return _title;
    }

    @Override
    public void setTitle(String title) {
        _title = title;
    }

    @Override
    public String text() {
        return _text;
    }

    @Override
    public ArrayList<String> photos() {
        ArrayList<String> paths = new ArrayList<>();
        for (Long mediaServerID : _mediaServerIDs) {
            IFile image = imageWithMediaServerID(mediaServerID);
            String path = image.path();
            // Entries whose path() is null are left out, so the result can be shorter than the id
            // list.
            if (image.path() != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    @Override
    public ArrayList<IMedia> medias() {
        return null;
    }

    @Override
    public AlbumOneFrameDownloader getDownloader() {
        // Created on first call from the ids in order, then reused.
        if (_downloader == null) {
            ArrayList<IFile> images = new ArrayList<>();
            for (Long mediaServerID : _mediaServerIDs) {
                IFile image = imageWithMediaServerID(mediaServerID);
                images.add(image);
            }
            _downloader = new AlbumOneFrameDownloader(images);
        }
        return _downloader;
    }

    /**
     * Uses the same FileBuilder call as QueryAlbum, so a frame and its album resolve an id to the
     * same cached file.
     */
    public static IFile imageWithMediaServerID(long mediaServerID) {
        return FileBuilder.buildCacheMidPhotoFile(mediaServerID);
    }
}
