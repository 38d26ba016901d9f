/*
 * Collects benchmark readings in one serializable object: seven Entry fields, each holding
 * current, minimum, maximum and average integers, plus a CPU figure and a bandwidth value. The
 * Entry objects are final and created inline, so callers update their fields in place rather than
 * replacing them.
 */
package com.galsario.remote.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class BenchmarkBean implements Serializable {
    static final long serialVersionUID = 1L;
    public final Entry fps = new Entry();
    public final Entry bps = new Entry();
    public final Entry audioBps = new Entry();
    public final Entry wave = new Entry();
    public final Entry rtt = new Entry();
    public final Entry ping = new Entry();
    public final Entry relayPing = new Entry();
    @Keep
    public double m_cpu = 0.0;
    @Keep
    public int m_bandwidth = -1;

    @Override
    public String toString() {
        return "BenchmarkBean{" +
                "fps=" + fps +
                ", bps=" + bps +
                ", audioBps=" + audioBps +
                ", wave=" + wave +
                ", rtt=" + rtt +
                ", ping=" + ping +
                ", relayPing=" + relayPing +
                ", m_bandwidth=" + m_bandwidth +
                ", m_cpu=" + m_cpu +
                '}';
    }

    @Keep
    public static class Entry implements Serializable {
        public int value;
        /**
         * The other three fields default to 0, but min starts at -1, so an untouched minimum can
         * be told apart from a recorded one.
         */
        public int min = -1;
        public int max;
        public int avg;

        @Override
        public String toString() {
            return "Entry{" +
                    "value=" + value +
                    ", min=" + min +
                    ", max=" + max +
                    ", avg=" + avg +
                    '}';
        }
    }
}
