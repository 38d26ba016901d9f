/*
 * Sets up and reports the per-account folders for profile XML files and thumbnails under the app's
 * csg folder, and picks default file and folder names by OS type. The constructor derives the
 * account folder from a hash of the account id plus "CSG", stores the profiles and thumbs paths in
 * static fields, creates any missing folders and creates a FileProfileRepository. The deprecated
 * migration moves files from older top-level app folders into the account folder. On the way it
 * rewrites XML through ProfileUpgradeTransformer, sized to the screen in dp, and marks completion
 * with an "upgraded" file that needsUpgrade checks. Because the paths are static, each new
 * instance overwrites them for all instances.
 */
package com.galsario.remote.xpad.bar;

import android.content.Context;
import android.util.DisplayMetrics;

import com.galsario.remote.AppComponent;
import com.galsario.remote.security.HashUtils;
import com.galsario.remote.utils.ResourceUtils;
import com.galsario.remote.utils.StatusCodes;
import com.galsario.remote.xpad.profile.upgrade.ProfileUpgradeTransformer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class to manage profiles
 * profiles are stored locally under the following structure: (used to be under getDir("profiles", 0) and getDir("thumbs", 0))
 * - csg
 *   - hash(user+CSG) a.k.a account key folder
 *     - profiles
 *     - thumbs
 */
public class ProfileManager {
	
	/**
	 * getDefaultDirs returns these relative folder names, one profiles and thumbs pair for each OS
	 * family.
	 */
	final static String WIN_PROFILE_DIR = "profiles/win";
	final static String MAC_PROFILE_DIR = "profiles/mac";
	
	final static String WIN_THUMB_DIR = "thumbs/win";
	final static String MAC_THUMB_DIR = "thumbs/mac";
	/**
	 * Static, so each new ProfileManager overwrites what getDirs returns on every instance.
	 */
	private static String thumbDirPath;
	private static String profileDirPath;
	private final static Logger logger = LoggerFactory.getLogger("ST-XPad");
	private final ProfileRepository profileStore;

	/**
	 * Starts as null; getCachedProfiles returns this list itself rather than a copy, so callers
	 * must handle null, and changes they make are shared.
	 */
	static ArrayList<Profile> cachedProfiles = null;
	static private final String WIN_DEFAULT_PROFILE_FILE = "01_Office_(Win).xml";
	static private final String MAC_DEFAULT_PROFILE_FILE = "01_Office_(Mac).xml";

	private int profileIndex = 0;

	/**
	 * helper function to obtain the default profile file name
	 *
	 * @param ost OS type, 3 selects the Mac profile
	 * @return default profile name
	 */
	static String getDefaultProfileFile(int ost) {
		// Only 3 selects the Mac file; any other value falls back to the Windows default.
		if (3 == ost) {
			return MAC_DEFAULT_PROFILE_FILE;
		} else {
			return WIN_DEFAULT_PROFILE_FILE;
		}
	}

	public static ArrayList<Profile> getCachedProfiles() {

		return cachedProfiles;
	}

	//one-shot function to copy the profiles from old location directly under app data folder to new location:
	//app data directory/csg/account key/profiles and thumbs
	@Deprecated
	static public void migrateLegacyProfiles (Context context)
	{
		// getDir creates these old folders if they are absent, so the later list() call sees an
		// existing folder.
		File profileDir = context.getDir("profiles", 0);
		File thumbDir = context.getDir("thumbs", 0);
		File csgDir = getAccountDir(context);

		File profileDirFile = new File(csgDir.getAbsolutePath() + File.separator +"profiles");
		File thumbDirFile = new File(csgDir.getAbsolutePath() + File.separator + "thumbs");

		// mkdir makes one level only; the parent csg folder exists because getAccountDir gets it
		// through getDir.
		if (!csgDir.exists()) {
			csgDir.mkdir();
		}
		if (!profileDirFile.exists()) {
			profileDirFile.mkdir();
		}
		if (!thumbDirFile.exists()) {
			thumbDirFile.mkdir();
		}

		//copy the local stored profiles into default folder, call the transformer
		if (profileDir.list().length != 0) {
			copyFolder(context, thumbDir.getAbsolutePath(), thumbDirFile.getAbsolutePath());
			copyFolder(context, profileDir.getAbsolutePath(), profileDirFile.getAbsolutePath());
		}

		//mark the upgrade as done
		setNeedUpgrade(context, false);
	}

	//copy folder and upgrade the xml files
	@Deprecated
	static private void copyFolder(Context context, String p_fromFolder, String p_toFolder) 
	{	
		// Any exception, even one from a single file, is logged and skips the remaining entries at
		// this level.
		try {
			ProfileUpgradeTransformer transformer = new ProfileUpgradeTransformer();
			// Open source directory
			String[] files = new File(p_fromFolder).list();

			// Process source directory
			for (int i = 0; i < files.length; i++) 
			{
				//read in file whole path
				String fullFilePath = "";

				// Avoids a doubled separator when the source path already ends with one.
				if (p_fromFolder.endsWith(File.separator)){
					fullFilePath = p_fromFolder + files[i];
				} else {
					fullFilePath = p_fromFolder + File.separator + files[i];
				}
				File currentFile = new File(fullFilePath);

				// Copy regular files, upgrading xml profiles on the way
				if (currentFile.isFile()) {
					File theNewFile = new File(p_toFolder + File.separator + currentFile.getName().toString());

					FileInputStream oldstream;
					FileOutputStream newstream;

					newstream = null;
					oldstream = new FileInputStream(currentFile);

					try {
						newstream = new FileOutputStream(theNewFile);
						// XML profiles are rewritten by the transformer, with the screen size
						// converted from pixels to dp and set again for each file; other files are
						// copied byte for byte in 1 KiB chunks.
						if (currentFile.getName().endsWith(".xml")) {
							DisplayMetrics dMetrics = context.getResources().getDisplayMetrics();
							transformer.setDisplayWidth(ResourceUtils.pxToDpFromMetrics(dMetrics, dMetrics.widthPixels));
							transformer.setDisplayHeight(ResourceUtils.pxToDpFromMetrics(dMetrics, dMetrics.heightPixels));

							transformer.transformStream(oldstream, newstream);
						} else {
							try {
								byte[] ba = new byte[1024];
								int n = 0;
								while ((n = oldstream.read(ba)) > 0) {
									newstream.write(ba, 0, n);
								}
							} catch (Exception ex) {
								logger.error("ProfileManager:copyFolder exception:\n", ex);
							}
						}

						newstream.flush();
					} finally {
						if (newstream != null) {
							newstream.close();
						}

						// Both streams are closed in finally, so a file that fails to transform
						// still releases its handles.
						oldstream.close();
					}

				} else {
					//file is a folder, call itself
					if (currentFile.isDirectory()) {
						// The target subfolder is created before the recursion so that the files
						// inside it can be written.
						new File(p_toFolder + File.separator + files[i]).mkdir();
						copyFolder(context, p_fromFolder + File.separator + files[i], p_toFolder + File.separator + files[i]);
					}
				}
			}
		} catch (Exception e) {
			logger.error("ProfileManager:copyFolder exception:\n", e);
		}
	}

	static File getAccountDir(Context context)
	{
		AppComponent serviceContext = (AppComponent)context.getApplicationContext();
		
		String user = serviceContext.getSettings().accountId;
		String childFolder = "";

		try {
			// A hashing failure is logged and leaves the folder name empty.
			childFolder = HashUtils .digestDefaultHex((user + "CSG").getBytes());
		} catch (Exception ex) {
			logger.error("ProfileManager:getAccountDir exception:\n", ex);
		}
		File topCSGDir = context.getDir("csg", 0);
		String thePath = topCSGDir.getAbsolutePath() + File.separator + childFolder;
		return new File(thePath);
	}

	@Deprecated
	static public boolean needsUpgrade (Context context)
	{
		File accountKeyDir = getAccountDir(context);
		File upgradeFile = new File(accountKeyDir.getAbsolutePath() + File.separator + "upgraded");
		
		// A missing account folder or a missing marker file both mean an upgrade is still needed.
		return !accountKeyDir.exists() || !upgradeFile.exists();
	}
	
	@Deprecated
	static public void setNeedUpgrade(Context context, boolean needUpgrade)
	{
		File accountKeyDir = getAccountDir(context);
		
		File upgradeFile = new File(accountKeyDir.getAbsolutePath() + File.separator + "upgraded");
		// true deletes the marker so that needsUpgrade reports true again; false creates it, and
		// createNewFile returns false if it already exists, which is only logged.
		if (needUpgrade) {
			//delete the file, need to upgrade
			if (!upgradeFile.delete()) {
				logger.warn("Delete upgrade file:{} failed", upgradeFile);
				return;
			}
		} else {
			//create file
			try {
				if (!upgradeFile.createNewFile())
				{
					logger.warn("Create new upgrade file:{} failed", upgradeFile);
					return;
				}
			}
			catch (IOException ex) {
				logger.error("ProfileManager:setNeedUpgrade exception:\n", ex);
			}
		}
	}

	public ProfileManager(Context context) {
		File accountKeyDir = getAccountDir(context);
		// profilesDirName and thumbsDirName are declared at the end of the class, but field
		// initializers run before the constructor body, so they are already set here.
		File profileDirFile = new File(accountKeyDir.getAbsolutePath() + File.separator + profilesDirName);
		profileDirPath = profileDirFile.getAbsolutePath();
		File thumbDirFile = new File(accountKeyDir.getAbsolutePath() + File.separator + thumbsDirName);
		thumbDirPath = thumbDirFile.getAbsolutePath();
		profileStore = new FileProfileRepository(context);

		// create the account, profile and thumbnail folders
		try
		{	
			// mkdir makes one level at a time, so the account folder is created before the two
			// inside it; a SecurityException is logged, and the stored paths may then point to
			// folders that do not exist.
			if (!accountKeyDir.exists()) {
				accountKeyDir.mkdir();	
			}
			if (!profileDirFile.exists()) {
				profileDirFile.mkdir();
			}
			if (!thumbDirFile.exists()) {
				thumbDirFile.mkdir();
			}
		}
		catch (SecurityException ex)
		{
			logger.error("ProfileManager can't create the CSG root folder:\n", ex);
		}
	}
	
	public Map.Entry<String, String> getDefaultDirs(int ost) {
		// The key is the profiles folder and the value the thumbs folder; isState3 picks the Mac
		// pair, and every other value gets the Windows pair.
		if (StatusCodes.isState3(ost)) {
			return new AbstractMap.SimpleEntry<>(MAC_PROFILE_DIR, MAC_THUMB_DIR);
		} else {
			return new AbstractMap.SimpleEntry<>(WIN_PROFILE_DIR, WIN_THUMB_DIR);
		}
	}
	
	public String getProfileName() {
		// Adds one to profileIndex and formats with Locale.US, so index 0 gives "Profile1".
		return String.format(Locale.US, "Profile%d", profileIndex + 1);
	}
	
	public Map.Entry<String, String> getDirs() {
		// The key is the profiles path and the value the thumbs path, as last set by any
		// constructor.
		return new AbstractMap.SimpleEntry<>(profileDirPath, thumbDirPath);
	}

	public ProfileRepository getProfileStore() {
		return profileStore;
	}
	private final String profilesDirName = "profiles";
	private final String thumbsDirName = "thumbs";
}
