/*
 * Sync state of albums and pages, each with an int code that is stored in the database. valueOf
 * maps a code back to its state and falls back to kNormal for an unknown code such as 9.
 */
package cn.bridaren.shuidi.background.data.theme_album;

public enum Status {
    kNormal(0),
    kRemoved(1),
    kNew(2),
    kModified(3);

    private int value;
    Status(int v) {
        value = v;
    }

    public int toInt() {
        return value;
    }
    public static Status valueOf(int v) {
        Status[] st = Status.values();
        for (Status s : st) {
            if (s.toInt() == v) {
                return s;
            }
        }
        return Status.kNormal;
    }
}
