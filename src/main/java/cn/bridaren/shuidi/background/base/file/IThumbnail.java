/*
 * A downloadable file that can also return its contents as an SDBitmap.
 */
package cn.bridaren.shuidi.background.base.file;

import cn.cydevex.ui.bitmap.SDBitmap;

public interface IThumbnail extends IFile{
    public SDBitmap bitmap();
}
