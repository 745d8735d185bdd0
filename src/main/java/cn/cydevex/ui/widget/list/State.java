/*
 * Header states for pull-to-refresh, set by RefreshList.
 */
package cn.cydevex.ui.widget.list;

public enum State{
	kStateDragToRefresh,
	kStateReleaseToRefresh,
	kStateRefreshing,
	kStateHide
}
