/*
 * A named group of ServerItem2 entries that sorts by name alone. The name must be non-null before
 * sorting, because compareTo dereferences it.
 */
package app.serverlist;

import androidx.annotation.NonNull;

import com.galsario.remote.serverlist.ServerItem2;

import java.util.ArrayList;

public class ServerGroup implements Comparable<ServerGroup> {
    public ArrayList<ServerItem2> entries = new ArrayList<ServerItem2>();
    public String name;

    @Override
    public int compareTo(@NonNull ServerGroup another) {
        return this.name.compareTo(another.name);
    }
}
