/*
 * Holds one profile's file name, builtin flag, file and preview paths, plus an optional
 * ProfileInfo and an in-memory preview Bitmap attached later through chainable setters. A
 * description string built from the builtin flag and file name serves as the profile's identity
 * for isSameProfile, getKeyHash and toString.
 */
package com.galsario.remote.xpad.bar;

import android.graphics.Bitmap;
import android.os.Environment;

import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Profile implements Serializable {
    private static final long VERSION = 1L;
	private final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    public final String fileName;
    public final boolean builtin;

    private final String mDescription;
    private ProfileInfo mProfileInfo;

    public final String mPath;

    public final String mPreviewPath;

    /**
     * Being transient, the preview is not serialized and is null after deserialization until
     * setPreview is called again.
     */
    private transient Bitmap mPreview;

    /**
     * Both paths are joined with File.separator. Because split takes only the text before the
     * first ".xml", "pad_1.xml.bak" yields "pad_1.png", and a name without ".xml" keeps its full
     * name, so "pad_1" gives "pad_1.png".
     */
    protected Profile(final String fileName, final boolean isBuiltin, final String lprofilePath, final String lprofilePreviewPath) {
        this.fileName=fileName;
        this.builtin=isBuiltin;

        mDescription = "Profile { isBuiltin:"+ isBuiltin + ", fileName:'" + fileName + "'}";

        mProfileInfo = null;

        mPath = lprofilePath + File.separator + fileName;

        if (isBuiltin) {
            // split takes a regex, so the '.' is escaped to match only a literal dot. Example:
            // "pad_1.xml" gives "pad_1.png".
            String previewFile = fileName.split("\\.xml")[0] + ".png";
            mPreviewPath = lprofilePreviewPath + File.separator + previewFile;
        } else {
            String previewFile = fileName.split("\\.xml")[0] + ".png";
            mPreviewPath = lprofilePreviewPath + File.separator + previewFile;
        }
    }

    /**
     * The int hash of the description is widened to long, so profiles that isSameProfile treats as
     * equal share a key hash.
     */
    public long getKeyHash() {
        return mDescription.hashCode();
    }

    public ProfileInfo getProfileInfo() {
        return mProfileInfo;
    }

    public Bitmap getPreview() {
        return mPreview;
    }

    /**
     * Only the builtin flag and file name are compared through the description, so paths and
     * attached ProfileInfo or preview do not matter.
     */
    public boolean isSameProfile(Profile another) {
        if (another == null) {
            return false;
        }
        return ObjectsExt.nullSafeEquals(this.mDescription, another.mDescription);
    }

    @Deprecated
    public String saveToExternal() {
        String srcPath = mPath;
        String targetPath = null;

        // The copy happens only when external storage is mounted. The target sits directly in the
        // storage root under the same file name, and an existing file there is overwritten.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File mSdCard = Environment.getExternalStorageDirectory();
            String path = mSdCard.getAbsolutePath();
            targetPath = path + File.separator + fileName;
            // Copies in 5 KiB chunks. A failure is logged and null is returned.
            try (FileInputStream in = new FileInputStream(srcPath);FileOutputStream out = new FileOutputStream(targetPath)) {
                byte[] buf = new byte[5*1024];
                int len;
                while((len=in.read(buf))!=-1) {
                	out.write(buf, 0, len);
                }
                out.flush();
            } catch (Exception e) {
            	LOG.error("ProfileManager:saveProfileToExternal exception:\n",e);
            	return null;
            }
            // The target path is returned only if the copy succeeded. null is returned when
            // storage is not mounted or the copy failed.
            return path + File.separator + fileName;
        }
        else {
        	return targetPath;
        }
    }
    
    /**
     * Returns this so calls can be chained with setPreview.
     */
    public Profile setProfileInfo(ProfileInfo profileInfo) {
        this.mProfileInfo = profileInfo;
        return this;
    }

    public Profile setPreview(Bitmap preview) {
        this.mPreview= preview;
        return this;
    }

    @Override
    public String toString() {
    	return new StringBuffer().append(mDescription).toString();
    }
    
}
