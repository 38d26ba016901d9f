/*
 * Wraps one parsed link, chosen by an integer type code, and reads its fields through one set of
 * getters whatever the concrete link class is. The constructor picks a factory method by type and
 * hands it the matching entry of the optional provider source. Every getter except getUriString
 * tests the link's runtime class and reads that class's field. When the class lacks the field, the
 * getter falls back to null, 0, -1, false or true. Equality and hashing rest on the link's uri
 * alone.
 */
package com.galsario.remote.applink;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.galsario.braravik.keystore.BraravikCipherBean;
import com.galsario.remote.applink.cachatto.CachattoAppLink;
import com.galsario.remote.utils.ObjectsExt;

import datalink.DataAppLink;

import applink2.AppLinkParams;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Type-independent accessor for the fields of an {@link AppLink}
 */
public class AppLinkInfo {
    private final AppLink link;
    /**
     * Keeps the caller's code as given; it only steers the constructor's factory choice and plays
     * no part in equals or hashCode.
     */
    public final int      type;

    /**
     * Codes 1 through 5 each select one factory method in the constructor; any other value makes
     * the constructor throw.
     */
    public final static int TYPE_PLAIN     = 1;
    public final static int TYPE_ALT       = 2;
    public final static int TYPE_SIGNED    = 3;
    public final static int TYPE_KEYED     = 4;
    public final static int TYPE_ENCRYPTED = 5;

    /**
     * Source-retained marker for the constructor's type argument; it declares no members, so by
     * itself it restricts no values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LinkType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LinkState {
    }

    /**
     * Passes the uri through to the factory chosen by type. For types 3 to 5 it also hands over
     * one getter's result from source, or null when source is null, so a missing source never
     * throws here. Example: type 4 passes source.getPrimary(), and type 6 throws
     * IllegalArgumentException with "Unsupported type:6".
     */
    public AppLinkInfo(@LinkType int type, Uri uri, AppLinkProvider.ProviderSource source) {
        this.type = type;
        switch (this.type) {
            case TYPE_PLAIN: {
                link = AppLinkFactory.createStandard(uri);
                break;
            }
            case TYPE_ALT: {
                link = AppLinkFactory.createSos(uri);
                break;
            }
            case TYPE_SIGNED: {
                link = AppLinkFactory.createPartner(uri, source != null ? source.getSecondary() : null);
                break;
            }
            case TYPE_KEYED: {
                link = AppLinkFactory.createData(uri, source != null ? source.getPrimary() : null);
                break;
            }
            case TYPE_ENCRYPTED: {
                link = AppLinkFactory.createParams(uri, source != null ? source.getFallback() : null);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unsupported type:" + this.type);
            }
        }
    }

    @Nullable
    public String getTicket() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getUuid();
        }
        return null;
    }

    public String getUriString() {
        return link.uri.toString();
    }

    public boolean isSecure() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).isNotE3Auth();
        }
        return false;
    }

    public int getFlags() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getAccessPermission();
        }
        return 0;
    }

    /**
     * Reads the account from whichever of the four link classes matches, in the order tested, and
     * turns every space into '+', so "a b c" comes back as "a+b+c"; a null account stays null, and
     * any other link class yields null.
     */
    @Nullable
    public String getAccount() {
        String account = null;
        if (link instanceof StandardAppLink) {
            account = ((StandardAppLink) link).getAccount();
        } else if (link instanceof CachattoAppLink) {
            account = ((CachattoAppLink) link).getUser();
        } else if (link instanceof DataAppLink) {
            account = ((DataAppLink) link).getAccount();
        } else if (link instanceof AppLinkParams) {
            account = ((AppLinkParams) link).getId();
        }
        return account != null ? account.replace(' ', '+') : account;
    }

    /**
     * Builds a cipher bean from the standard link's auth method and index, with no key, and
     * returns it only when the bean reports itself valid; otherwise, and for every other link
     * class, the result is null.
     */
    public BraravikCipherBean getKeyStore() {
        if (link instanceof StandardAppLink) {
            BraravikCipherBean cipherInfo =
                    new BraravikCipherBean.Builder()
                            .setMethod(((StandardAppLink) link).getAuthMethod())
                            .setIndex(((StandardAppLink) link).getAuthIndex())
                            .setKey(null)
                            .build();

            return cipherInfo.isValid() ? cipherInfo : null;
        }
        return null;
    }

    /**
     * Unlike the other boolean getters, this yields true for a link that isn't a StandardAppLink;
     * a standard link reports its auto-login flag.
     */
    public boolean isPending() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).isAutoLogin();
        }
        return true;
    }

    /**
     * Draws on a different field per link class: the data link's user name, the params link's
     * callback URL or the standard link's RMM callback; Cachatto links give null.
     */
    @Nullable
    public String getUserName() {
        if (link instanceof DataAppLink) {
            return ((DataAppLink) link).getUserName();
        } else if (link instanceof AppLinkParams) {
            return ((AppLinkParams) link).getCallbackUrl();
        } else if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getRmmCallback();
        }
        return null;
    }

    /**
     * Compares only the wrapped links' uris, so two instances built with different type codes from
     * the same uri are equal; hashCode hashes that same uri to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppLinkInfo that = (AppLinkInfo) o;

        return ObjectsExt.nullSafeEquals(link.uri, that.link.uri);
    }

    @Nullable
    public String getServerId() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getCid();
        }
        return null;
    }

    @Nullable
    public String getHost() {
        if (link instanceof DataAppLink) {
            return ((DataAppLink) link).getHost();
        }
        if (link instanceof AppLinkParams) {
            return ((AppLinkParams) link).getExitMode();
        }
        return null;
    }

    @Nullable
    public String getPath() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getGateway();
        }
        if (link instanceof CachattoAppLink) {
            return ((CachattoAppLink) link).getCenter();
        }
        return null;
    }

    @Override
    public int hashCode() {
        return ObjectsExt.deepHashCodeOf(link.uri);
    }

    /**
     * True only for a standard link whose shortcut is neither null nor empty, as TextUtils.isEmpty
     * judges it.
     */
    public boolean isShortcut() {
        if (link instanceof StandardAppLink) {
            return !TextUtils.isEmpty(((StandardAppLink) link).getShortcut());
        }
        return false;
    }

    @Nullable
    public byte[] getSignature() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getMac();
        }
        return null;
    }

    /**
     * Covers all four link classes tested elsewhere in this class; each supplies its own password
     * or token field.
     */
    @Nullable
    public String getToken() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getPassword();
        } else if (link instanceof CachattoAppLink) {
            return ((CachattoAppLink) link).getPassword();
        } else if (link instanceof DataAppLink) {
            return ((DataAppLink) link).getToken();
        } else if (link instanceof AppLinkParams) {
            return ((AppLinkParams) link).getPassword();
        }
        return null;
    }

    @Nullable
    public String getNonce() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getRdsUuid();
        }
        return null;
    }

    @Nullable
    public String getClientId() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getResolution();
        }
        return null;
    }

    /**
     * Boxed return, so non-standard links give null rather than a number; unboxing the result
     * without a null check would throw.
     */
    public Integer getRequestCode() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getInitRetry();
        }
        return null;
    }

    @Nullable
    public String getDeviceId() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getRmmCode();
        }
        return null;
    }

    @Nullable
    public String getSessionId() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getRmmSessionId();
        }
        return null;
    }

    @Nullable
    public String getEmail() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getRmmSessionPassword();
        }
        return null;
    }

    @Nullable
    public String getSubject() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getRmmToken();
        }
        return null;
    }

    @Nullable
    public String getAuthUrl() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getSos();
        }
        return null;
    }

    @Nullable
    public String getCallback() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getSessionType();
        }
        return null;
    }

    @Nullable
    public String getShortcut() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getShortcut();
        }
        return null;
    }

    public Integer getLocalPort() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getSosAdmin();
        }
        return null;
    }

    public Integer getRemotePort() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getSosCategory();
        }
        return null;
    }

    @Nullable
    public String getTarget() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getDisplayName();
        }
        return null;
    }

    /**
     * Unlike the Integer getters, this returns a primitive and uses -1 for non-standard links.
     */
    public int getRetryCount() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getServerDeviceType();
        }
        return -1;
    }

    @Nullable
    public String getDisplayName() {
        if (link instanceof StandardAppLink) {
            return ((StandardAppLink) link).getComputerName();
        }
        return null;
    }

    public static final String STATE_NONE    = "none";
    public static final String STATE_SUSPEND = "suspend";
}
