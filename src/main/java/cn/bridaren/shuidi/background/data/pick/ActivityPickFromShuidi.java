/*
 * An empty public class with no fields, methods or behavior.
 */
package cn.bridaren.shuidi.background.data.pick;

public class ActivityPickFromShuidi {
}
