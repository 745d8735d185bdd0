/*
 * Maps album item states to fixed int codes and back; valueOf returns kNormal for any code that
 * matches no constant.
 */
package cn.bridaren.shuidi.bg.data.theme_album;

public enum Status {
    kNormal(0), kRemoved(1), kNew(2), kModified(3);
    private int value = 0;
    private Status(int value) {
        this.value = value ;
    }
    public static Status valueOf(int value) {  // 手写的从int到enum的转换函数
        for (Status s : values() ) {
            if (s.toInt() == value)
                return s;
        }
        return kNormal;
    }
    public int toInt() {
        return value;
    }
}
