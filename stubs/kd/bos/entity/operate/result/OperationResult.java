package kd.bos.entity.operate.result;

/**
 * 平台替身：操作的结果。
 */
public class OperationResult {

    private final boolean success;

    public OperationResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
