package tv.lanbefen.netmodule.bean;

import java.util.List;

/**
 * The address service's answer: the MAC prefixes of the devices the channel may use.
 */
public class LyaddressResult {
    public List<Lyaddress> address;
}
