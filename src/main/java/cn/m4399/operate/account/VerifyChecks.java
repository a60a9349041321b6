/*
 * Reads a verification result two ways: any unsuccessful result is an error, and only a successful
 * one whose data passed counts as passed.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.IdCardResult;
import cn.m4399.operate.common.Result;

/** Reads an ID-verification answer. */
class VerifyChecks {

    static boolean hasError(Result<IdCardResult> result) {
        return !result.isSuccess();
    }

    static boolean isPassed(Result<IdCardResult> result) {
        return result.isSuccess() && result.data().passed;
    }
}
