/*
 * Keeps the account's auto-play album template in step with the server. doPull starts a fresh
 * AutDAlbumsTemplatePuller with this manager as its listener. On success, the reply's update_t is
 * saved to preferences for the next request, and the reply object is written to the template table
 * as a single record: it is deleted, updated or inserted by server id. The cached auto template is
 * then reloaded from the database. Both the success and failure paths call the listener, so
 * setListener must be called before a pull finishes.
 */
package cn.bridaren.shuidi.background.data.album_template.autoplayer_template;

import android.util.Log;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UserPerferences;
import cn.bridaren.shuidi.background.data.album.IAlbumMusicManager;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;
import cn.bridaren.shuidi.background.data.album_template.template.downloader.DAlbumsTemplatePuller;
import cn.bridaren.shuidi.background.db.TableDAlbumTemplate;

import java.util.List;

import org.json.JSONObject;

public class AutoDAlbumsTemplateManager implements DAlbumsTemplatePuller.DAlbumsTemplatePullListener {

	public interface AutoDAlbumsTemplateManagerListener {
		public void pullFinished(boolean sucess, String msg);
	}

	private AutoDAlbumsTemplateManagerListener listener;

	private DAlbumTemplate autoDAlbumTemplate = null;
	public static final String kKeyForUpdateT = "dalbum_auto_template_update_t";
	/**
	 * This number is captured once, at construction, and is used by the database writes and the
	 * existence check. setAutoDAlbumTemplate instead reads the account number again on each call.
	 */
	private long shuiDiNumber = ShuiDi.instance().getAccount().getShuidiNum();
	protected IAlbumMusicManager musicMgr;
	protected AutDAlbumsTemplatePuller puller;

	public AutoDAlbumsTemplateManager() {
		musicMgr = ShuiDi.controller().getIAlbumMusicManager();
		puller = new AutDAlbumsTemplatePuller();
	}

	public void setListener(AutoDAlbumsTemplateManagerListener listener) {
		this.listener = listener;
	}

	public void doPull() {
		if (puller != null) {
			puller = null;
			// Each pull gets its own puller, so each request has its own task.
			puller = new AutDAlbumsTemplatePuller();
			puller.execute(this);
		}
	}

	public DAlbumTemplate getAutoplayTemplate() {
		// The database is re-read on every call. If no stored template has auto == 1, the field is
		// not reset: it keeps the value found earlier, or null if none was ever found.
		setAutoDAlbumTemplate();
		return this.autoDAlbumTemplate;
	}

	public void onDAlbumsTemplatePullFinished(boolean sucess, String msg,
			JSONObject rootObj) {
		if (sucess) {
			// If update_t is missing, 0 is stored, so the next request starts again from 0.
			long newUpdateTime = rootObj.optLong("update_t", 0);
			boolean hasDAlbumTemplate = rootObj != null ? true : false;
			UserPerferences.perference().edit()
					.putLong(kKeyForUpdateT, newUpdateTime).commit();
			if (hasDAlbumTemplate) {
				saveDAlbumsTemplateToDb(rootObj);
				setAutoDAlbumTemplate();
			}
			listener.pullFinished(sucess, msg);
		} else {
			// On failure the message is logged and the listener is told too.
			Log.e("TEST", msg);
			listener.pullFinished(sucess, msg);
		}
	}

	private void setAutoDAlbumTemplate() {
		long shuiDiNumber = ShuiDi.instance().getAccount().getShuidiNum();
		List<DAlbumTemplate> sts = TableDAlbumTemplate
				.getDAlbumTemplateListFromDB(ShuiDi.instance().getDB(),
						shuiDiNumber);
		for (DAlbumTemplate dat : sts) {
			// The first template in database order with auto == 1 wins; any later ones are
			// ignored.
			if (dat.auto == 1) {
				autoDAlbumTemplate = dat;
				break;
			}
		}
	}

	private void saveDAlbumsTemplateToDb(JSONObject jsonObj) {
		// optLong returns 0 when "id" is absent, so such a record is handled as server id 0.
		long id = jsonObj.optLong("id");
		// The mere presence of a "del" key removes the record, whatever its value.
		if (jsonObj.has("del")) {
			TableDAlbumTemplate.removeByServerId(ShuiDi.instance().getDB(), id,
					shuiDiNumber);
		} else if (isContainsTemplate(id)) {
			TableDAlbumTemplate.updateByServerId(ShuiDi.instance().getDB(),
					shuiDiNumber, id, jsonObj);
		} else {
			TableDAlbumTemplate.insert(ShuiDi.instance().getDB(), shuiDiNumber,
					id, jsonObj);
		}
	}

	private boolean isContainsTemplate(long id) {
		// The table is queried afresh for every check, so a row inserted by the previous save is
		// found.
		List<DAlbumTemplate> sts = TableDAlbumTemplate
				.getDAlbumTemplateListFromDB(ShuiDi.instance().getDB(),
						shuiDiNumber);
		for (DAlbumTemplate dat : sts) {
			if (dat.id == id)
				return true;
		}
		return false;
	}
}
