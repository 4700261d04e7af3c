/*
 * Value object for a package that provides the service: its service version, the version it
 * requires, and three timestamps, plus a mutable permission mask. The constructor rejects a null
 * packageName, which lets hashCode and equals use it without checks.
 */
package com.qihoo360.sso;

public class QihooServiceDescription {
    public final String packageName;
    public final int svcVersion;
    public final int requiredVersion;
    public final long firstInstallTime;
    public final long firstModifyTime;
    public final long firstCreateTime;

    public int mPermissions;

    public QihooServiceDescription(String packageName, int svcVer, int requiredVer, long installTime, long modifyTime, long createdTime) {
        if (packageName == null) {
            throw new IllegalArgumentException("packageName cannot be null");
        }
        this.packageName = packageName;
        svcVersion = svcVer;
        requiredVersion = requiredVer;
        firstInstallTime = installTime;
        firstModifyTime = modifyTime;
        firstCreateTime = createdTime;
    }

    @Override
    public int hashCode() {
        // Only packageName takes part in hashing and equality. Two descriptions of one package
        // with different versions or timestamps are equal, and as map keys or set members they
        // collapse into one entry.
        return packageName.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof QihooServiceDescription)) {
            return false;
        }
        QihooServiceDescription svcDesc = (QihooServiceDescription) other;
        return packageName.equals(svcDesc.packageName);
    }

    @Override
    public String toString() {
        return "Desc {packageName=" + packageName + ", ver=" + svcVersion + ", required=" + requiredVersion + ", install=" + firstInstallTime + ", modify=" + firstModifyTime + ", created=" + firstCreateTime + "}";
    }
}
