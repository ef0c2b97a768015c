package tv.lanbefen.netmodule.bean;

public class Lyaddress {
    /** A MAC prefix, e.g. "f0:d2". */
    public String address;
}
