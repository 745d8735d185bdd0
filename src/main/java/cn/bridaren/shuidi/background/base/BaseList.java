package cn.bridaren.shuidi.background.base;

import java.util.ArrayList;

/**
 * A list of items that tells its registered listeners when its contents change.
 */
public abstract class BaseList<T> {
    public interface OnListUpdateListener {
        public void onListUpdate();
    }

    private final ArrayList<OnListUpdateListener> listUpdateListeners = new ArrayList<OnListUpdateListener>();

    /**
     * Implementations call notifyListUpdate themselves after changing contents.
     */
    public abstract int itemCount();

    public abstract T itemAt(int index);

    public void registerOnListUpdateListener(OnListUpdateListener listener) {
        // Null and duplicate listeners are ignored, so each listener is told once per update.
        if (listener != null && !listUpdateListeners.contains(listener))
            listUpdateListeners.add(listener);
    }

    public void unregisterOnListUpdateListener(OnListUpdateListener listener) {
        // Removing a listener that was never registered does nothing.
        listUpdateListeners.remove(listener);
    }

    public void notifyListUpdate() {
        // A copy, so listeners may unregister themselves while being told.
        for (OnListUpdateListener listener : new ArrayList<OnListUpdateListener>(listUpdateListeners))
            listener.onListUpdate();
    }
}
