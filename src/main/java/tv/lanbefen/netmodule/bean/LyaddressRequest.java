package tv.lanbefen.netmodule.bean;

/**
 * Asks the address service for the device addresses of a sales channel.
 */
public class LyaddressRequest {
    public String channelId;
}
