package cn.m4399.operate.common;

/** The answer of an asynchronous call. */
public interface Callback<T> {

    void onResult(Result<T> result);
}
