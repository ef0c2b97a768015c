/*
 * Stand-in for the CyberCloud SDK (CyberCloud.Sdk): a message that a registered DIY device (the
 * cloud-bridged BLE module) sent to this app.
 */
package CyberCloud.Sdk.Vo;

public class DIYDevInputMsg {
    public byte[] msg;
    public int msg_len;

    public DIYDevInputMsg(byte[] msg) {
        this.msg = msg;
        this.msg_len = msg == null ? 0 : msg.length;
    }
}
