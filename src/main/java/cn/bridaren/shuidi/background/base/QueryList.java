/*
 * Abstract paged list on top of BaseList. query loads the first results and queryMore the next
 * page, and both report success, whether more remains, and an error through
 * OnQueryFinishedListener.
 */
package cn.bridaren.shuidi.background.base;

public abstract class QueryList<T> extends BaseList<T>{
    public interface OnQueryFinishedListener {
        public void onQueryFinished(boolean succ, boolean hasMore, String errMsg);
    }

    public abstract boolean hasMore();

    public abstract void query(OnQueryFinishedListener listener);

    public abstract void queryMore(OnQueryFinishedListener listener);

    public abstract void cancelQuery();


}
