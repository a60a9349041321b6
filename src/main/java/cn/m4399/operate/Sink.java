/*
 * Generic sink type parameterised by the Data passed to put along with a code and a message.
 */
package cn.m4399.operate;

public class Sink<Data> {
    public void put(int code, String msg, Data data) {
        throw null;
    }

    public void recordAll(long... orders) {
    }

    public void clear() {
        throw null;
    }
}
