/*
 * Permission bit flags: attention is bit 1, edit is bit 2. Each setter sets or clears one bit and
 * keeps the rest, so setEditPerm(1, true) gives 3.
 */
package cn.bridaren.shuidi.background.relationship;

public class Perm {
    public final static int kPermMaskAttention = 1;
    public final static int kPermMaskEdit = 2;
    static public boolean hasEditPerm(int perm) {
        return (perm & kPermMaskEdit) != 0;
    }
    static public int setAttentionPerm(int perm, boolean hasAttention) {
        return hasAttention ? (perm | kPermMaskAttention) : (perm & (~kPermMaskAttention));
    }

    /**
     * Despite its name, hasAttention here decides the edit bit.
     */
    static public int setEditPerm(int perm, boolean hasAttention) {
        return hasAttention ? (perm | kPermMaskEdit) : (perm & (~kPermMaskEdit));
    }
}
