/*
 * Lists note kinds with the integer codes used to store them. valueOf(int) maps a code back to its
 * constant and returns TYPE_OTHER for any unknown code.
 */
package cn.bridaren.shuidi.entity.other;

public enum NoteType {
    TYPE_OTHER(-1),
    /**
     * TYPE_ALL uses 100, well outside the 0 to 10 range of the concrete kinds.
     */
    TYPE_ALL(100),
    TYPE_PICTURE(0),
    TYPE_VIDEO(1),
    TYPE_VOICE(2),
    TYPE_RECORD(3),
    TYPE_HEIGHT(4),
    TYPE_WEIGHT(5),
    TYPE_BIRTHDAY(6),
    TYPE_BOTTOMPADDING(7),
    TYPE_AD(10);

    private int value;
    // Constructor
    NoteType(int value) {
        this.value = value;
    }
    public int toInt(){
        return value;
    }
    public static NoteType valueOf(int value) {
        for (NoteType t : values()) {
            if (t.toInt() == value) {
                return t;
            }
        }
        return TYPE_OTHER;
    }
}
