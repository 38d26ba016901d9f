/*
 * Holds the numeric constants and enums shared by the profile sync code; ProfileFileSync uses enum
 * ordinals as the numbers in its command beans and PROFILE_KEY_MASK to build its receiver key.
 */
package com.galsario.remote.xpad.bar;

/**
 * constants and command types used to exchange profile files between server and client.
 *
 */
public class SessionProtocol {
	public static final int PROFILE_KEY_MASK = 0xfc;
	public static final int TIMEOUT_20 = 20;
	public static final int STATE_IDLE = 0;
	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;
	public static final int FLAG_NONE = 0;
	public static final int FLAG_8 = 0x8;
	public static final int FLAG_16 = 0x10;
	public static final int FLAG_32 = 0x20;
	/**
	 * 2*1024*1024 is 2,097,152.
	 */
	public static final int FLAG_2M = 2*1024*1024;
	public static final int FLAG_MASK_HIGH = 0xe000000;
	public static final int SIZE_12 = 12;
	public static final int SIZE_64 = 64;
	public static final int PROTOCOL_VERSION = 2;
	/**
	 * The ordinals are the values placed in commands, so CLIENT_REQ_TYPE_PROFILE is 0, and
	 * reordering the constants changes them.
	 */
	public enum RequestType {CLIENT_REQ_TYPE_PROFILE, CLIENT_REQ_TYPE_AUTO_POP_KB};
	/**
	 * Used as lparam: LIST is 0, FILE is 1 and DELETE is 2.
	 */
	public enum ProfileRequest {CLIENT_REQ_PROFILE_LIST, CLIENT_REQ_PROFILE_FILE, CLIENT_REQ_PROFILE_DELETE};
	public enum ProfileType {PROFILE_TYPE_LIST, PROFILE_TYPE_XML, PROFILE_TYPE_PNG };

	/**
	 * desktop command types
	 */
	public enum DesktopCommand {
		/**
		 * Position sets the command number: counting from RTT at 0,
		 * CMD_DESKTOP_TYPE_CLIENT_REQUEST is 23, so inserting or moving a constant shifts every
		 * later value.
		 */
		CMD_DESKTOP_TYPE_RTT,
		CMD_DESKTOP_TYPE_PING,
		CMD_DESKTOP_TYPE_SET_FPS,
		CMD_DESKTOP_TYPE_CURSOR_BLENDING,
		CMD_DESKTOP_TYPE_GET_CURSOR_BLENDING_CAP,
		CMD_DESKTOP_TYPE_CUST_FORCE_CAPBLT,
		CMD_DESKTOP_TYPE_CLIENT_INFO,
		CMD_DESKTOP_TYPE_CLIENT_DISCONNECT,
		CMD_DESKTOP_TYPE_REQ_EXIT,
		CMD_DESKTOP_TYPE_CLIPBOARD,
		CMD_DESKTOP_TYPE_POINTER_CHANGE_CURSOR,
		CMD_DESKTOP_TYPE_BLANK_SCREEN,
		CMD_DESKTOP_TYPE_ABW_SEND_BANDWIDTH,
		CMD_DESKTOP_TYPE_SEND_ICON_START,
		CMD_DESKTOP_TYPE_SEND_ICON_STOP,
		CMD_DESKTOP_TYPE_GET_NUM_OF_MONITOR,
		CMD_DESKTOP_TYPE_VIRTUAL_KEYBOARD,
		CMD_DESKTOP_TYPE_STREAMER_REQUEST,
		CMD_DESKTOP_TYPE_MORE_CLIENT_CONNECT,
		CMD_DESKTOP_TYPE_VIDEO_IDRFRAME_SEND,
		CMD_DESKTOP_TYPE_VIDEO_IDRFRAME_SEND_ACK,
		CMD_DESKTOP_TYPE_PLUGIN_HOTSWAP,
		CMD_DESKTOP_TYPE_PLUGIN_FEATURESET,
		CMD_DESKTOP_TYPE_CLIENT_REQUEST,
		CMD_DESKTOP_TYPE_VIRTUAL_KEYBOARD_V2
	}
}
