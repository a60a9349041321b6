package cn.m4399.operate;

/** The environment a payment runs in. */
public class PayEnv {
}
