/*
 * Keeps the count of new news-feed items under one user preference key, and tells a single
 * listener each time the count is incremented or cleared.
 */
package cn.bridaren.shuidi.background.data.news;

import android.content.SharedPreferences;

import cn.bridaren.shuidi.background.Utils.UserPerferences;

public class NewsFeedOberver {
	private static final String kNewsCount = "new_news_feed_count";

	public interface OnNewsFeedUpdateListener {
		public void onNewsFeedUpdate(int newNewsCount);
	}

	private OnNewsFeedUpdateListener l;

	public int getNewsCount() {
		return UserPerferences.perference().getInt(kNewsCount, 0);
	}

	public void clearNewsCount() {
		SharedPreferences sp = UserPerferences.perference();
		SharedPreferences.Editor e = sp.edit();
		e.putInt(kNewsCount, 0);
		e.commit();
		if (l != null)
			l.onNewsFeedUpdate(0);

	}

	public void addCount() {
		SharedPreferences sp = UserPerferences.perference();
		// A missing value reads as 0, so the first call stores 1; a stored 3 becomes 4 and the
		// listener receives 4.
		int c = sp.getInt(kNewsCount, 0);
		++c;
		SharedPreferences.Editor e = sp.edit();
		e.putInt(kNewsCount, c);
		e.commit();
		if (l != null)
			l.onNewsFeedUpdate(c);
	}

	public void setOnNewsFeedUpdate(OnNewsFeedUpdateListener ul) {
		l = ul;
	}

}
