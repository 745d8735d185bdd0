package cn.bridaren.shuidi.widget;

/**
 * a interface that declare clear() to
 * view implement this interface will
 * do something to clear, when call clear()
 */
public interface ViewClearable {
    /**
     * clear detail objects of the implement class
     */
    void clear();
}
