package tv.lanbefen.blemodule.cybercloudwatcher;

/**
 * A device seen by the cloud bridge's scan, by its MAC.
 */
public interface OnLeScanWatcher {
    void CyberOnLeScan(String mac);
}
