package kd.bos.exception;

/**
 * 平台替身：业务异常，异常信息即错误码的信息。
 */
public class KDException extends RuntimeException {

    public KDException(ErrorCode errorCode, Object... args) {
        // The args are ignored, and the message is the error code's text as it stands.
        super(errorCode.getMessage());
    }
}
