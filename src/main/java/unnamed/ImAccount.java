package unnamed;

/**
 * An account of another IM network (yahoo, google, msn, ICQ, AIM) that logs in through the
 * gateway; kept in the "IMList" record.
 */
public final class ImAccount {
    public String name;
    public String password;
    public String protocol;
    /**
     * Unlike the other fields, tag starts as an empty string, not null.
     */
    public String tag = "";
}
