package com.galsario.remote.xpad.bar;

import com.galsario.remote.xpad.profile.dao.ProfileInfo;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * reads and writes profiles from and to streams
 *
 */
public interface  ProfileCodec {
	/**
	 * parse reads one profile from the stream; write reports success as a boolean.
	 */
	ProfileInfo parse(InputStream is);
	boolean write(ProfileInfo pi, OutputStream os);
}
