/*
 * One discovered host with its name, OS type, optional address and display name. Hosts sort by
 * name, then by OsType, then by address text.
 */
package app.serverlist;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.InetAddress;

public class HostInfo implements Comparable<HostInfo> {
    @NonNull
    public String hostName;
    @NonNull
    public OsType osType;
    @Nullable
    public InetAddress address;
    @Nullable
    public String displayName;

    public enum OsType {
        WIN,
        MACOS,
        LINUX,
        CHROMEBOOK,
        ANDROID,
        IOS,
    }

    @Override
    public int compareTo(@NonNull HostInfo another) {
        int result = this.hostName.compareTo(another.hostName);
        if (result == 0) {
            // The ordinal difference follows declaration order, so WIN sorts before MACOS;
            // reordering the enum changes the sort.
            result = this.osType.ordinal() - another.osType.ordinal();
        }
        // Addresses compare in descending order. If either address is null, hosts with the same
        // name and OS compare as 0.
        if (result == 0 && another.address != null && this.address != null) {
            result = another.address.getHostAddress().compareTo(this.address.getHostAddress());
        }
        return result;
    }
}
