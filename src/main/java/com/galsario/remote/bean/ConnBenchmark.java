/*
 * Carries connection figures as serializable public fields: six long values named t_quic_* plus an
 * integer error code. All seven default to 0 until a caller assigns them, and toString lists all
 * seven.
 */
package com.galsario.remote.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class ConnBenchmark implements Serializable {
    static final long serialVersionUID = 1L;

    @Keep
    public long t_quic_cmd;

    @Keep
    public long t_quic_cmd_regr;

    @Keep
    public long t_quic_cmd_bindr;

    @Keep
    public long t_quic_hole_punch;

    @Keep
    public long t_quic_session;

    @Keep
    public long t_quic_relay;

    @Keep
    public int error;

    @Override
    public String toString() {
        return "ConnBenchmark{" +
                "t_quic_cmd=" + t_quic_cmd +
                ", t_quic_cmd_regr=" + t_quic_cmd_regr +
                ", t_quic_cmd_bindr=" + t_quic_cmd_bindr +
                ", t_quic_hole_punch=" + t_quic_hole_punch +
                ", t_quic_session=" + t_quic_session +
                ", t_quic_relay=" + t_quic_relay +
                ", error=" + error +
                '}';
    }
}
