/*
 * Lazily builds a single template on the first request and returns it for every album id, which is
 * never consulted. Before parsing, the bundled default_theme_album_template assets are copied into
 * the 0_1 folder of the template directory. A failed copy is only logged, and parsing still goes
 * ahead.
 */
package cn.bridaren.shuidi.background.data.theme_album.theme_album_template;

import cn.cydevex.util.LogEx;
import cn.cydevex.util.file.FileEx;
import cn.bridaren.shuidi.background.PathManager;
import cn.bridaren.shuidi.background.ShuiDi;

import java.io.File;

public class ThemeAlbumTemplateManager {
    ThemeAlbumTemplate template;

    public ThemeAlbumTemplate templateForThemeAlbum(long themeAlbumId) {
        if (null == template) {
            File dir = new File(PathManager.instance().themeAlbumTemplateDir() + "0_1/");
            loadDefaultTemplate(dir);
            template = new ThemeAlbumTemplate(dir.getAbsolutePath());
        }

        return template;
    }

    private void loadDefaultTemplate(File dir) {
        if (!FileEx.CopyAssets(ShuiDi.instance().getAssets(), "default_theme_album_template", dir.getAbsolutePath(), false)) {
            LogEx.e("loadDefaultTemplate fail");
        } else {
            LogEx.e("loadDefaultTemplate succ");
        }
    }
}
