package tv.lanbefen.blemodule.cybercloudwatcher;

/**
 * Link through the cloud bridge: state 0 connected, 1 error, 2 a data frame in values.
 */
public interface OnConnectChangeWatcher {
    void CyberOnConnect(String values, int state);
}
