package cn.m4399.operate;

import android.view.View;

/** Binds one item of a list to the views of its row. */
public abstract class ItemHolder<T> {

    protected abstract void initViews(View v);

    protected abstract void bindData(int index, T data);
}
