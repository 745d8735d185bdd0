package cn.bridaren.shuidi.entity;

import java.io.Serializable;

/**
 * 所有数据对象的基类，可放入 Bundle 传递
 */
public class Entity implements Serializable {
}
