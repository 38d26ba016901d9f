package com.galsario.braravik.service;

// Runs callbacks posted by a download task
public interface TaskDispatcher {
    void post(Runnable r);
}
