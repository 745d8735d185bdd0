/*
 * Holds one album frame: a title, text and an ordered list of media, and derives views of that
 * list. These views are the image paths, a copy of the media, a JSON object with either local or
 * server IDs, and a downloader for the media images that is built once and reused.
 */
package cn.bridaren.shuidi.background.data.album;

import android.text.TextUtils;

import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.media.IMedia;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumFrame implements IAlbumFrame {
    private String _text;
    private AlbumOneFrameDownloader _downloader;
    private ArrayList<String> _paths;

    @Override
    public String getTitle() {
        return _title;
    }

    @Override
    public void setTitle(String title) {
        _title = title;
    }

    private String _title;


    public AlbumFrame() {
    }

    @Override
    public String text() {
        return _text;
    }

    @Override
    public ArrayList<String> photos() {
        // The path list is cached, and rebuilt while it is shorter than the media list, so media
        // added or images downloaded later show up in it.
        if (_paths == null || _paths.size() < _medias.size()) {
            _paths = new ArrayList<String>();
            for (IMedia media : _medias) {
                String path = media.image().path();
                // Media whose image has no path are skipped: with 3 media and one image not yet
                // downloaded, the list holds 2 paths and the next call builds it again.
                if (path != null) {
                    _paths.add(path);
                }
            }
        }
        return _paths;
    }

    public void setText(String text) {
        _text = text;
    }

    final private ArrayList<IMedia> _medias = new ArrayList<IMedia>();

    public void addMedia(IMedia media) {
        _medias.add(media);
    }

    /**
     * isLocal picks each media's mediaID, otherwise its serverID. The "text" key is left out when
     * the text is null or empty, but "ids" is always written, even as an empty array when there
     * are no media.
     */
    public JSONObject generateFrameObject(boolean isLocal) throws JSONException {
        JSONObject obj = new JSONObject();
        if (!TextUtils.isEmpty(_text)) {
            obj.put("text", _text);
        }
        JSONArray ids = new JSONArray();
        for (IMedia media : _medias) {
            if (isLocal) {
                ids.put(media.mediaID());
            } else {
                ids.put(media.serverID());
            }
        }
        obj.put("ids", ids);
        return obj;
    }

    public int mediaCount() {
        return _medias.size();
    }

    @Override
    public ArrayList<IMedia> medias() {
        // Returns a new list, so callers that add or remove entries don't change the frame's own
        // media.
        ArrayList<IMedia> medias = new ArrayList<IMedia>();
        for (IMedia m : _medias) {
            medias.add(m);
        }
        return medias;
    }

    @Override
    public AlbumOneFrameDownloader getDownloader() {
        // Built on the first call from the media present at that moment; media added afterwards
        // are not in the cached downloader's image list.
        if (_downloader == null) {
            ArrayList<IFile> images = new ArrayList<IFile>();
            for (IMedia media : _medias) {
                images.add(media.image());
            }
            _downloader = new AlbumOneFrameDownloader(images);
        }
        return _downloader;
    }
}
