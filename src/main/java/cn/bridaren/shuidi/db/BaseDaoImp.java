package cn.bridaren.shuidi.db;

/**
 * 各表 DaoImp 的基类，T 为表对应的实体
 */
public class BaseDaoImp<T> {
}
