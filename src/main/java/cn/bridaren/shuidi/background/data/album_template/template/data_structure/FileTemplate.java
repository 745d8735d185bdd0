/*
 * A downloadable file whose URL comes from the server config's template download address for its
 * server id and file type.
 */
package cn.bridaren.shuidi.background.data.album_template.template.data_structure;

import cn.bridaren.shuidi.background.base.file.FileBase;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.config.ServerConfig;

public class FileTemplate extends FileBase {
    public FileTemplate(IFile.FileType type, long serverId, String path, String cacheFilePath) {
        super(type, serverId, path, cacheFilePath);
    }

    @Override
    public String getDownloadFileUrl(long serverId, IFile.FileType fileType) {
        return ServerConfig.downloadTemplate(serverId, fileType);
    }
}
