/*
 * Plain holder with public fields and no checks. port stays 0 until it is set.
 */
package rocket.service.superv;

/**
 * The parts of one trojan:// URL that an imported config takes.
 */
public class TrojanURLParseResult {
    public String host;
    public int port;
    public String password;
    public String serverRemark;
}
