package com.galsario.remote.filemanager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each enum below is decoded from a native integer by its position in values(), so the order of
 * constants is part of the contract and new constants must go at the end.
 */
public class FileManagerJni {
	private static final Logger logger = LoggerFactory.getLogger("ST-FileManager");

	/**
	 * Holds 13 constants, so valid indexes are 0 to 12.
	 */
	public static enum FileTransferError {
		FM_ERR_NONE,
		FM_ERR_CANCEL,				/* File tx rx cancel event */
		FM_ERR_NOT_EXIST,			/* File not exists event */
		FM_ERR_NOT_ENOUGH_SPACE,	/* File disk storage error event */
		FM_ERR_IO_PERMISSION,		/* File IO permision denied event */
		FM_ERR_OVERSIZE,			/* File reach to maximum size limitation */
		FM_ERR_CHECKSUM,			/* File data error event */
		FM_ERR_EMPTY,				/* Null file name */
		FM_ERR_FAILED,
		FM_ERR_ACK,					/* ACK Timeout */
		FM_ERR_NULLPATH,			/* Null path */

		FM_ERR_CONNECT_FAILED, 		/* fmc thread failed */
		FM_ERR_CONNECT_LOST;        /* lost client aliveTest */

		/**
		 * Any index outside 0 to 12 (negative or too large) is logged and decoded as FM_ERR_NONE.
		 * For example, 13 gives FM_ERR_NONE, the same as a real 0.
		 */
		public static FileTransferError fromIndex(int index) {
			FileTransferError retVal = FM_ERR_NONE;
			try {
				retVal = FileTransferError.values()[index];
			} catch(Exception e) {
				logger.error("FileTransferError unknown type:{}", index);
			}

			return retVal;
		}
	}

	public static enum FileTransferStatus {
		FTC_TX_UNINIT,    /**< idle */
		FTC_TX_INIT,      /**< init file manager tx */
		FTC_TX_START,     /**< start file transform,initiate for performing tasks */
		FTC_TX_CHECKSUM,  /**< checkusm, move done */
		FTC_TX_MOVING,    /**< moving data */
		FTC_TX_FINISH,    /**< tx end */
		FTC_TX_FAILED,    /**< tx error */
		FTC_TX_CANCEL;    /**< tx cancel */

		/**
		 * Holds 8 constants. An index outside 0 to 7 is logged and decoded as FTC_TX_UNINIT.
		 */
		public static FileTransferStatus fromIndex(int index) {
			FileTransferStatus retVal = FileTransferStatus.FTC_TX_UNINIT;
			try {
				retVal = FileTransferStatus.values()[index];
			} catch(Exception e) {
				logger.error("FileTransferStatus unknown type:{}", index);
			}
			return retVal;
		}
	}

	public static enum FileOpType {
		/// No File operation to send
		NONE,

		GET_FILE_LIST, /* query remote file list */
		CHG_PATH, /* change path, trigger to send path list */
		FILE_OP, /* file operation, trigger to send path list */

		NEW,
		DELETE,
		RENAME,
		COPY,
		MV;

		/**
		 * An index outside 0 to 8 is logged and decoded as NONE.
		 */
		public static FileOpType fromIndex(int index) {
			FileOpType retVal = FileOpType.NONE;
			try {
				retVal = FileOpType.values()[index];
			} catch(Exception e) {
				logger.error("FileOpType unknown type:{}", index);
			}
			return retVal;
		}
	}

	public static class RootHeader {
		public byte rootLinkCnt;	/// rootLinkList count
		public byte driveCnt;		/// driveList count
		public String computerName;	/// computer name : utf-8
		@Override
		public String toString() {
			return "RootHeader{" +
					"rootLinkCnt=" + rootLinkCnt +
					", driveCnt=" + driveCnt +
					", computerName='" + computerName + '\'' +
					'}';
		}
	}
	public static class RootLinkHeader {
		public int rootLinkId;
		public short fileNum;    ///< root link file count
		public String path; ///< utf-8 path
		@Override
		public String toString() {
			return "RootLinkHeader{" +
					"rootLinkId=" + rootLinkId +
					", fileNum=" + fileNum +
					", path='" + path + '\'' +
					'}';
		}
	}
	public static class RootLinkInfo {
		public int rootLinkId;	///< ID
		public short iconId;
		public String name;	///< display name:utf-8
		public String path;	///< utf-8
		@Override
		public String toString() {
			return "RootLinkInfo{" +
					"rootLinkId=" + rootLinkId +
					", iconId=" + iconId +
					", name='" + name + '\'' +
					", path='" + path + '\'' +
					'}';
		}
	}
	public static class DriveInfo {
		public char drive;	///< ascii
		public byte type;
		public short iconId;
		public String name;	///< display name
		@Override
		public String toString() {
			return "DriveInfo{" +
					"drive=" + drive +
					", type=" + type +
					", iconId=" + iconId +
					", name='" + name + '\'' +
					'}';
		}
	}
	public static class FileInfoHeader {
		public short fileNum;
		public String path;
		@Override
		public String toString() {
			return "FileInfoHeader{" +
					"fileNum=" + fileNum +
					", path='" + path + '\'' +
					'}';
		}
	}
	public static class FileInfo {
		public short sequence;        ///< sequence switch between host file event log
		public int attribute;        ///< file/directory attribute
		public long size;            ///< file/directory size
		public long accessTime;        ///< file/directory last modify date time
		public short iconId;
		public String name;            ///< utf-8 name
		/**
		 * Tests bit 0x10 of attribute. For example, 0x11 gives true and 0x01 gives false.
		 */
		public final boolean isFolder() {
			return (attribute & 0x10) > 0;
		}

		@Override
		public String toString() {
			return "FileInfo{" +
					"sequence=" + sequence +
					", attribute=" + attribute +
					", size=" + size +
					", accessTime=" + accessTime +
					", iconId=" + iconId +
					", name='" + name + '\'' +
					'}';
		}
	}

	public static class FileItem {
		public boolean isDirectory;
		public String path;
	}

	public static enum FileCmdStatus {
		FILE_NOTSUPPORT, /// platform does not support filetranfer
		FILE_ENABLE, /// enable to file transfer, external reset the value
		FILE_DISABLE, /// disable to file transfer, try to query more information
		FILE_DISABLE_MEETING, /// disable to file transfer and report meeting
		FILE_WAIT_HB, /// disable to file transfer, wait heartbeat controller to modify
		FILE_PRELOGIN;    /// perlogin is not ready, have to wait for it initialize

		/**
		 * Unlike the other decoders, an out-of-range index (outside 0 to 5) returns null, so
		 * callers must check for null.
		 */
		public static FileCmdStatus fromIndex(int index) {
			FileCmdStatus retVal = FileCmdStatus.FILE_NOTSUPPORT;
			try {
				retVal = FileCmdStatus.values()[index];
			} catch(Exception e) {
				logger.error("FILE_CMD_STATUS unknown type:{}", index);
				// The FILE_NOTSUPPORT initial value never reaches the caller: a valid index
				// replaces it and an invalid one sets null.
				retVal = null;
			}
			return retVal;
		}
	}
}
