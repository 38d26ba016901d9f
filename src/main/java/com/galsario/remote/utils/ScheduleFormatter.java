/*
 * Static helpers that turn server and schedule data into display text: a host:port address from
 * the app's configured server URL, a local-time HH:mm range and a label for a schedule, and a
 * check for a null or empty list. getServerAddress needs a Context whose application context is a
 * RemoteApp, because it casts to that type.
 */
package com.galsario.remote.utils;

import android.content.Context;

import com.galsario.braravik.json.BraravikScheduleServerJson;
import com.galsario.remote.RemoteApp;

import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleFormatter {
    public final static Logger LOG = LoggerFactory.getLogger("ST-Utils");

    public static String getServerAddress(Context context) {
        RemoteApp app = (RemoteApp)context.getApplicationContext();
        URL url = app.getBraravikProvider().get().getServerUrl();
        if (url == null)
            return null;

        String hostIp;
        // URL.getPort returns -1 when the URL names no port, so the scheme's default port is used
        // instead; an https URL with no port gives host:443.
        int port = (url.getPort() == -1) ? url.getDefaultPort() : url.getPort();
        hostIp = url.getHost() + ":" + port;
        return hostIp;
    }

    public static String formatScheduleTime(BraravikScheduleServerJson schedule) {
        String startTime = schedule.getStart_time();
        String endTime = schedule.getEnd_time();

        //
        // Start and End time are in UTC time
        // Convert to local time
        //
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Parsing must be done in UTC before the zone is switched to the device default below. The
        // same format object then prints both instants as local wall-clock times.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date startDate = format.parse(startTime);
            Date endDate = format.parse(endTime);

            format.setTimeZone(TimeZone.getDefault());
            startTime = format.format(startDate);
            endTime = format.format(endDate);
        } catch (ParseException e) {
            // If either parse fails, both raw UTC strings are kept, because the reassignments come
            // after both parses. The range is then cut from UTC text. Any string shorter than 16
            // characters makes the substring calls below throw.
            LOG.warn("Exception:\n", e);
        }

        //
        // Only return the time part
        //
        // startTime format "2015-09-16 14:04:00"
        // timePart output "14:04-09:15"
        //
        return startTime.substring(11, 16) + '-' + endTime.substring(11, 16);
    }

    public static String formatScheduleName(BraravikScheduleServerJson schedule) {
        // String concatenation renders a null name or timeslot as the text "null".
        return schedule.getSchedule_name() + " | " + schedule.getTimeslot_name();
    }

    public static <D> boolean isNullOrEmpty(List<D> items) {
        return (null == items || items.isEmpty());
    }
}
