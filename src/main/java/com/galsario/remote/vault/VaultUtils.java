/*
 * Turns an encrypted vault response into VaultEntry objects and filters them by search text.
 * parseComputers decrypts the payload with VaultCipher, reads it as a JSON array of
 * RemoteComputerJson, and keeps only records that have a username. filterComputers matches a query
 * against five text fields of the entries. buildUrl appends a computer-name query to a base URL.
 */
package com.galsario.remote.vault;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.galsario.braravik.json.BraravikVaultJson;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.json.GsonHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultUtils {
    static final private Logger logger = LoggerFactory.getLogger("ST-Vault");

    /**
     * Empty text never matches. Lowercasing both sides with Locale.US keeps the result from
     * depending on the device locale.
     */
    private static boolean containsIgnoreCase(String str, String searchStr) {
        if (StringUtils.isEmpty(str)) {
            return false;
        }

        return str.toLowerCase(Locale.US).contains(searchStr.toLowerCase(Locale.US));
    }

    public static List<VaultEntry> filterComputers(@NonNull List<VaultEntry> list, String query) {
        // An empty list or empty query returns the same list object that was passed in.
        if (list.isEmpty() || StringUtils.isEmpty(query)) {
            return list;
        }
        final List<VaultEntry> result = new ArrayList<>();
        for (VaultEntry e : list) {
            // An entry is added once even when several fields match, and the password is not
            // searched; for example, the query "SRV" matches the title "web-srv".
            if (containsIgnoreCase(e.getTitle(), query)
                    || containsIgnoreCase(e.getComputerName(), query)
                    || containsIgnoreCase(e.getUsername(), query)
                    || containsIgnoreCase(e.getOsDomain(), query)
                    || containsIgnoreCase(e.getNotes(), query)
            ) {
                result.add(e);
            }
        }
        return result;
    }

    public static String buildUrl(String url, String name) {
        // Only computer_name gets a value, percent-encoded by Uri.encode, and the other parameters
        // are empty. For example, the name "my pc" appends
        // "?title=&computer_name=my%20pc&username=&os_domain=".
        return url + String.format("?title=&computer_name=%s&username=&os_domain=", Uri.encode(name));
    }


    /**
     * Any failure during decryption or parsing is logged and ends the loop, and the entries
     * gathered so far are returned. If decryption itself fails, the result is empty.
     */
    public static List<VaultEntry> parseComputers(BraravikVaultJson braravikVaultJson, VaultCipher cipher) {
        final List<VaultEntry> entries = new ArrayList<>();
        try {
            String data = cipher.decrypt(braravikVaultJson.getAesKey(), braravikVaultJson.getSecrets());
            JsonArray computers = GsonHolder.getGson().fromJson(data, JsonArray.class);
            for (int i = 0; i < computers.size(); i++) {
                final RemoteComputerJson computerJson = GsonHolder.getGson()
                        .fromJson(computers.get(i), RemoteComputerJson.class);
                // A record without a username is dropped, while null values in its other fields
                // are copied as null.
                if (computerJson != null && computerJson.getUsername() != null) {
                    entries.add(new VaultEntry.Builder()
                            .withTitle(computerJson.getTitle())
                            .withComputerName(computerJson.getComputerName())
                            .withUsername(computerJson.getUsername())
                            .withPassword(computerJson.getPassword())
                            .withOsDomain(computerJson.getOsDomain())
                            .withNotes(computerJson.getNotes())
                            .build());
                }
            }
        } catch (Exception e) {
            logger.error("decode data error!", e);
        }
        return entries;
    }
}
