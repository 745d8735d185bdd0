/*
 * Holds an in-memory snapshot of the account's album templates from TableDAlbumTemplate, filtered
 * by the recommend flag, and exposes it through BaseList's count and index access. updateData
 * replaces the whole contents, then calls notifyListUpdate.
 */
package cn.bridaren.shuidi.background.data.album_template.template;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.BaseList;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;
import cn.bridaren.shuidi.background.db.TableDAlbumTemplate;

import java.util.ArrayList;
import java.util.List;

public class DAlbumsTemplateList extends BaseList<DAlbumTemplate> {

	private ArrayList<DAlbumTemplate> dAlbumTemplates = new ArrayList<DAlbumTemplate>();

	public DAlbumsTemplateList() {
	}

	/**
	 * Loads from the database at once. The no-argument constructor leaves the list empty until
	 * updateData is called.
	 */
	public DAlbumsTemplateList(boolean isRecommend) {
		updateData(isRecommend);
	}

	/**
	 * This returns the backing list itself, so callers see every later updateData.
	 * DAlbumsTemplateManager.isContainsTemplate searches it this way.
	 */
	public ArrayList<DAlbumTemplate> getDAlbumTemplates() {
		return dAlbumTemplates;
	}

	@Override
	public int itemCount() {
		return dAlbumTemplates.size();
	}

	@Override
	public DAlbumTemplate itemAt(int index) {
		return dAlbumTemplates.get(index);
	}

	public void updateData(boolean isRecommend) {
		long shuiDiNumber = ShuiDi.instance().getAccount().getShuidiNum();
		List<DAlbumTemplate> sts = TableDAlbumTemplate
				.getDAlbumTemplateListFromDB(ShuiDi.instance().getDB(),
						shuiDiNumber, isRecommend);
		// Clearing first means repeated calls replace the contents rather than adding duplicates.
		dAlbumTemplates.clear();
		for (DAlbumTemplate dat : sts) {
			dAlbumTemplates.add(dat);
		}
		notifyListUpdate();
	}
}
