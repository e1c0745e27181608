/*
 * Mutable result holder that counts as a success while status is SUCCESS; errorCode starts at 0.
 */
package app.core;

public class OperationResult {
    public int errorCode = 0;

    public OperationStatus status = OperationStatus.SUCCESS;

    public boolean isSuccess() {
        return status == OperationStatus.SUCCESS;
    }
}
