/*
 * Keeps the friends news feed as one list of events sorted newest first. query replaces the list
 * with the first page. queryMore appends events older than the stored minimum time, and only while
 * no reply is pending. Each reply becomes typed events. Photos and videos are grouped by upload
 * group number or by time gaps, then split again by the server's media groups.
 */
package cn.bridaren.shuidi.background.data.news;

import android.text.TextUtils;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.QueryList;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.media.IMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFeed extends QueryList<Event> implements
		ServerEventQueryImp.OnQueryFinishedListner {
	private OnQueryFinishedListener l;
	/**
	 * Media server events of one reply, keyed by upload group number, or by the first event time
	 * as text for time-built groups.
	 */
	private HashMap<String, LinkedList<ServerEvent>> groupNoServerEvents = new HashMap<String, LinkedList<ServerEvent>>();
	/**
	 * Keyed by event time, so of two events with the same time only the later one stays.
	 */
	private SortedMap<Long, Event> sortedEvents = new TreeMap<Long, Event>();
	private ArrayList<Event> events = new ArrayList<Event>();

	private ServerEventQueryImp queryImp = new ServerEventQueryImp();
	/**
	 * Medias without an upload group number, ordered by time for gap grouping.
	 */
	private SortedMap<Long, ServerEvent> sortedMedias = new TreeMap<Long, ServerEvent>();
	private boolean hasMore;
	private long maxT = 0;
	private long minT = 0;
	/**
	 * Chooses append or replace in onQueryFinished.
	 */
	private boolean isQuertMore;
	private String url = ServerConfig
			.urlWithSuffix("get_friends_newsfeed.php");

	/**
	 * Server media groups keyed by gno, kept across replies.
	 */
	private HashMap<Long, JSONObject> gnos = new HashMap<Long, JSONObject>();

	private HashMap<Long, List<EventAndMedia>> gnoMedias = new HashMap<Long, List<EventAndMedia>>();

	@Override
	public void query(OnQueryFinishedListener l) {
		this.l = l;
		isQuertMore = false;
		queryImp.query(url, null, 0, 0, false, this);
	}

	@Override
	public void queryMore(OnQueryFinishedListener l) {
		// l is set while a reply is pending, so a second queryMore is ignored.
		if (this.l == null) {
			this.l = l;
			isQuertMore = true;
			queryImp.query(url, null, minT, 0, false, this);
		}
	}

	@Override
	public void cancelQuery() {
		queryImp.cancel();
		l = null;
	}

	@Override
	public boolean hasMore() {
		if (hasMore && events.size() > 2000)
			return false;
		return hasMore;
	}

	@Override
	public int itemCount() {
		return events.size();
	}

	@Override
	public Event itemAt(int i) {
		return events.get(i);
	}

	private void clearCache() {
		sortedEvents.clear();
		events.clear();
	}

	/**
	 * Only the maps are reset here; the events list keeps earlier pages and is re-sorted as a
	 * whole at the end.
	 */
	private void addAndSortEvent(List<ServerEvent> event) {
		sortedEvents.clear();
		groupNoServerEvents.clear();
		sortedMedias.clear();

		for (ServerEvent sEvent : event) {
			switch (sEvent.getType()) {
			case kRecord:
				Event er = new EventRecord(sEvent);
				sortedEvents.put(sEvent.getEventTime(), er);
				break;
			case kDynamicAlbum:
				Event ed = new EventDynamicAlbum(sEvent);
				sortedEvents.put(sEvent.getEventTime(), ed);
				break;
			case kHeight:
				Event eh = new EventHeight(sEvent);
				sortedEvents.put(sEvent.getEventTime(), eh);
				break;
			case kWeight:
				Event ew = new EventWeight(sEvent);
				sortedEvents.put(sEvent.getEventTime(), ew);
				break;
			case kSoundRecord:
				Event ee = new EventSoundRecord(sEvent);
				sortedEvents.put(sEvent.getEventTime(), ee);
				break;
			case kSticker:

				Event et = new EventSticker(sEvent);
				sortedEvents.put(sEvent.getEventTime(), et);
				break;
			case kPhoto:
			case kVideo:
				addMediaServerEvent(sEvent);
				break;
			default:
				break;
			}
		}
		// ungrouped medias less than 10 minutes apart share a group
		long lastTime = 0;
		long minDis = 600 * 1000;
		String groupNo = null;
		LinkedList<ServerEvent> eList = null;
		for (Iterator<ServerEvent> it = sortedMedias.values().iterator(); it
				.hasNext();) {
			ServerEvent cEvent = it.next();
			// Gaps are measured between neighbours: medias at 0, 5 and 20 minutes give groups {0,
			// 5} and {20}, since 20 - 5 is over 10 minutes.
			if ((cEvent.getEventTime() - lastTime) > minDis || groupNo == null) {
				groupNo = Long.valueOf(cEvent.getEventTime()).toString();

				eList = new LinkedList<ServerEvent>();
				groupNoServerEvents.put(groupNo, eList);
			}
			eList.add(cEvent);
			lastTime = cEvent.getEventTime();
		}
		for (Iterator<LinkedList<ServerEvent>> it = groupNoServerEvents.values()
				.iterator(); it.hasNext();) {
			buildMediasEvent(it.next());
		}

		List<Event> showEvents = buildShowEvent();
		events.addAll(showEvents);
		Collections.sort(events, new Comparator<Event>() {
			@Override
			public int compare(Event lhs, Event rhs) {
				long t1 = lhs.getEventTime();
				long t2 = rhs.getEventTime();
				return t1 < t2 ? 1 : (t1 > t2 ? -1 : 0);
			}
		});
	}

	/**
	 * Walks sortedEvents in ascending time. Events of type kNoGroupedMedias are cast to
	 * EventMedias and expanded; unknown types are dropped.
	 */
	private List<Event> buildShowEvent() {
		List<Event> list = new ArrayList<Event>();
		Event ev;
		for (Iterator<Event> it = sortedEvents.values().iterator(); it
				.hasNext();) {
			ev = it.next();
			switch (ev.type()) {
			case kRecord:
				list.add(ev);
				break;
			case kDynamicAlbum:
				list.add(ev);
				break;
			case kHeight:
				list.add(ev);
				break;
			case kWeight:
				list.add(ev);
				break;
			case kSoundRecord:
				list.add(ev);
				break;
			case kSticker:
				list.add(ev);
				break;
			case kPhoto:
			case kVideo:
				list.add(ev);
				break;
			case kNoGroupedMedias:
				separateGroupedMedias((EventMedias) ev, list);
				break;
			default:
				break;
			}
		}
		return list;
	}

	/**
	 * Without group_str the medias pass through whole. Otherwise each media is filed under its gno
	 * for its event's child, or under 0 when gnos lacks that gno. Bucket 0 becomes a plain
	 * EventMedias and every other bucket becomes an EventMediaGroup.
	 */
	private void separateGroupedMedias(EventMedias ems, List<Event> dest) {
		if (TextUtils.isEmpty(ems.group_str)) {
			dest.add(ems);
		} else {
			int count = ems.getMedias().size();
			for (int i = 0; i != count; ++i) {
				IMedia media = ems.medias.get(i);
				ServerEvent se = ems.serverEvents.get(i);
				long chid = se.getChildId();
				long agno = media.gnoForChid(chid);
				if (!gnos.containsKey(agno)) {
					agno = 0;
				}
				List<EventAndMedia> emlist = gnoMedias.get(agno);
				if (emlist == null) {
					emlist = new LinkedList<EventAndMedia>();
					gnoMedias.put(agno, emlist);
				}
				emlist.add(new EventAndMedia(se, media));
			}

			for (Map.Entry<Long, List<EventAndMedia>> e : gnoMedias.entrySet()) {
				if (e.getKey() == 0) {// no gno medias
					ArrayList<IMedia> medias = new ArrayList<IMedia>();
					ArrayList<ServerEvent> sl = new ArrayList<ServerEvent>();
					for (EventAndMedia em : e.getValue()) {
						sl.add(em.event);
						medias.add(em.media);
					}
					dest.add(new EventMedias(sl, medias));
				} else {
					JSONObject jGno = gnos.get(e.getKey());
					if (jGno == null) {
						ServerEvent se = e.getValue().get(0).event;
						JSONObject jd = se.getContentData();
						JSONArray jgarray = jd.optJSONArray("g");
						jGno = jgarray.optJSONObject(0);
						long gno = jGno.optLong("gno");
						jGno = gnos.get(gno);
					}
					dest.add(new EventMediaGroup(jGno, e.getValue()));
				}
			}

			// Emptied so the next call starts with no buckets.
			gnoMedias.clear();
		}
	}

	private void buildMediasEvent(LinkedList<ServerEvent> l) {
		EventMedias em = new EventMedias(l);
		sortedEvents.put(em.getEventTime(), em);
	}

	/**
	 * Two ungrouped medias with the same time keep only the later one.
	 */
	private void addMediaServerEvent(ServerEvent se) {
		if (TextUtils.isEmpty(se.getUploadGroupNo())) {
			sortedMedias.put(se.getEventTime(), se);
		} else {
			LinkedList<ServerEvent> l = groupNoServerEvents.get(se
					.getUploadGroupNo());
			if (l == null) {
				l = new LinkedList<ServerEvent>();
				groupNoServerEvents.put(se.getUploadGroupNo(), l);
			}
			l.add(se);
		}
	}

	/**
	 * An entry with a repeated gno replaces the earlier one.
	 */
	private void parseMediaGroup(JSONArray jGnos) {
		if (jGnos != null) {
			int count = jGnos.length();
			for (int i = 0; i != count; ++i) {
				JSONObject jGno = jGnos.optJSONObject(i);
				long gno = jGno.optLong("gno");
				gnos.put(gno, jGno);
			}
		}
	}

	@Override
	public void onQueryFinished(boolean res, List<ServerEvent> events,
			long maxT, long minT, String errorMsg, JSONArray jGnos) {
		// Groups are stored before events are built because separateGroupedMedias looks them up.
		if (res) {
			parseMediaGroup(jGnos);
			if (isQuertMore) {
				// minT moves only when events arrive; an empty older page ends paging.
				if (events != null && !events.isEmpty()) {
					this.minT = minT;
					addAndSortEvent(events);
				} else {

					hasMore = false;
				}
			} else {
				this.maxT = maxT;
				this.minT = minT;
				clearCache();
				ShuiDi.controller().getNewsFeedOberver().clearNewsCount();
				addAndSortEvent(events);

				// With 5 or fewer items hasMore keeps its earlier value.
				if (itemCount() > 5)
					hasMore = true;
			}
			if (l != null)
				l.onQueryFinished(true, isQuertMore, null);
			notifyListUpdate();
		} else {
			if (l != null)
				l.onQueryFinished(false, isQuertMore, errorMsg);
		}
		l = null;
	}

	/**
	 * Pairs a media with its server event while medias are bucketed by gno.
	 */
	public static class EventAndMedia {
		ServerEvent event;
		IMedia media;

		EventAndMedia(ServerEvent e, IMedia m) {
			event = e;
			media = m;
		}
	}
}
