/*
 * Interface with no members; IDUtil.setIDGenner stores an instance of it.
 */
package kd.bos.xdb.id;

public interface IDGenner {
}
