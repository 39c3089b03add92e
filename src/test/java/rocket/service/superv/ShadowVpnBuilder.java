/*
 * Replaces VpnService.Builder in the tests. The address, route and DNS calls do nothing and return
 * the builder, so chained calls still work. Excluded packages are collected in disallowed for
 * assertions, and establish opens a new temporary file as the tunnel descriptor.
 */
package rocket.service.superv;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's part: the VPN device. Robolectric cannot run VpnService.Builder's address calls, so
 * they are taken as given, and establish hands out a real descriptor.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /**
     * Static, and shared by every builder in the run; nothing here clears it, so a test must clear
     * it before the connection it checks.
     */
    public static final List<String> disallowed = new ArrayList<>();
    @RealObject
    VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        disallowed.add(packageName);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        return ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
