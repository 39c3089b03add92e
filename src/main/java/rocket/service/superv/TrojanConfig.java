/*
 * Mutable bean: callers fill the fields through setters, check isValidRunningConfig, and save the
 * text from generateTrojanConfigJSON. fromJSON overwrites every field from such text, using the
 * same defaults as the field initialisers. SettingsActivity changes only verifyCert and enableIpv6
 * on the shared ConfigDefaults.config instance.
 */
package rocket.service.superv;

import app.ads.NetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One proxy server entry and the client options that go with it. generateTrojanConfigJSON writes
 * the proxy core's client config, and fromJSON reads that text back.
 */
public class TrojanConfig {
    public String remoteServerRemark;
    public String remoteAddr;
    /**
     * These defaults match the fallbacks in fromJSON: port 443, certificate check on, IPv6 off.
     */
    public int remotePort = 443;
    public String password;
    public String sni;
    public boolean verifyCert = true;
    public boolean enableIpv6 = false;
    public String caCertPath;

    public String getRemoteServerRemark() {
        return remoteServerRemark;
    }

    public void setRemoteServerRemark(String remoteServerRemark) {
        this.remoteServerRemark = remoteServerRemark;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public void setRemoteAddr(String remoteAddr) {
        this.remoteAddr = remoteAddr;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSNI() {
        return sni;
    }

    public void setSNI(String sni) {
        this.sni = sni;
    }

    public boolean getVerifyCert() {
        return verifyCert;
    }

    public void setVerifyCert(boolean verifyCert) {
        this.verifyCert = verifyCert;
    }

    public boolean getEnableIpv6() {
        return enableIpv6;
    }

    public void setEnableIpv6(boolean enableIpv6) {
        this.enableIpv6 = enableIpv6;
    }

    /**
     * caCertPath has no getter. Only the JSON writer and isValidRunningConfig read it.
     */
    public void setCaCertPath(String caCertPath) {
        this.caCertPath = caCertPath;
    }

    /**
     * Address and port name one server; a config without an address has no identifier.
     */
    public String getIdentifier() {
        // Example: address "u.example" with port 443 gives "u.example:443". A null or empty
        // address gives null whatever the port.
        if (remoteAddr == null || remoteAddr.isEmpty()) {
            return null;
        }
        return remoteAddr + ":" + remotePort;
    }

    public boolean isValidRunningConfig() {
        // The port must be 1 to 65535, and the address, password and CA path must be non-blank.
        // The remark and sni are not required.
        return !NetUtil.isBlank(remoteAddr) && remotePort > 0 && remotePort <= 65535 && !NetUtil.isBlank(password) && !NetUtil.isBlank(caCertPath);
    }

    public String generateTrojanConfigJSON() {
        try {
            // JSONObject.put with a null value removes the key, so a null cert, sni, remark or
            // address is left out of the text rather than written as null.
            JSONObject ssl = new JSONObject()
                    .put("verify", verifyCert)
                    .put("cert", caCertPath)
                    .put("sni", sni);
            JSONObject json = new JSONObject()
                    .put("run_type", "client")
                    .put("local_addr", "127.0.0.1")
                    .put("local_port", 1081)
                    .put("remote_addr", remoteAddr)
                    .put("remote_port", remotePort)
                    .put("remarks", remoteServerRemark)
                    .put("enable_ipv6", enableIpv6)
                    .put("ssl", ssl);
            // The password goes in as a one-element array. When it is null the key is omitted, and
            // fromJSON then reads the password back as null.
            if (password != null) {
                json.put("password", new JSONArray().put(password));
            }
            return json.toString();
        } catch (JSONException e) {
            // On a JSONException the caller gets an empty string, not null.
            e.printStackTrace();
            return "";
        }
    }

    public void fromJSON(String text) throws JSONException {
        // Only this constructor can throw here, because the opt calls never do. Text that is not a
        // JSON object therefore ends the call before any field changes.
        JSONObject json = new JSONObject(text);
        JSONObject ssl = json.optJSONObject("ssl");
        // A missing ssl object is read as empty, so verify falls back to true and cert and sni to
        // null.
        if (ssl == null) {
            ssl = new JSONObject();
        }
        JSONArray passwords = json.optJSONArray("password");
        // A null fallback keeps absent keys null instead of turning them into empty strings.
        remoteServerRemark = json.optString("remarks", null);
        remoteAddr = json.optString("remote_addr", null);
        remotePort = json.optInt("remote_port", 443);
        // Only the first password is kept. An empty array also gives null.
        password = passwords == null ? null : passwords.optString(0, null);
        enableIpv6 = json.optBoolean("enable_ipv6", false);
        verifyCert = ssl.optBoolean("verify", true);
        caCertPath = ssl.optString("cert", null);
        sni = ssl.optString("sni", null);
    }
}
