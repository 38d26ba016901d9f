/*
 * Builds launcher shortcuts that open a server through an app link URI, and pins them or updates
 * pinned ones. createShortcut reads the ServerInfo behind a ServerItem2 and folds its capabilities
 * into a permission bit mask with buildFlags. createServerIntent wraps a StandardAppLink in an
 * ACTION_VIEW intent, and the icon is picked from the server type. findPinnedShortcut decides
 * whether the id is already pinned, which chooses between updating that shortcut and asking the
 * launcher to pin a new one. The context, product line and capability set are fixed at
 * construction and shared by all calls.
 */
package com.galsario.remote.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.galsario.braravik.BitFlags;
import com.galsario.remote.AppResources;
import com.galsario.remote.applink.AppLink;
import com.galsario.remote.applink.StandardAppLink;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.serverlist.ServerItem2;
import com.galsario.remote.utils.RemoteSessionConfig;
import com.galsario.remote.utils.StringUtils;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShortcutHelper {
    private final Logger logger = LoggerFactory.getLogger("ST-Detail");

    private final Context context;
    private final String  productLine;
    /**
     * Capability set handed to ServerInfo.canAccessFeature; it decides the FLAG_AVAILABLE bit.
     */
    private final BitFlags backendCap;

    /**
     * Permission bits OR-ed together by buildFlags, with values 1, 2, 4 and 8, so every
     * combination lies between 0 and 15 and travels in the link as the access permission.
     */
    public final static int FLAG_PRIMARY   = 1 << 0;
    public final static int FLAG_SECONDARY = 1 << 1;
    public final static int FLAG_ACTIVE    = 1 << 2;
    public final static int FLAG_AVAILABLE = 1 << 3;

    private static final String PRODUCT_STP = "stp";
    private static final String PRODUCT_STE = "ste";
    private static final String PRODUCT_STB = "stb";

    public ShortcutHelper(Context context, String productLine, BitFlags backendCap) {
        this.context = context;
        this.productLine = productLine;
        this.backendCap = backendCap;
    }

    /**
     * Draws a drawable resource into an ARGB_8888 bitmap at the drawable's intrinsic size. The
     * drawable must report a positive intrinsic width and height, because Bitmap.createBitmap
     * rejects sizes of zero or less.
     */
    private Bitmap createIconBitmap(int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        // Bounds must be set before draw, or the drawable paints into an empty rectangle and the
        // bitmap stays transparent.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Example: a local server that can be managed, with no relay support and no feature access,
     * gives FLAG_PRIMARY | FLAG_SECONDARY = 1 | 2 = 3.
     */
    private int buildFlags(@NonNull ServerInfo server) {
        // Cloud-mode servers carry no permission bits, and createServerIntent leaves the
        // permission out of their links as well.
        if (server.isCloudMode()) {
            return 0;
        }

        int flag = 0;
        if (server.isLocalCategory()) {
            flag |= FLAG_PRIMARY;
        }
        if (server.supportsRelayFeature()) {
            flag |= FLAG_ACTIVE;
        }
        if (server.canManage()) {
            flag |= FLAG_SECONDARY;
        }
        if (server.canAccessFeature(backendCap)) {
            flag |= FLAG_AVAILABLE;
        }

        return flag;
    }

    /**
     * The product number comes from productLine, compared without regard to case, so "STE" maps to
     * 1.
     */
    private Intent createServerIntent(String shortcut, String computerName, int type, Integer flag, String uid, boolean isCloud) {
        // Product codes: stb = 0, ste = 1, stp = 2; unknown lines fall back to 0
        int product;
        if ("stb".equalsIgnoreCase(productLine)) {
            product = 0;
        } else if ("ste".equalsIgnoreCase(productLine)) {
            product = 1;
        } else if ("stp".equalsIgnoreCase(productLine)) {
            product = 2;
        } else {
            product = 0;
            // An unknown product line still yields a link under product 0; the warning is the only
            // sign of the mismatch.
            logger.warn("unsupported product-line:{}", productLine);
        }

        final StandardAppLink.StandardBuilder builder = new StandardAppLink.StandardBuilder(product);
        builder.setUuid(uid);
        builder.setComputerName(computerName);
        // Cloud links carry only the uuid, computer name and the "ssh" session type; the shortcut
        // id, device type and permission mask go only into non-cloud links.
        if (isCloud) {
            builder.setSessionType("ssh");
        } else {
            builder.setShortcut(shortcut);
            builder.setServerDeviceType(type);
            builder.setAccessPermission(flag);
        }

        final AppLink appLink = builder.build();
        // No component is set, so when the shortcut is tapped the system resolves the intent by
        // matching the link URI against intent filters.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(appLink.uri);
        return intent;
    }

    /**
     * An empty id, a null item or a null ServerInfo ends the call with a warning and no shortcut.
     * The method makes no API-level check of its own; isPinShortcutSupported provides that check.
     */
    @SuppressLint("NewApi")
    public void createShortcut(String shortcut, ServerItem2 serverItem) {
        if (StringUtils.isEmpty(shortcut) || serverItem == null) {
            logger.warn("id or serverItem is null");
            return;
        }

        final ServerInfo server = serverItem.getServerInfo();
        if (server == null) {
            logger.warn("server is null");
            return;
        }

        final String computerName = server.getName();
        final String groupName = server.getGroupName();
        final int type = server.getServerType();
        final int flag = buildFlags(server);
        // Looked up first so that an already pinned id is refreshed through updateShortcuts
        // instead of being sent to the launcher again as a new pin request.
        final boolean isUpdate = (findPinnedShortcut(shortcut) != null);

        Icon icon;
        // Devices of one manufacturer, matched on Build.MANUFACTURER without regard to case, get a
        // pre-rendered bitmap icon; all others get the resource icon directly. Both use the
        // resource chosen from the server type.
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            icon = Icon.createWithBitmap(createIconBitmap(RemoteSessionConfig.resolveTitleRes(type)));
        } else {
            icon = Icon.createWithResource(context, RemoteSessionConfig.resolveTitleRes(type));
        }

        // The caller's id is both the ShortcutInfo id and the shortcut value inside the link; the
        // server name becomes the short label.
        final ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, shortcut)
                .setShortLabel(computerName)
                .setIntent(createServerIntent(shortcut, computerName, type, flag, groupName, server.isCloudMode()))
                .setIcon(icon)
                .build();
        final ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (isUpdate) {
            // Updating changes the pinned shortcut without any launcher prompt, and the toast is
            // the user's only notice of it.
            shortcutManager.updateShortcuts(Arrays.asList(shortcutInfo));
            Toast.makeText(context, AppResources.StringIds.shortcut_updated, Toast.LENGTH_SHORT).show();
        } else {
            // Passing null as the result callback means no notice comes back on whether the user
            // accepted the pin.
            shortcutManager.requestPinShortcut(shortcutInfo, null);
        }
    }

    /**
     * Linear scan of the pinned shortcuts for an exact, case-sensitive id match; returns null when
     * none matches.
     */
    @SuppressLint("NewApi")
    public ShortcutInfo findPinnedShortcut(String shortcutId) {
        final ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        final List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
        for (ShortcutInfo shortcutInfo : pinnedShortcuts) {
            if (shortcutInfo.getId().equals(shortcutId)) {
                return shortcutInfo;
            }
        }
        return null;
    }

    /**
     * True only on Android O or later, and only when the ShortcutManager service exists and
     * reports pin requests as supported.
     */
    public boolean isPinShortcutSupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        ShortcutManager shortcutService = context.getSystemService(ShortcutManager.class);
        if (shortcutService == null) {
            return false;
        }
        return shortcutService.isRequestPinShortcutSupported();
    }
}
