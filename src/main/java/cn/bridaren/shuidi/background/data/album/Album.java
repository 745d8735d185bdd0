/*
 * Holds one photo album: title, template, music, cover, its media and the frames that group them
 * for playback. An album is built from server JSON, from the database string saveToDB writes, as a
 * new empty album, or as a copy. parseAlbumObject and generateAlbumObject convert between fields
 * and JSON, and a flag chooses local IDs or server IDs. resetTitle, resetMusicID, resetTemplateID
 * and updateByAlbum persist changes through handleModifyAlbum, which saves and requests a server
 * submit, then tell the album manager. Play and share preparation go to a lazily built downloader
 * and a share helper, and each can be cancelled.
 */
package cn.bridaren.shuidi.background.data.album;

import android.text.TextUtils;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.manager.MediaManager;
import cn.bridaren.shuidi.background.db.TableAlbum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Album extends IAlbum implements IAlbum.Editor {
	/**
	 * These keys are written only into the database JSON, by saveToDB and
	 * generateAlbumAndExtraInfo; the server form from generateAlbumObject(false) leaves them out.
	 */
	private static final String kKeyServerID = "sid";
	private static final String kKeyHasModify = "h_m";
	private static final String kKeyFamilyID = "fid";
	private static final String kKeyPendingShowOperation = "pso";

	/**
	 * Values of _pendingShowOperation. Only a value other than kPendingShowNone is saved, and a
	 * missing key reads back as kPendingShowNone.
	 */
	public static final short kPendingShowNone = 0;
	public static final short kPendingShowAdd = 1;

	/**
	 * _albumID is the local database key. _serverID stays 0 until the album is known to the
	 * server, and several methods test it against 0.
	 */
	public final int _albumID;
	int _serverID;
	boolean _hasModify, _isDeleted;
	private String _musicName;
	private int _musicID;
	long _familyID;
	long _creationTime;
	/**
	 * 0 means no cover has been chosen; getCoverId then falls back to the first media's server ID.
	 */
	private long _coverServerID = 0;
	/**
	 * _medias lists every media in frame order, and _frames groups those same media objects into
	 * display frames.
	 */
	private final ArrayList<IMedia> _medias = new ArrayList<IMedia>();
	private final ArrayList<AlbumFrame> _frames = new ArrayList<AlbumFrame>();
	private AlbumDownloader _downloader;
	private AlbumShareHelper _shareHelper;

	short _pendingShowOperation;

	/**
	 * Builds the album from a server object, so frame media and music are looked up by server ID.
	 */
	public Album(int albumID, int serverID, JSONObject albumObject) {
		_albumID = albumID;
		_serverID = serverID;
		parseAlbumAndExtraInfo(albumObject, false);
	}

	/**
	 * Starts a new, empty local album stamped with the current time. Its server ID stays 0.
	 */
	public Album(int albumID, long familyID) {
		_albumID = albumID;
		_familyID = familyID;
		_creationTime = System.currentTimeMillis();
	}

	/**
	 * Restores the album from the string saveToDB wrote, where media and music IDs are local. A
	 * string that fails to parse leaves every other field at its default.
	 */
	public Album(int albumID, String albumAndExtraInfo) {
		_albumID = albumID;

		try {
			JSONObject root = new JSONObject(albumAndExtraInfo);
			_serverID = root.optInt(kKeyServerID);
			_hasModify = root.optBoolean(kKeyHasModify);
			_pendingShowOperation = (short) root.optInt(kKeyPendingShowOperation, kPendingShowNone);
			parseAlbumAndExtraInfo(root, true);
		} catch (JSONException e) {}
	}

	/**
	 * The copy gets a fresh local ID and creation time, but not the source's server ID or pending
	 * show operation. Frames are not copied: they are rebuilt from the media by the layout rules,
	 * and then frame texts are copied by position.
	 */
	private Album(Album src) {
		_albumID = ShuiDi.instance().getAlbumManager().newAlbumID();
		_creationTime = System.currentTimeMillis();
		_title = src._title;
		_familyID = src._familyID;
		_templateId = src._templateId;
		_isDeleted = src._isDeleted;
		_hasModify = src._hasModify;

		_musicName = src._musicName;
		_musicID = src._musicID;
		_coverServerID = src.getCoverId();

		_medias.clear();
		for (IMedia m : src._medias) {
			_medias.add(m);
		}

		if (_templateId == 0) {// 无模板
			initNoTFrames(_medias);
		} else {// 有模板
			initTFrames(_medias);
		}

		copyFrameText(src._frames);
	}

	public static Album fromCopyAlbum(Album src) {
		return new Album(src);
	}

	/**
	 * Takes over another album's fields and shares its media and AlbumFrame objects rather than
	 * rebuilding them. It then persists, requests a submit and tells the album manager.
	 */
	public void updateByAlbum(Album album) {
		_title = album._title;
		_familyID = album._familyID;
		_templateId = album._templateId;
		_isDeleted = album._isDeleted;
		_hasModify = album._hasModify;
		_musicName = album._musicName;
		_musicID = album._musicID;
		_coverServerID = album.getCoverId();

		_medias.clear();
		for (IMedia m : album._medias) {
			_medias.add(m);
		}

		_frames.clear();
		for (AlbumFrame f : album._frames) {
			_frames.add(f);
		}

		handleModifyAlbum();
		notifyDataChanged();
	}

	/**
	 * Copies text pairwise, up to the shorter list. For example, 4 source frames and 3 rebuilt
	 * frames copy texts 0 to 2 and drop the fourth.
	 */
	private void copyFrameText(ArrayList<AlbumFrame> src) {
		int srcSize = src.size();
		int thisSize = _frames.size();

		int count = srcSize < thisSize ? srcSize : thisSize;

		for (int i = 0; i < count; i++) {
			_frames.get(i).setText(src.get(i).text());
		}
	}

	@Override
	protected boolean needCacheComment() {
		return true;
	}

	@Override
	protected long srcId() {
		return _serverID;
	}

	/**
	 * When no cover is set, the first media's server ID is cached as the cover. If that media has
	 * no server ID yet, the value stays 0 and the fallback runs again on the next call. An album
	 * with no media returns 0.
	 */
	@Override
	protected long getCoverId() {
		if (_coverServerID == 0 && !_medias.isEmpty()) {
			_coverServerID = _medias.get(0).serverID();
		}
		return _coverServerID;
	}

	@Override
	public IAlbum.Editor getEditor() {
		return this;
	}

	/**
	 * Writes the local JSON plus sid, with h_m and pso only when they are set, and replaces the
	 * row for _albumID. The string constructor reads the same keys back and treats absent ones as
	 * false or kPendingShowNone.
	 */
	public void saveToDB() {
		final JSONObject albumAndExtraInfo = generateAlbumAndExtraInfo();

		try {
			albumAndExtraInfo.put(kKeyServerID, _serverID);
			if (_hasModify) {
				albumAndExtraInfo.put(kKeyHasModify, _hasModify);
			}

			if (_pendingShowOperation != kPendingShowNone) {
				albumAndExtraInfo.put(kKeyPendingShowOperation, _pendingShowOperation);
			}
		} catch (Exception e) {
		}

		TableAlbum.replace(ShuiDi.instance().getDB(), _albumID, albumAndExtraInfo.toString());
	}

	public void setMusicName(String name) {
		_musicName = name;
	}

	public String getMusicName() {
		return _musicName;
	}

	private JSONObject generateAlbumAndExtraInfo() {
		JSONObject result = generateAlbumObject(true);
		try {
			result.put(kKeyFamilyID, _familyID);
		} catch (JSONException e) {
		}

		return result;
	}

	/**
	 * isLocal selects the form. The local form adds the creation time in seconds and the local
	 * music ID when it is nonzero. The server form maps the music ID to its server ID and omits it
	 * when that music is not found. A deleted album is reduced to just the del flag.
	 */
	public JSONObject generateAlbumObject(boolean isLocal) {
		JSONObject result = new JSONObject();
		try {
			if (_isDeleted) {
				result.put("del", _isDeleted);
			} else {
				if (isLocal) {
					// The time is stored in seconds and multiplied back by 1000 on parse, so
					// milliseconds are lost: 1234567 ms saves as 1234 and reloads as 1234000.
					result.put("ct", _creationTime / 1000);
				}
				result.put("title", _title);
				result.put("tpl_id", _templateId);
				result.put("cover", _coverServerID);
				result.put("musicName", _musicName);
				if (isLocal) {
					if (_musicID != 0) {
						result.put("music", _musicID);
					}
				} else {
					AlbumMusic music = ShuiDi.instance().getAlbumMusicManager().musicWithID(_musicID);
					if (music != null) {
						result.put("music", music._serverID);
					}
				}

				final JSONArray frames = new JSONArray();
				for (AlbumFrame f : _frames) {
					frames.put(f.generateFrameObject(isLocal));
				}
				result.put("frames", frames);
			}
		} catch (JSONException e) {
		}

		return result;
	}

	/**
	 * The family ID is read even for a deleted album, whose other fields parseAlbumObject skips.
	 */
	private void parseAlbumAndExtraInfo(JSONObject root, boolean withExtraInfo) {
		parseAlbumObject(root, withExtraInfo);

		_familyID = root.optLong(kKeyFamilyID);
	}

	private void parseAlbumObject(JSONObject root, boolean withExtraInfo) {
		final MediaManager mediaManager = ShuiDi.instance().getMediaManager();

		// Accepts del either as boolean true or as the integer 1.
		_isDeleted = root.optBoolean("del") || root.optInt("del", 0) == 1;
		if (!_isDeleted) {
			_creationTime = root.optLong("ct") * 1000;
			_title = root.optString("title");
			_coverServerID = root.optLong("cover", 0);
			_templateId = root.optLong("tpl_id");
			_musicName = root.optString("musicName");

			// Music is parsed only when a frames array is present.
			JSONArray frames = root.optJSONArray("frames");
			if (frames != null) {
				parseMusicId(root, withExtraInfo);
				for (int i = 0; i < frames.length(); ++i) {
					JSONObject frame = frames.optJSONObject(i);
					if (frame != null) {
						final AlbumFrame theframe = new AlbumFrame();
						JSONArray mediaIDs = frame.optJSONArray("ids");
						// Media IDs are local when restoring from the database and server IDs
						// otherwise. Unresolved IDs are skipped, found media are appended to
						// _medias without clearing it, and a frame left with no media is dropped
						// even if it has text.
						for (int j = 0; mediaIDs != null && j < mediaIDs.length(); j++) {
							long mediaID = mediaIDs.optLong(j);
							IMedia media = withExtraInfo ? mediaManager.mediaWithID((int) mediaID)
									: mediaManager.mediaWithServerID(mediaID);
							if (media != null) {
								_medias.add(media);
								theframe.addMedia(media);
							}
						}

						String text = frame.optString("text");
						if (!TextUtils.isEmpty(text)) {
							theframe.setText(text);
						}

						if (theframe.mediaCount() != 0) {
							_frames.add(theframe);
						}
					}
				}
			}
		}
	}

	/**
	 * The local form stores the music ID directly. The server form stores a server ID, which is
	 * mapped to a local ID only when positive and otherwise gives 0.
	 */
	private void parseMusicId(JSONObject root, boolean withExtraInfo) {
		int musicId = 0;
		if (withExtraInfo) {
			musicId = root.optInt("music");
		} else {
			long musicServerId = root.optLong("music");
			if (musicServerId > 0) {
				musicId = ShuiDi.instance().getAlbumMusicManager().musicIDWithServerID(musicServerId);
			}
		}
		_musicID = musicId;
	}

	@Override
	public String title() {
		return _title;
	}

	/**
	 * Returns whether the template changed; an ID of 0, or the current ID, leaves it untouched.
	 */
	public boolean setTemplateId(long templateId) {
		boolean ret = false;
		if (templateId != 0 && templateId != _templateId) {
			_templateId = templateId;
			ret = true;
		}

		return ret;
	}

	@Override
	public long getTemplateId() {
		return _templateId;
	}

	@Override
	public DAlbumTemplate getTemplate() {

		return ShuiDi.instance().getDAlbumsTemplateManager().getDATemplateById(_templateId);
	}

	@Override
	public String getAuthor() {
		return null;
	}

	@Override
	public long getPublishTime() {
		return _creationTime;
	}

	/**
	 * Returns a new list on each call, so callers cannot reorder the album's frames through it,
	 * though the frame objects themselves are shared.
	 */
	@Override
	public ArrayList<IAlbumFrame> frames() {
		ArrayList<IAlbumFrame> frames = new ArrayList<IAlbumFrame>();
		for (AlbumFrame frame : _frames) {
			frames.add(frame);
		}
		return frames;
	}

	/**
	 * Appends images to the media list. Nonempty text becomes its own frame with no media, placed
	 * before the new frames. Only the new images are laid out, after the existing frames.
	 */
	public void addMedias(ArrayList<IMedia> images, String text) {
		_medias.addAll(images);
		if (!TextUtils.isEmpty(text)) {
			AlbumFrame f = new AlbumFrame();
			f.setText(text);
			_frames.add(f);
		}

		if (_templateId != 0) {// 有模版
			initTFrames(images);
		} else {// 无模板
			initNoTFrames(images);
		}
	}

	/**
	 * Splits images into frames whose sizes cycle through the template's frame format, with the
	 * last frame taking whatever remains. For example, format [2, 3] with 6 images gives frames of
	 * 2, 3 and 1. Nothing is added if the template is not found.
	 */
	private void initTFrames(ArrayList<IMedia> images) {
		DAlbumTemplate dTemlate = ShuiDi.instance().getDAlbumsTemplateManager().getDATemplateById(_templateId);
		if (dTemlate != null) {
			ArrayList<Integer> framesFormat = dTemlate.getFramesFormat();
			int index = 0;
			for (int i = 0; i < images.size();) {
				AlbumFrame f = new AlbumFrame();
				_frames.add(f);
				int formatNum = framesFormat.get(index);
				int imgCount = images.size() - i;

				if (imgCount >= formatNum) {// 图片数量不少于当前模版中的数值
					for (int j = 0; j < formatNum; j++) {
						IMedia media = images.get(i);
						f.addMedia(media);
						i++;
					}
				} else {
					// 图片数量不够模版中的某个值
					for (int j = 0; j < imgCount; j++) {
						IMedia media = images.get(i);
						f.addMedia(media);
						i++;
					}
				}

				index++;
				// Wraps back to the first format entry after the last one.
				index %= framesFormat.size();
			}
		}
	}

	/**
	 * Uses the same cycling split as initTFrames, but fills a new list for the given template
	 * without touching any album. A null template gives an empty list.
	 */
	public static ArrayList<IAlbumFrame> getFramesByMedias(ArrayList<IMedia> images, int musicID, DAlbumTemplate template) {
		ArrayList<IAlbumFrame> albumFrames = new ArrayList<IAlbumFrame>();
		if (template != null) {
			ArrayList<Integer> framesFormat = template.getFramesFormat();
			int index = 0;
			for (int i = 0; i < images.size();) {
				AlbumFrame f = new AlbumFrame();
				albumFrames.add(f);
				int formatNum = framesFormat.get(index);
				int imgCount = images.size() - i;

				if (imgCount >= formatNum) {// 图片数量不少于当前模版中的数值
					for (int j = 0; j < formatNum; j++) {
						IMedia media = images.get(i);
						f.addMedia(media);
						i++;
					}
				} else {
					// 图片数量不够模版中的某个值
					for (int j = 0; j < imgCount; j++) {
						IMedia media = images.get(i);
						f.addMedia(media);
						i++;
					}
				}

				index++;
				index %= framesFormat.size();
			}
		}

		return albumFrames;
	}

	/**
	 * Lays out frames of 1, 2 or 3 media without a template. With 3 or fewer images, every frame
	 * holds one. Otherwise a one-media frame is followed by a pair. After a pair comes a triple
	 * when the next image is not horizontal and the two after it share orientation; if not, a
	 * single frame follows. Six portrait images give frames 1, 2, 3, while five give 1, 2, 1, 1.
	 */
	private void initNoTFrames(ArrayList<IMedia> images) {
		int preColumNum = 0;

		for (int i = 0; i < images.size();) {
			AlbumFrame f = new AlbumFrame();
			_frames.add(f);

			// 计算当前最佳排列方式
			int maxColumNum = 1;
			// The i + 1 bound keeps a pair from reading past the end, so the last image always
			// gets a frame of its own.
			if (images.size() > 3 && i + 1 < images.size()) {
				IMedia media = images.get(i);

				if (2 == preColumNum && !media.isHorizontalScreen() && i + 2 < images.size()) {
					IMedia media1 = images.get(i + 1);
					IMedia media2 = images.get(i + 2);

					if ((media1.isHorizontalScreen() && media2.isHorizontalScreen())
							|| (!media1.isHorizontalScreen() && !media2.isHorizontalScreen())) {
						maxColumNum = 3;
					}
				}
				if (maxColumNum != 3) {
					maxColumNum = 1 == preColumNum ? 2 : 1;
				}
			}

			for (int j = 0; j < maxColumNum; j++) {
				f.addMedia(images.get(i + j));
			}

			preColumNum = maxColumNum;
			i += maxColumNum;
		}
	}

	@Override
	public int getMusicId() {
		return _musicID;
	}

	public void setMusicID(int music) {
		_musicID = music;
	}

	/**
	 * The downloader is created on first use from the current media images and music, then reused
	 * until cancelPreparePlay clears it. Later media edits are therefore not seen by an existing
	 * downloader.
	 */
	private AlbumDownloader getDownloader() {
		if (_downloader == null) {
			ArrayList<IFile> files = new ArrayList<IFile>();
			for (IMedia m : _medias) {
				files.add(m.image());
			}

			AlbumMusic music = ShuiDi.instance().getAlbumMusicManager().musicWithID(_musicID);
			_downloader = new AlbumDownloader(files, music);
		}
		return _downloader;
	}

	/**
	 * Cancels any pending download first, so each call builds a fresh downloader and reports
	 * whether its files are already downloaded.
	 */
	@Override
	public boolean isReadyToPlay() {
		cancelPreparePlay();
		return getDownloader().isDownloadFinish();
	}

	@Override
	public void preparePlay(AlbumPreparePlayListener listener) {
		getDownloader().download(listener);
	}

	@Override
	public void cancelPreparePlay() {
		if (_downloader != null) {
			_downloader.cancel();
			_downloader = null;
		}
	}

	public boolean isEmpty() {
		return _medias.isEmpty();
	}

	@Override
	public IThumbnail thumbnail() {
		final IMedia m = getCoverIMedia();
		return m == null ? null : m.thumbnail();
	}

	@Override
	public IFile cover() {
		IMedia m = getCoverIMedia();
		return m == null ? null : m.image();
	}

	@Override
	public String coverUrl() {
		IMedia m = getCoverIMedia();
		return m == null ? null : m.thumbnailUrl();
	}

	/**
	 * Returns the media whose server ID equals the cover ID, or null when none matches.
	 */
	public IMedia getCoverIMedia() {
		for (IMedia ph : _medias) {
			if (ph.serverID() == getCoverId()) {
				return ph;
			}
		}

		return null;
	}

	@Override
	public boolean editable() {
		return ShuiDi.instance().getChildManagerImp().familyEditAble(_familyID);
	}

	@Override
	public boolean canShare() {
		return allMediaUploaded();
	}

	/**
	 * True only when every media has a server ID and the album's music is found with a positive
	 * server ID, so an album whose music cannot be resolved cannot be shared.
	 */
	public boolean allMediaUploaded() {
		for (final IMedia m : _medias) {
			if (0 == m.serverID()) {
				return false;
			}
		}

		AlbumMusic music = ShuiDi.instance().getAlbumMusicManager().musicWithID(_musicID);
		return (music != null && music._serverID > 0);
	}

	public ArrayList<IMedia> getIMedia() {
		return _medias;
	}

	/**
	 * Sharing needs a server ID; without one, the listener is told at once that it failed, with a
	 * message. A new request cancels any previous one and sends the server-form JSON.
	 */
	@Override
	public void prepareShare(AlbumPrepareShareListener listener) {
		if (_serverID != 0) {
			cancelPrepareShare();
			final JSONObject albumObj = generateAlbumObject(false);
			_shareHelper = new AlbumShareHelper();
			_shareHelper.prepareShare(albumObj, listener, _serverID);
		} else {
			listener.albumPrepareShareFinish(false, "影集还未上传请稍候分享");
		}
	}

	@Override
	public void cancelPrepareShare() {
		if (_shareHelper != null) {
			_shareHelper.cancel();
			_shareHelper = null;
		}
	}

	/**
	 * Stops play and share preparation before dropping the media, so neither helper keeps working
	 * on the old content.
	 */
	private void clearMediaInfo() {
		cancelPreparePlay();
		cancelPrepareShare();

		_medias.clear();
		_frames.clear();
	}

	/**
	 * Only an album that already has a server ID gets the modified flag, which saveToDB then
	 * persists.
	 */
	private void handleModifyAlbum() {
		if (_serverID != 0) {
			_hasModify = true;
		}

		saveToDB();

		ShuiDi.instance().getAlbumManager().trySubmitAlbumToServer();
	}

	@Override
	public long familyId() {
		return _familyID;
	}

	/**
	 * An empty list changes nothing. Otherwise the content is replaced with one frame for each
	 * moment that has media, with text taken from the moment's description; moments without media
	 * are skipped. Nothing is saved here.
	 */
	@Override
	public void resetMoments(ArrayList<MomentInfo> moments) {
		if (!moments.isEmpty()) {
			clearMediaInfo();

			for (MomentInfo mi : moments) {
				if (!mi.medias.isEmpty()) {
					AlbumFrame f = new AlbumFrame();
					f.setText(mi.desc);
					for (IMedia med : mi.medias) {
						f.addMedia(med);
						_medias.add(med);
					}

					_frames.add(f);
				}
			}
		}
	}

	/**
	 * Rejects empty titles and the current title, and returns whether the title changed.
	 */
	public boolean setTitle(String title) {
		boolean ret = false;
		if (!TextUtils.isEmpty(title) && !title.equals(_title)) {
			_title = title;
			ret = true;
		}

		return ret;
	}

	/**
	 * Rejects zero and negative IDs, since 0 means no cover.
	 */
	public boolean setCover(long coverId) {
		boolean ret = false;
		if (coverId <= 0) {
			ret = false;
		} else {
			_coverServerID = coverId;
			ret = true;
		}
		return ret;
	}

	/**
	 * Saves and requests a submit only when the title changed, but always notifies the manager;
	 * resetMusicID and resetTemplateID follow the same pattern.
	 */
	@Override
	public void resetTitle(String title) {
		if (setTitle(title)) {
			handleModifyAlbum();
		}

		notifyDataChanged();
	}

	@Override
	public void resetMusicID(int musicID) {
		if (musicID != this.getMusicId()) {
			setMusicID(musicID);
			handleModifyAlbum();
		}
		notifyDataChanged();
	}

	@Override
	public void resetTemplateID(int templateID) {
		if (setTemplateId(templateID)) {
			handleModifyAlbum();
		}

		notifyDataChanged();
	}

	public void notifyDataChanged() {
		ShuiDi.instance().getAlbumManager().update();
	}

	public long serverID() {
		return _serverID;
	}
}
