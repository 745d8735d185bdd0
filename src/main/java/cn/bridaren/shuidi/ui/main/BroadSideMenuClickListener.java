package cn.bridaren.shuidi.ui.main;

/**
 * Receives the integer tag of the side menu item that was clicked.
 */
public interface BroadSideMenuClickListener {
	/**
	 * Called once per click with the clicked item's integer tag.
	 */
	void onMenuItemClick(int tag);
}
