/*
 * Declares update support from a path string, with a boolean status, otaManager access and info
 * text.
 */
package tv.lanbefen.blemodule.ablilty;

import com.quintic.libota.otaManager;

public interface IUpdateable {

    void setUpdate(String path);

    boolean getUpdate();

    otaManager getUpdateManager();

    String getUpdateInfo();

}
