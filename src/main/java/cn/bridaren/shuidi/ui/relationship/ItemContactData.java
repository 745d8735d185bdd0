/*
 * Holds one contact's name and formatted phone number, and orders contacts by a lowercased sort
 * key.
 */
package cn.bridaren.shuidi.ui.relationship;

import cn.cydevex.util.StrUtil;

public class ItemContactData implements Comparable<ItemContactData> {
    public final String name;
    public final String phoneNumber;
    private final String sortKey;

    public ItemContactData(String name, String phoneNumber, String sortKey) {
        this.name = name;
        this.phoneNumber = StrUtil.formatPhoneNumber(phoneNumber);
        // Lowercasing here is what makes sorting case-insensitive in compareTo.
        this.sortKey = sortKey.toLowerCase();
    }

    @Override
    public int compareTo(ItemContactData another) {
        return sortKey.compareTo(another.sortKey);
    }
}
