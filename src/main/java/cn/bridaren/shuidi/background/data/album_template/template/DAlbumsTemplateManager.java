/*
 * Syncs the general album templates with the server page by page. doPull posts through a fresh
 * DAlbumsTemplatePuller. Each successful reply stores its update_t, applies every element of
 * "items" to the template table, reloads both cached lists (non-recommended and recommended), and
 * registers each template's music with the album music manager. When has_more is 1 it pulls again,
 * so the listener hears only after the last page or at the first failure. Existence checks and
 * getDATemplateById search the two cached lists, not the database.
 */
package cn.bridaren.shuidi.background.data.album_template.template;

import android.util.Log;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UserPerferences;
import cn.bridaren.shuidi.background.data.album.IAlbumMusicManager;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;
import cn.bridaren.shuidi.background.data.album_template.template.downloader.DAlbumsTemplatePuller;
import cn.bridaren.shuidi.background.db.TableDAlbumTemplate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DAlbumsTemplateManager implements DAlbumsTemplatePuller.DAlbumsTemplatePullListener {

	public interface DAlbumsTemplateManagerListener {
		public void pullFinished(boolean sucess, String msg);
	}

	private DAlbumsTemplateManagerListener listener;

	public static final String kKeyForUpdateT = "dalbum_template_update_t";
	/**
	 * This number is captured at construction and used for every table write.
	 */
	private long shuiDiNumber = ShuiDi.instance().getAccount().getShuidiNum();
	protected IAlbumMusicManager musicMgr;
	protected DAlbumsTemplatePuller puller;
	/**
	 * Field initializers run before the constructor body, so both lists are loaded from the
	 * database as soon as the manager is created.
	 */
	private DAlbumsTemplateList dAlbumsTemplateExpectedRec = new DAlbumsTemplateList(
			false);
	private DAlbumsTemplateList dAlbumsrTemplateRec = new DAlbumsTemplateList(
			true);

	public DAlbumsTemplateManager() {
		musicMgr = ShuiDi.controller().getIAlbumMusicManager();
		puller = new DAlbumsTemplatePuller();
	}

	public void setListener(DAlbumsTemplateManagerListener listener) {
		this.listener = listener;
	}

	public void doPull() {
		if (puller != null) {
			puller = null;
			puller = new DAlbumsTemplatePuller();
			puller.execute(this);
		}
	}

	public DAlbumsTemplateList getDAlbumsTemplateExpectedRec() {
		return dAlbumsTemplateExpectedRec;

	}

	public DAlbumsTemplateList getDAlbumsTemplateRec() {
		return dAlbumsrTemplateRec;
	}

	public void onDAlbumsTemplatePullFinished(boolean sucess, String msg,
			JSONObject rootObj) {
		if (sucess) {
			long newUpdateTime = rootObj.optLong("update_t", 0);
			boolean hasTemplate = rootObj.optInt("has_more", 0) == 1 ? true
					: false;
			JSONArray array = rootObj.optJSONArray("items");
			boolean hasDAlbumTemplate = array == null || array.length() == 0 ? false
					: true;
			// The update time is saved before the has_more check, so it is kept even when another
			// page follows.
			UserPerferences.perference().edit()
					.putLong(kKeyForUpdateT, newUpdateTime).commit();
			// When "items" is null or empty, the table writes and list reloads are skipped, but
			// update_t is still stored and has_more is still honoured.
			if (hasDAlbumTemplate) {
				saveDAlbumsTemplateToDb(array);
				// Reloading after the writes lets saveTemplateMusic and later existence checks see
				// the new rows.
				dAlbumsTemplateExpectedRec.updateData(false);
				dAlbumsrTemplateRec.updateData(true);
				// Music is registered for every template in both lists on each page, not only for
				// the templates just received.
				saveTemplateMusic();
			}
			if (hasTemplate) {
				// For example, three pages chained by has_more = 1, 1, 0 produce three requests
				// and one listener call.
				doPull();
			} else {
				listener.pullFinished(sucess, msg);
			}
		} else {
			// On failure the listener is told at once, including partway through a chain of pages.
			Log.e("TEST", msg);
			listener.pullFinished(sucess, msg);
		}
	}

	private void saveTemplateMusic() {
		for (int i = 0; i < dAlbumsTemplateExpectedRec.itemCount(); i++) {
			DAlbumTemplate dat = dAlbumsTemplateExpectedRec.itemAt(i);
			musicMgr.addServerMusic(dat.musicServerId, dat.musicName);
		}
		for (int j = 0; j < dAlbumsrTemplateRec.itemCount(); j++) {
			DAlbumTemplate dat = dAlbumsrTemplateRec.itemAt(j);
			musicMgr.addServerMusic(dat.musicServerId, dat.musicName);
		}
	}

	private void saveDAlbumsTemplateToDb(JSONArray array) {
		int count = array.length();
		// A JSONException on one element skips only that element; the rest of the page is still
		// applied.
		for (int i = 0; i != count; i++) {
			try {
				JSONObject obj = array.getJSONObject(i);
				long id = obj.optLong("id");
				// The presence of a "del" key alone removes the template, whatever its value.
				if (obj.has("del")) {
					TableDAlbumTemplate.removeByServerId(ShuiDi.instance()
							.getDB(), id, shuiDiNumber);
				} else if (isContainsTemplate(id)) {
					TableDAlbumTemplate.updateByServerId(ShuiDi.instance()
							.getDB(), shuiDiNumber, id, obj);
				} else {
					TableDAlbumTemplate.insert(ShuiDi.instance().getDB(),
							shuiDiNumber, id, obj);
				}
			} catch (JSONException e) {
			}
		}
	}

	private boolean isContainsTemplate(long id) {
		// The recommended list is checked first, then the non-recommended one. Both were loaded
		// before this page's writes.
		ArrayList<DAlbumTemplate> albumList = dAlbumsrTemplateRec
				.getDAlbumTemplates();
		for (int i = 0; i < albumList.size(); i++) {
			if (albumList.get(i).id == id) {
				return true;
			}
		}
		ArrayList<DAlbumTemplate> albumListNoRec = dAlbumsTemplateExpectedRec
				.getDAlbumTemplates();
		for (int i = 0; i < albumListNoRec.size(); i++) {
			if (albumListNoRec.get(i).id == id) {
				return true;
			}
		}
		return false;
	}

	public DAlbumTemplate getDATemplateById(long id) {
		// The recommended list is searched first, so if the same id sits in both lists, the
		// recommended entry is returned.
		DAlbumTemplate dat = null;
		for (int i = 0; i < dAlbumsrTemplateRec.itemCount(); i++) {
			dat = dAlbumsrTemplateRec.itemAt(i);
			if (dAlbumsrTemplateRec.itemAt(i).id == id)
				return dat;
		}
		for (int j = 0; j < dAlbumsTemplateExpectedRec.itemCount(); j++) {
			dat = dAlbumsTemplateExpectedRec.itemAt(j);
			if (dAlbumsTemplateExpectedRec.itemAt(j).id == id)
				return dat;
		}
		// no match: null
		return null;
	}
}
