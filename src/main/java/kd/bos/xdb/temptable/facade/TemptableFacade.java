package kd.bos.xdb.temptable.facade;

import java.util.Collection;

/**
 * 临时表门面
 */
public interface TemptableFacade extends AutoCloseable{

    /**
     * @return 临时表名称
     */
    String getName();

    /**
     * The type decides whether getMaxDataLength measures string lengths or always returns 0.
     */
    TemptableType getType();

    /**
     * 插入ID
     * @param pks 待插入值
     */
    void insert(Collection<Object> pks);

    /**
     * 关闭清空
     */
    @Override
    void close();


    /**
     * 添加临时表关闭监听
     * @param listener 监听器，为null时忽略
     */
    void addListener(TemptableFacadeListener listener);

    /**
     * 获取当前数据，close后数据将被清空
     */
    Collection<Object> getData();

    /**
     * 大字符串类型时，返回数据中字符串的最大长度，否则返回0
     */
    int getMaxDataLength();

    /**
     * 清空数据
     */
    void clearData();
}
