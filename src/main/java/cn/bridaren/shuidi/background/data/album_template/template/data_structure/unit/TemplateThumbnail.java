/*
 * Thumbnail for an album template that differs from the base Thumbnail only in where its files
 * come from: the download URL is built by ServerConfig.downloadTemplate from the server id and
 * file type.
 */
package cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit;

import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.Thumbnail;
import cn.bridaren.shuidi.background.config.ServerConfig;

/**
 * 模板缩略图
 */
public class TemplateThumbnail extends Thumbnail{
	
	public TemplateThumbnail(long serverId, String miniPath , String originPath)
	{
		super( serverId , miniPath, originPath) ;
	}

	@Override
	protected String getDownloadFileUrl(long serverId, IFile.FileType type) {
		String str = ServerConfig.downloadTemplate(serverId, type) ;
		return str ;
	}
}
