package cn.m4399.operate.common;

/**
 * The outcome of a call: a code, whether it succeeded, a message and, where there is one, data.
 */
public class Result<T> {

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_FAILURE = 1;
    public static final int CODE_CANCELLED = 2;
    public static final int CODE_USER_INVALID = 4;

    public static final Result<Void> SUCCESS = new Result<>(CODE_SUCCESS, true, "success");
    public static final Result<Void> FAILURE = new Result<>(CODE_FAILURE, false, "failure");
    public static final Result<Void> USER_INVALID = new Result<>(CODE_USER_INVALID, false, "user is not logged in");

    private final int code;
    private final boolean success;
    private final String message;
    private final T data;

    public Result(int code, boolean success, String message, T data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public Result(int code, boolean success, String message) {
        this(code, success, message, null);
    }

    /** The message is the text of a string resource. */
    public Result(int code, boolean success, int message, T data) {
        this(code, success, Res.getString(message), data);
    }

    public Result(int code, boolean success, int message) {
        this(code, success, message, null);
    }

    /** The code, success and message of another result, with this data. */
    public Result(Result<?> other, T data) {
        this(other.code, other.success, other.message, data);
    }

    /** The code, success and message of another result, without data. */
    public Result(Result<?> other) {
        this(other, null);
    }

    public int code() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isCancelled() {
        return code == CODE_CANCELLED;
    }

    public String message() {
        return message;
    }

    public T data() {
        return data;
    }

    @Override
    public String toString() {
        return "Result{" + code + ", " + success + ", " + message + ", " + data + "}";
    }
}
