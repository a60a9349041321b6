package cn.m4399.operate.recharge;

/** Follows the states of a recharge. */
class StatusTracker {
}
