/*
 * Keeps local copies of profile XML files and their PNG thumbnails in a per-account folder and
 * builds the commands that ask the server for profile lists, files and deletions. init must run
 * first: it derives the profiles and thumbs paths from a hash of the account id, stores the
 * listener and runs requestProfileList. readFileBytes and writeFileBytes pick the profiles or
 * thumbs folder from the file extension and use resolveInside to refuse names that land outside
 * it. Incoming data goes to a ProfileFileReceiver registered under a fixed key, and notifyListener
 * forwards updates. All state is static and shared by every caller, and checkVersion can latch a
 * flag that stops remote deletes and preloads.
 */
package com.galsario.remote.xpad.bar;

import android.content.Context;

import com.galsario.remote.AppComponent;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.security.HashUtils;
import com.galsario.remote.session.channel.CmdChannel;
import com.galsario.remote.session.receiver.DataMessageReceiver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * To exchange profile file(xml, png) using control channel.
 */
public class ProfileFileSync {
	private final static Logger logger = LoggerFactory.getLogger("ST-Xpad");

	/**
	 * Defaults to true; setEnabled changes it, and checkVersion returns it for servers at or above
	 * the version threshold.
	 */
	private static boolean enabled = true;
	/**
	 * Only checkVersion sets this and nothing here clears it, so once set it makes
	 * deleteProfileRemote and preloadFile return early for the rest of the process.
	 */
	private static boolean unsupported = false;
	/**
	 * Set by init; before that, resolveInside gets a null base, so reads return null and writes
	 * only log.
	 */
	private static String profileDir;
	private static String thumbDir;
	private static File profileDirFile;
	// register to receiver to get data message
	private  static final String receiverKey = SessionDataBean.buildKey(0, SessionProtocol.PROFILE_KEY_MASK);

	/**
	 * Replaced on every init; notifyListener does nothing while it is null.
	 */
	private static ProfileSyncListener listener;

	public interface ProfileSyncListener {
		// call after profiles are ready to be listed.
		void onProfilesReady();
		// call after there are updates from remote side.
		void onProfilesUpdated();
	}

	/**
	 * main purpose is to enable/disable services.
	 *
	 * @param on true: enable server-side profile syncing at class level, default enabled.
	 */
	public static void setEnabled(boolean on) {
		enabled = on;
	}

	/**
	 * Client initiate profile syncing with server.
	 * @param context must be set for accessing resources
	 * @param listener notified about profile updates
	 */
	public static void init(Context context, ProfileSyncListener listener) {
		// Only computes paths; the profiles and thumbs folders are not created here.
		File csgDir = getAccountDirFile(context);
		profileDirFile = new File(csgDir.getAbsolutePath() + File.separator + "profiles");
		profileDir = profileDirFile.getAbsolutePath();
		File thumbDirFile = new File(csgDir.getAbsolutePath() + File.separator + "thumbs");
		thumbDir = thumbDirFile.getAbsolutePath();
		ProfileFileSync.listener = listener;
		requestProfileList();
	}

	private static File getAccountDirFile(Context context) {
		AppComponent serviceContext = (AppComponent)context.getApplicationContext();
		String user = serviceContext.getSettings().accountId;

		String childFolder = "";
		try {
			// If hashing throws, the exception is dropped and the folder name stays empty, so the
			// path ends directly under the csg folder.
			childFolder = HashUtils .digestDefaultHex((user + "CSG").getBytes());
		} catch (Exception ignored) {
		}

		// getDir with mode 0 creates the app-private csg folder if it is missing.
		File topCSGDir = context.getDir("csg", 0);
		String thePath = topCSGDir.getAbsolutePath() + File.separator + childFolder;
		return new File(thePath);
	}

	/**
	 * Collects names of regular files in the profiles folder, skipping subfolders, and relies on
	 * init having set profileDirFile.
	 */
	static ArrayList<String> listProfileFiles() {
		ArrayList<String> filenames = new ArrayList<>();
		// Open source directory
		File[] files = ProfileFileSync.profileDirFile.listFiles();
		for (File f : files) {
			if (!f.isDirectory()) {
				filenames.add(f.getName());
			}
		}
		return filenames;
	}

	@Deprecated
	public static boolean checkVersion(ServerInfoBean serverInfoBean) {
		// A server below the fixed threshold latches unsupported and gets false; any other gets
		// the current enabled flag.
		if (serverInfoBean.version<562962838388736L) {
			unsupported = true;
			return false;
		} else {
			return enabled;
		}
	}

	private static byte[] readFileBytes(String filename) {

		try {
			File file = null;
			// The extension test ignores case, so "A.XML" maps to profiles and "b.Png" to thumbs;
			// any other name leaves file null and the method returns null.
			if (filename.toLowerCase(Locale.US).endsWith(".xml")){
				file = resolveInside(profileDir, filename);
			} else if (filename.toLowerCase(Locale.US).endsWith(".png")) {
				file = resolveInside(thumbDir, filename);
			}
			if (file != null) {
				int len = (int) file.length();
				if (len > Integer.MAX_VALUE) return null;

				byte[] bytes = new byte[len];
				//read
				InputStream is = new FileInputStream(file);
				int offset = 0;
				try {
					// A single read may return fewer bytes than asked, so this loops until len
					// bytes are in or the stream ends; a 10-byte file read as 6 then 4 ends with
					// offset 10.
					while (offset < len) {
						int count = is.read(bytes, offset, len - offset);
						if (count < 0) {
							break;
						}
						offset += count;
					}
				} finally {
					is.close();
				}

				// Ensure all the bytes have been read in
				if (offset < len) {
					// A stream that ends early drops the partial buffer, so callers never get a
					// short array.
					return null;
				}
				return bytes;
			}
		} catch (Exception ignored) {

		}

		return null;
	}

	/**
	 * Both paths are made canonical, which resolves "..": with base /d/profiles, "a.xml" gives
	 * /d/profiles/a.xml and is returned, while "../x.xml" gives /d/x.xml, fails the prefix test
	 * and yields null. The trailing separator in the test also rejects the base itself and
	 * siblings such as /d/profiles2.
	 */
	private static File resolveInside(String baseDir, String filename) throws IOException {
		File base = new File(baseDir).getCanonicalFile();
		File file = new File(baseDir + File.separator + filename);
		if (!file.getCanonicalPath().startsWith(base.getPath() + File.separator)) {
			return null;
		}
		return file;
	}

	public static void registerReceiver(DataMessageReceiver receiver) {
		if (receiver != null) {
			// Each call registers a new ProfileFileReceiver under receiverKey, and
			// unregisterReceiver removes it by the same key; a null receiver is ignored.
			receiver.registerHandler(receiverKey, new ProfileFileReceiver());
		}
	}

	static void notifyListener() {
		if (listener != null) {
			listener.onProfilesUpdated();
		}
	}

	public static void unregisterReceiver(DataMessageReceiver receiver) {
		if (receiver != null) {
			receiver.unregisterHandler(receiverKey);
		}
	}

	static void writeFileBytes(String filename, byte[] bytes) {
		FileOutputStream fos = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			File target = null;
			// Unlike readFileBytes, this extension test is case-sensitive, so only names ending in
			// lowercase ".xml" or ".png" are written.
			if (filename.endsWith(".xml")) {
				target = resolveInside(profileDir, filename);
			} else if (filename.endsWith(".png")) {
				target = resolveInside(thumbDir, filename);
			}
			if (target != null) {
				fos = new FileOutputStream(target);
			}
			if (fos != null) {
				// Copies in 5 KiB chunks until the byte array is used up; any exception is logged,
				// and the finally block still closes fos.
				byte[] ba = new byte[5 * 1024];
				int n;
				while (-1 != (n = bais.read(ba))) {
					fos.write(ba, 0, n);
				}
				fos.flush();
				bais.close();
			}
		} catch (Exception e) {
			logger.warn("Exception:\n", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored){}
			}
		}
	}

	/**
	 * for single selected item.
	 * @param selected profile
	 */
	static void requestProfileFile(String selected) {
		// The enum ordinals become the numeric fields of the command, and the selected name is the
		// payload in the platform default charset.
		SessionCmdBean bean = new SessionCmdBean();
		bean.setPluginId((short)SessionProtocol.FLAG_NONE);
		bean.setMsgType((short) SessionProtocol.DesktopCommand.CMD_DESKTOP_TYPE_CLIENT_REQUEST.ordinal());;
		bean.setWparam(SessionProtocol.RequestType.CLIENT_REQ_TYPE_PROFILE.ordinal());;
		bean.setLparam(SessionProtocol.ProfileRequest.CLIENT_REQ_PROFILE_FILE.ordinal());
		bean.setRes(selected.getBytes());
	}

	/**
	 * request list of profiles or new updated profiles at server side.
	 */
	private static void requestProfileList() {
		// Uses the same header as requestProfileFile but with the list subtype and no payload.
		SessionCmdBean bean = new SessionCmdBean();
		bean.setPluginId((short)SessionProtocol.FLAG_NONE);
		bean.setMsgType((short) SessionProtocol.DesktopCommand.CMD_DESKTOP_TYPE_CLIENT_REQUEST.ordinal());;
		bean.setWparam(SessionProtocol.RequestType.CLIENT_REQ_TYPE_PROFILE.ordinal());;
		bean.setLparam(SessionProtocol.ProfileRequest.CLIENT_REQ_PROFILE_LIST.ordinal());
	}


	private static void sendDeleteCommand(String filename, CmdChannel cmdChannel) {
		SessionCmdBean bean = new SessionCmdBean();
		bean.setPluginId((short)SessionProtocol.FLAG_NONE);
		bean.setMsgType((short) SessionProtocol.DesktopCommand.CMD_DESKTOP_TYPE_CLIENT_REQUEST.ordinal());;
		bean.setWparam(SessionProtocol.RequestType.CLIENT_REQ_TYPE_PROFILE.ordinal());
		bean.setLparam(SessionProtocol.ProfileRequest.CLIENT_REQ_PROFILE_DELETE.ordinal());
		bean.setRes(filename.getBytes());
		cmdChannel.sendCommand(bean);
	}

	static void deleteProfileRemote(String filename, CmdChannel cmdChannel) {
		if (unsupported) return;

		sendDeleteCommand(filename, cmdChannel);
		// Also removes the matching thumbnail by replacing ".xml" with ".png", so "01_a.xml"
		// becomes "01_a.png"; a name without ".xml" is sent twice unchanged.
		sendDeleteCommand(filename.replace(".xml", ".png"), cmdChannel);
	}

	static void preloadAll(ArrayList<String> files) {
		// Returns at once for a null or empty list.
		if (files == null || files.size() == 0) {
			return;
		}
		for  (String f: files) {
			byte[] bytes = ProfileFileSync.readFileBytes(f);
			if (bytes != null && bytes.length > 0) {
			}
		}
	}

	static void preloadFile(String xmlfilename) {
		if (unsupported) return;

		// read from local
		byte[] bytes = ProfileFileSync.readFileBytes(xmlfilename);
		if (bytes != null && bytes.length > 0) {
		}
		// Derives the thumbnail name the same way deleteProfileRemote does.
		bytes = ProfileFileSync.readFileBytes(xmlfilename.replace(".xml", ".png"));
		if (bytes != null && bytes.length > 0) {
		}
	}
}
