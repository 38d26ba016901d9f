package com.galsario.braravik.json;

/**
 * A scheduled connection slot in the computer list. Times are UTC "yyyy-MM-dd HH:mm:ss".
 */
public class BraravikScheduleServerJson {
    private int id;
    private String schedule_name;
    private int timeslot_id;
    private String timeslot_name;
    private String start_time;
    private String end_time;
    private Integer conn_pool;

    public int getId() {
        return id;
    }

    public String getSchedule_name() {
        return schedule_name;
    }

    public int getTimeslot_id() {
        return timeslot_id;
    }

    public String getTimeslot_name() {
        return timeslot_name;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public Integer getConn_pool() {
        return conn_pool;
    }
}
