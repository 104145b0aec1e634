package com.martiansoftware.chatkeeper.lib;

/**
 * Whether this user is licensed.
 */
public final class LicenseStatus {

    private final License license;

    private LicenseStatus(License license) {
        this.license = license;
    }

    /**
     * @return the status of the installed licence
     */
    public static LicenseStatus current() {
        // Reads the licence file again on every call.
        return new LicenseStatus(License.current());
    }

    /**
     * @return true only for a licence that is valid and not expired
     */
    public boolean isLicensed() {
        // A valid licence that is past its expiration doesn't count.
        return license.isValid() && !license.isExpired();
    }
}
