/*
 * Contract for a converter that turns one value into another and reports which classes it
 * supports.
 */
package cn.m4399.operate;

/**
 * 数据转换器
 */
public interface TypeConverter {
    Object convert(Object val);   // 执行转换

    boolean isSupported(Class<?> clazz);  // 判断当前类型是否支持
}
