/*
 * Stand-in for the CyberCloud SDK (CyberCloud.Sdk), which is not published: the result of an SDK
 * call, 0 for success.
 */
package CyberCloud.Sdk.Vo;

public class CSDK_Result {
    public static final int OK = 0;
    public static final int NOT_INITIALIZED = 1;
    public static final int NOT_REGISTERED = 2;

    public int code;

    public CSDK_Result(int code) {
        this.code = code;
    }
}
