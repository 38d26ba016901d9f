/*
 * A Serializable session holding a name, an address and an account string, plus a list of account
 * items.
 */
package app.serverlist;

import com.galsario.remote.bean.UserAccountItem;

import java.io.Serializable;
import java.util.ArrayList;

public class UserSession implements Serializable {

    private String name;
    private String address;
    private String account;

    /**
     * The reference is final, but the contents are mutable. Serializing a session also serializes
     * each element, which throws NotSerializableException if an element is not serializable.
     */
    public final ArrayList<UserAccountItem> accounts = new ArrayList<>();

    public UserSession(String name, String address, String account) {
        this.name = name;
        this.address = address;
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAddress(String headerUserAddress) {
        this.address = headerUserAddress;
    }

    public void setName(String name) {
        this.name = name;
    }
}
