/*
 * Opens a mail chooser addressed to the support address, with a body that can carry a diagnostic
 * block about the account, app version, device and locale. sendEmail fills in a default subject,
 * decides whether to put the block from buildSupportEmailBody before the caller's text, can attach
 * a file, and hands everything to EmailIntentSender. Both methods cast the application context to
 * AppComponent, so the application object must implement it. Any exception while building or
 * sending is logged and shown to the user as a generic error toast.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

import com.galsario.utils.mail.EmailIntentSender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import res.R;

public class EmailHelper {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    public static void sendEmail(Activity activity, String message, boolean appendMetaInfo, String subject, File file) {
        try {
            // The user agent comes from the application object; if it is not an AppComponent, the
            // ClassCastException is caught below and the user only sees the toast.
            String userAgent = ((AppComponent) activity.getApplicationContext()).getUserAgent();

            // A null or empty subject becomes the localized subject template filled with the user
            // agent.
            if (TextUtils.isEmpty(subject)) {
                subject = String.format(activity.getResources().getString(R.string.common_string_email_subject), userAgent);
            }

            // Three cases for the body. A non-empty message with appendMetaInfo becomes the
            // diagnostic block, a blank line, then the message. A non-empty message without it is
            // sent as is. A null or empty message becomes the diagnostic block alone, whatever
            // appendMetaInfo says.
            if (!TextUtils.isEmpty(message) && appendMetaInfo) {
                message = buildSupportEmailBody(activity) + "\n\n" + message;
            }
            else if (TextUtils.isEmpty(message)) {
                message = "";
            }
            // Reached with an empty message only from the null or empty case above, so an empty
            // input never produces an empty mail body.
            if(TextUtils.isEmpty(message)){
                message = buildSupportEmailBody(activity);
            }

            EmailIntentSender.Builder builder = new EmailIntentSender.Builder(activity)
                    .setChooserTitle(((AppComponent) activity.getApplicationContext()).getAppName())
                    .setContent(message)
                    .setAddress(activity.getString(R.string.support_email))
                    .setSubject(subject);
            // Attaches only when the path is an existing regular file, with the package name plus
            // ".provider" as the authority string. A missing file or a directory is skipped
            // without notice and the mail goes out without an attachment.
            if(file != null && file.exists() && file.isFile())
                builder.addAttachment(file,activity.getApplicationInfo().packageName + ".provider");

            builder.build().send();

        } catch (Exception e) {
            // Only the exception's toString is logged, without the stack trace.
            LOG.error("send email Exception\n{}", e.toString());
            Toast.makeText(activity, R.string.common_string_unknown_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Puts localized instruction lines first, then a message prompt, then a block between two
     * dashed rules. The block holds the account id, version, device, language and country, each
     * put into a localized format string with String.format.
     */
    private static String buildSupportEmailBody(Context context) {
        final StringBuilder text = new StringBuilder();

        // Support email.
        text.append(context.getString(R.string.common_string_message_to_support_email_est_time)).append("\n");
        text.append(context.getString(R.string.common_string_please_contact_support)).append("\n");
        text.append(context.getString(R.string.common_string_need_computer_installed_st)).append("\n\n\n");

        text.append(context.getString(R.string.common_string_message)).append("\n\n\n");
        text.append("----------------------------------------------").append("\n");

        String mail_address = "";
        // Both the cast and getSettings run outside the try below, so only failures while reading
        // accountId are caught. A null settings object, a thrown exception or a null id all leave
        // the address as an empty string.
        final AccountItem account = ((AppComponent) context.getApplicationContext()).getSettings();
        try {
            mail_address = account.accountId;
        } catch (Exception e) {
            mail_address = "";
        }
        if (mail_address == null)
            mail_address = "";
        text.append(String.format(context.getString(R.string.common_string_your_mail_address), mail_address)).append("\n");

        // This placeholder is kept when the package lookup throws NameNotFoundException.
        String version_name = "*e.g. ExampleApp  v*.*.*.*";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);

            // For versionName "1.2.3" and versionCode 45 this gives "<userAgent> v1.2.3 r45".
            version_name = String.format("%1$s v%2$s r%3$s", ((AppComponent) context.getApplicationContext()).getUserAgent(), packageInfo.versionName, packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        text.append(String.format(context.getString(R.string.common_string_application_version), version_name)).append("\n");

        // Packed as manufacturer, model, then "/" and the release, then product and, in
        // parentheses, device and hardware joined by " - ".
        String manufacturer = Build.MANUFACTURER + " " + Build.MODEL + "/" + Build.VERSION.RELEASE + " " + Build.PRODUCT + " (" + Build.DEVICE + " - " + Build.HARDWARE + ")";
        text.append(String.format(context.getString(R.string.common_string_manufacturer), manufacturer)).append("\n");

        // Only the bare language code of the default locale, such as "en", is reported, not the
        // full tag.
        String languages = Locale.getDefault().getLanguage();
        text.append(String.format(context.getString(R.string.common_string_languages), languages)).append("\n");

        // The country comes from the resources configuration locale, which can differ from the
        // Locale.getDefault used above. It is shown as a display name, not a code.
        String ccountry = context.getResources().getConfiguration().locale.getDisplayCountry();
        text.append(String.format(context.getString(R.string.common_string_country), ccountry)).append("\n");

        // Horizontal line.
        text.append("----------------------------------------------").append("\n");

        return text.toString();
    }

}
