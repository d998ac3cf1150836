/*
 * An immutable pair built by AsyncRequestTask.send: the code from the answer's first line and the
 * remaining lines, in order, as data. getData hands back the array itself.
 */
package net.melvono.fusiontel.request;

/**
 * An operator web request's answer: its result code and the values that came with it.
 */
public class ActivationResult {
    private final ResultCode resultCode;
    private final String[] data;

    public ActivationResult(ResultCode resultCode, String[] data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public String[] getData() {
        return data;
    }
}
