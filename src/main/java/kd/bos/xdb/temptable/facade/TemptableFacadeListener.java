/*
 * Close callback, which TemptableFacadeTrappers uses to forget a closed facade.
 */
package kd.bos.xdb.temptable.facade;

/**
 * 临时表关闭监听
 */
public interface TemptableFacadeListener {

    void onClosed();
}
