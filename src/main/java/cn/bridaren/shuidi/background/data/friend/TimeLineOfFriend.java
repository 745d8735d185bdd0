/*
 * Supplies the timeline for a child in a friend's family, built from data pulled from the server.
 * A refresh runs one chain of asynchronous steps in a fixed order, each started from the previous
 * step's success callback, ending with the media group query. Any failure ends the chain and
 * reports false with the server's tips. Only success of the last step reloads the timeline,
 * notifies watchers and clears needQuery. The height and sound record pullers are shared objects
 * held by controllers on ShuiDi.instance(), so whatever they cache is also seen by other readers.
 */
package cn.bridaren.shuidi.background.data.friend;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.height.FriendHeightPuller;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.background.data.record.RecordQuerier;
import cn.bridaren.shuidi.background.data.sound_record.FriendSoundRecordPull;
import cn.bridaren.shuidi.background.data.time_line.TimeLine;
import cn.bridaren.shuidi.background.data.weight.FriendWeightPuller;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.ArrayList;

public class TimeLineOfFriend extends TimeLine {
	/**
	 * True until a refresh's media group query succeeds; nothing here sets it back, so later
	 * refreshes still run but needQuery() stays false.
	 */
	private boolean needQuery = true;
    private FriendTimeLineRefreshImp refreshImp;

	/**
	 * Same object passed to the superclass, kept with its friend-specific type so query,
	 * groupForMedia and mediasWithChild can be called without a cast.
	 */
	private MediaGroupsForFriendChild friendMediaGroups;

	protected TimeLineOfFriend(RecordQuerier records, MediaGroupsForFriendChild mediaGroups, ChildInfo childInfo) {
		super(records, mediaGroups, childInfo);
		friendMediaGroups = mediaGroups;
	}
	
	@Override
	public boolean needQuery() {
		return needQuery;
	}
		
	@Override
	public MediaGroup groupForMedia(IMedia media) {
		return friendMediaGroups.groupForMedia(media);
	}

	@Override
	public void refresh(OnRefreshFinishedListener l) {
		// Created on first use and reused afterwards, so its run flag guards against overlapping
		// chains across refresh calls.
		if(refreshImp == null)
			refreshImp = new FriendTimeLineRefreshImp();

        // The height puller's clear resets its update_t to 0 and empties its cached list, so the
        // height step pulls the whole set again instead of only the changes since the last
        // refresh.
        ShuiDi.instance().getSoundRecordsController().getFriendSoundRecordPull().clear();
        ShuiDi.instance().getHeightController().getFriendHeightPuller().clear();
		// If a chain is already running this only swaps in the new listener, which then receives
		// that running chain's result.
		refreshImp.execute(l);
	}

	@Override
	public void cancelRefresh() {
        // A null refreshImp means refresh was never called, so there is nothing to cancel.
        if(refreshImp != null)
            refreshImp.cancel();
	}

	@Override
	public void release() {
	}

	public ArrayList<IMedia> mediasWithChild(long childID) {
		return friendMediaGroups.mediasWithChild(childID);
	}

	// 依次拉取体重、身高、录音，再查询记录和媒体分组
	private class FriendTimeLineRefreshImp implements
			RecordQuerier.RecordQuerierListener,
			MediaGroupsForFriendChild.QueryFinishedListener,
            FriendSoundRecordPull.FriendSoundRecordPullListener,
            FriendHeightPuller.FriendHeightPullerListener,
            FriendWeightPuller.FriendWeightPullerListener
    {

		/**
		 * Listener for the current chain; cancel sets it to null, and every callback checks it
		 * before going further.
		 */
		private OnRefreshFinishedListener l;
		/**
		 * True from the first step until the chain ends by failure, final success or cancel; while
		 * true, execute starts no second chain.
		 */
		private boolean run = false;
        private FriendSoundRecordPull friendSoundRecordPull = ShuiDi.instance().getSoundRecordsController().getFriendSoundRecordPull();
        private FriendHeightPuller friendHeightPuller = ShuiDi.instance().getHeightController().getFriendHeightPuller();
        private FriendWeightPuller friendWeightPuller = ShuiDi.instance().getWeightController().getFriendWeightPuller();

		public FriendTimeLineRefreshImp() {
		}

		private void execute(OnRefreshFinishedListener l){
			this.l = l;
			if(!run){
				run = true;
				// The family id of this timeline's child scopes every pull in the chain.
				friendWeightPuller.execute(this, childInfo.familyId());
			}
		}

		/**
		 * Cancel does not stop requests already sent; a callback arriving afterwards finds l
		 * null and ends the chain without reporting.
		 */
		public void cancel() {
			this.run = false;
			this.l = null;
		}

		@Override
		public void onRecordQueryFinished(boolean res, String tips) {
			if (l == null) return;
			if (res) {
				// Records are ready; the media group query is the last step and reports to
				// onQueryFinished.
				friendMediaGroups.query(this);
			} else {
				run = false;
				l.onRefreshFinished(false, tips);
			}
		}

		@Override
		public void onQueryFinished(boolean res, String tips) {
			// Cleared before the null check because this is the final step, so the chain is over
			// whether or not anyone is still listening.
			run = false;
			if (l == null) return;
			if(res){
				needQuery = false;

				// The timeline is rebuilt from the freshly queried data before watchers are
				// notified, and the caller hears of success only after both.
				reloadTimeLine();
				notifyUpdate();
				l.onRefreshFinished(true, null);
			} else{
				l.onRefreshFinished(false, tips);
			}
		}

        @Override
        public void onFriendSoundRecordPullFinished(boolean res, boolean hasUpdate, boolean hasMore, String tips) {
            if (l == null) return;
            if (res) {
                // Sound records are in; the record query comes next and reports to
                // onRecordQueryFinished.
                records.query(this);
            } else {
                run = false;
                l.onRefreshFinished(false, tips);
            }
        }

        @Override
        public void onFriendHeightPullFinished(boolean res, String tips) {
            if (l == null) return;
            if (res) {
                friendSoundRecordPull.execute(this, childInfo.familyId());
            } else {
                run = false;
                l.onRefreshFinished(false, tips);
            }
        }

        @Override
        public void onFriendWeightPullFinished(boolean res, String tips) {
            if (l == null) return;
            if (res) {
                // Weights succeeded, so heights are pulled next for the same family.
                friendHeightPuller.execute(this, childInfo.familyId());
            } else {
                run = false;
                l.onRefreshFinished(false, tips);
            }
        }


	}
}
