/*
 * A one-method contract, prepareForReuse(), whose effect each implementer defines.
 */
package cn.cydevex.ui.widget;

public interface ViewReuseAble {
	void prepareForReuse();
}
