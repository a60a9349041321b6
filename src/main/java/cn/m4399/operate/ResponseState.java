package cn.m4399.operate;

/** The state a response callback reports. */
public class ResponseState {
}
