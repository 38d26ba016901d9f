/*
 * Holds four integer audio parameters (sample rate, sample bits, frame size and channel count) as
 * a mutable value object. The object is filled either through the four-argument constructor or
 * through the setters after the empty constructor, and the class is marked deprecated.
 */
package com.galsario.remote.bean;

import androidx.annotation.Keep;

/**
 * Audio format which contains audio info we need.
 */
@Deprecated
public class AudioFormatBean {
    @Keep
    private int sampleRate;
    @Keep
    private int sampleBits;
    @Keep
    private int frameSize;
    @Keep
    private int channels;

    /**
     * Leaves all four fields at zero until the setters run, so any value never set reads as 0.
     */
    public AudioFormatBean(){

    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSampleBits() {
        return sampleBits;
    }

    public int getFrameSize() {
        return frameSize;
    }

    public int getChannels() {
        return channels;
    }


    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setSampleBits(int sampleBits) {
        this.sampleBits = sampleBits;
    }

    public void setFrameSize(int frameSize) {
        this.frameSize = frameSize;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public AudioFormatBean(int sampleRate, int sampleBits, int frameSize, int channels){
        this.sampleRate = sampleRate;
        this.sampleBits = sampleBits;
        this.frameSize = frameSize;
        this.channels = channels;
    }
}
