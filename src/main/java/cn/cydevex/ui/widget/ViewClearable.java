/*
 * A one-method contract, clear(), whose effect each implementer defines.
 */
package cn.cydevex.ui.widget;

public interface ViewClearable {
	void clear();
}
