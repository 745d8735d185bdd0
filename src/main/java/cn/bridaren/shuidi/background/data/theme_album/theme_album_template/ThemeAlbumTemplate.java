/*
 * Loads a theme album template from a directory. data.txt gives its name, id, design width and a
 * list of page layouts. Each layout is parsed into a ThemeAlbumPageTemplate and filed as portrait
 * or landscape. Pages are then picked by index, wrapping around the chosen list.
 */
package cn.bridaren.shuidi.background.data.theme_album.theme_album_template;

import cn.cydevex.util.LogEx;
import cn.cydevex.util.file.FileEx;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeAlbumTemplate {
    private ArrayList<ThemeAlbumPageTemplate> pageTemplates;    // 竖图
    private ArrayList<ThemeAlbumPageTemplate> landscapePageTemplates;    // 横图

    private String name;
    private long id;
    private int w;

    private File dir;

    ThemeAlbumTemplate(String dir) {
        this.dir = new File(dir);
        pageTemplates = new ArrayList<>();
        landscapePageTemplates = new ArrayList<>();

        // 读取data.txt
        JSONObject data = FileEx.loadFromFile(new File(this.dir, "data.txt"), "UTF-8");
        // When data.txt cannot be read, an error is logged and both lists stay empty.
        if (data == null) {
            LogEx.e("data pase fail");
        } else {
            name = data.optString("name");
            id = data.optLong("id");
            w = data.optInt("w");
            JSONArray jsonTemplates = data.optJSONArray("templates");
            final int count = jsonTemplates.length();
            for (int i = 0; i != count; ++i) {
                JSONObject jsonTemplate = jsonTemplates.optJSONObject(i);
                // Every page receives the same design width w, so all layouts scale against one
                // size.
                ThemeAlbumPageTemplate template = new ThemeAlbumPageTemplate(this.dir, jsonTemplate, w);
                if (template.isLandscape()) {
                    landscapePageTemplates.add(template);
                } else {
                    pageTemplates.add(template);
                }
            }
        }
    }

    public ThemeAlbumPageTemplate getPageTemplate(int index, boolean isLandscape) {
        ThemeAlbumPageTemplate res;
        if (isLandscape) {
            int count = landscapePageTemplates.size();
            // The index wraps modulo the list size, e.g. 7 with five portrait layouts selects
            // index 2.
            index %= count;
            res = landscapePageTemplates.get(index);
        } else {
            int count = pageTemplates.size();
            index %= count;
            res = pageTemplates.get(index);
        }
        return res;
    }
}
