package cn.bridaren.shuidi.ui.my;

/**
 * Permission values built from bit masks: bit 1 is attention and bit 2 is edit.
 */
public class Perm {
    public static final int kPermMaskAttention = 1;
    public static final int kPermMaskEdit = 2;

    /**
     * True when the edit bit is set, so 3 (edit plus attention) gives true.
     */
    public static boolean hasEditPerm(int perm) {
        return (perm & kPermMaskEdit) != 0;
    }

    /**
     * Sets or clears bit 1 and leaves other bits alone, e.g. (2, true) gives 3 and (3, false)
     * gives 2.
     */
    public static int setAttentionPerm(int perm, boolean toAdd) {
        return toAdd ? perm | kPermMaskAttention : perm & (~kPermMaskAttention);
    }

    public static int setEditPerm(int perm, boolean toAdd) {
        return toAdd ? perm | kPermMaskEdit : perm & (~kPermMaskEdit);
    }
}
