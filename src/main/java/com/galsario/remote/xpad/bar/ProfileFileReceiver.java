/*
 * Handles profile-file sync payloads. Each one holds a typed, length-prefixed block after a
 * fixed-size header, and is either a list of remote profile names or the bytes of one requested
 * file. A list preloads local files that are missing from it, and fills fileNames with the remote
 * names (plus ".png" counterparts) that are missing locally. Each file that arrives is written and
 * removed from that queue. After every payload the next queued name is requested, one per payload,
 * and once none remain the sync listener is notified.
 */
package com.galsario.remote.xpad.bar;

import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ProfileFileReceiver implements DataMessageReceiver.DataHandler {
    private final Logger log = LoggerFactory.getLogger("ST-Xpad");
    /**
     * Pending names to request. It is null until a list arrives, and stays null when that list is
     * empty.
     */
    public ArrayList<String> fileNames;

    @Override
    public void onMessage(SessionMessage msg) {
    }

    @Override
    public void onData(SessionDataBean data) {
        try {
            byte[] buffer = data.getData();
            // The whole payload decoded as UTF-8 becomes the key used for naming and dequeuing the
            // file. Any exception, including an index error on a short buffer, is only logged.
            String filename = new String(buffer, "UTF-8");
            applyUpdate(buffer, data.getDataSize(), filename);
        } catch (Exception ex) {
            log.warn("Exception:\n", ex);
        }
    }



    private void applyUpdate(byte[] buffer, int requestSize, String identifyKey) {
        // Layout read here: an int type at offset 76, an int length at 80, then that many data
        // bytes starting at 84.
        int position = 76;
        int typeval = ByteUtils.readInt(buffer, position);
        position += 4;

        int filelen = ByteUtils.readInt(buffer, position);
        position += 4;

        byte[] filedata = new byte[filelen];
        for (int i = 0; i < filelen; i++) {
            filedata[i] = buffer[position + i];
        }


        switch (typeval) {
            case 0:
                ArrayList<String> nameList = parseNames(filedata, filelen);
                // Local files absent from the remote list go to preloadAll. Remote files absent
                // locally become the request queue.
                ArrayList<String> del_list = newEntries(ProfileFileSync.listProfileFiles(), nameList);
                ProfileFileSync.preloadAll(del_list);

                // find all names and request
                fileNames = newEntries(nameList, ProfileFileSync.listProfileFiles());
                break;
            case 1:
            case 2:
                // requested file arrived
                if (isPlainFileName(identifyKey)) {
                    ProfileFileSync.writeFileBytes(identifyKey, filedata);
                } else {
                    log.warn("Ignore profile file with invalid name:{}", identifyKey);
                }
            {
                // remove arrived entry
                Iterator<String> iter = fileNames.iterator();
                while (iter.hasNext()) {
                    if (iter.next().equals(identifyKey)) {
                        iter.remove();
                        break;
                    }
                }
            }
            break;
        }

        if (fileNames != null) {
            // The loop body returns on its first pass, so at most one request goes out per
            // payload; the next request follows when that file arrives. Example: remote [a.xml,
            // b.xml] with local [a.xml] queues b.xml and b.png, and requests them in turn before
            // notifying.
            Iterator<String> iter = fileNames.iterator();
            while (iter.hasNext()) {
                ProfileFileSync.requestProfileFile(iter.next());
                return;
            }

            // Reached when the queue has emptied, or when no list was ever received.
            ProfileFileSync.notifyListener();
        } else {
            ProfileFileSync.notifyListener();
        }
    }

    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty()
                && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * Parse file names separated by '\0'
     */
    private ArrayList<String> parseNames(byte[] filedata, int filelen) {
        ArrayList<String> nameList = new ArrayList<String>();

        // Bytes are copied at their original index, so a name of length bytes ending just before
        // index i starts at i - length. Example: "ab\0c\0" yields "ab" (start 0) and "c" (start
        // 3).
        byte[] buffer = new byte[filelen];
        int length = 0;
        for (int i = 0; i < filelen; i++) {
            byte val = filedata[i];
            if (val != 0) {
                // read char
                buffer[i] = val;
                length++;
            } else {
                // char 0 end
                if (length != 0) {
                    String name = ByteUtils.readCStringRange(buffer, i - length, length);
                    nameList.add(name);
                    length = 0;
                }
            }
        }

        return nameList;
    }

    /**
     * Return items of current that is not in others, each followed by its ".png" counterpart
     */
    private ArrayList<String> newEntries(ArrayList<String> current, ArrayList<String> others) {
        ArrayList<String> newList = new ArrayList<String>();

        // A null or empty current list returns null, not an empty list.
        if (current != null && current.size() != 0) {
            // for current element
            // if any other exist, skip to next
            // if no others entry, that's
            // newly added
            Iterator<String> current_iterator = current.iterator();
            while(current_iterator.hasNext()) {
                boolean exist_others = false;
                String curel = current_iterator.next();
                if (others != null && others.size() != 0) {
                    Iterator<String> other_iterator = others.iterator();
                    while (other_iterator.hasNext()) {
                        String otherel = other_iterator.next();
                        if (curel.equals(otherel)) {
                            exist_others = true;
                            break;
                        }
                    }
                }

                if (!exist_others) {
                    // newly added
                    newList.add(curel);
                    // replace changes every ".xml" occurrence; a name without ".xml" is therefore
                    // added twice.
                    newList.add(curel.replace(".xml", ".png"));
                }
            }

            return newList;

        } else {
            return null;
        }
    }

}
