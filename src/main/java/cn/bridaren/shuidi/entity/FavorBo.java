package cn.bridaren.shuidi.entity;

/**
 * 动态的一个赞
 */
public class FavorBo extends Entity {
}
