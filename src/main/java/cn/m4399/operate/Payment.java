package cn.m4399.operate;

/** A payment the game asked for. */
public class Payment {
}
