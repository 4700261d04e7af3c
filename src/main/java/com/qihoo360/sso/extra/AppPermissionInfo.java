package com.qihoo360.sso.extra;

/**
 * What an app may do with the shared accounts: host the SSO service (server), use it (client),
 * read and write accounts. flags holds those rights as bits; id is the app's package-name hash,
 * values and body are the extra data the account server sends with them.
 */
public class AppPermissionInfo {

    public static final int FLAG_CLIENT = 1;
    public static final int FLAG_SERVER = 2;
    public static final int FLAG_READ = 4;
    public static final int FLAG_WRITE = 8;
    public static final int FLAGS_ALL = FLAG_CLIENT | FLAG_SERVER | FLAG_READ | FLAG_WRITE;

    public final int id;
    public final int flags;
    public final int values;
    public final String body;

    public AppPermissionInfo(int id, int flags, int values, String body) {
        this.id = id;
        this.flags = flags;
        this.values = values;
        this.body = body;
    }

    /** No rights at all, for an app that failed the checks. */
    public static AppPermissionInfo createInvalidPermission(String packageName) {
        return new AppPermissionInfo(packageName == null ? 0 : packageName.hashCode(), 0, 0, null);
    }

    public static boolean hasServerPermission(int flags) {
        return (flags & FLAG_SERVER) != 0;
    }

    public boolean hasServerPermission() {
        return hasServerPermission(flags);
    }

    public boolean hasClientPermission() {
        return (flags & FLAG_CLIENT) != 0;
    }

    public boolean hasReadPermission() {
        return (flags & FLAG_READ) != 0;
    }

    public boolean hasWritePermission() {
        return (flags & FLAG_WRITE) != 0;
    }
}
