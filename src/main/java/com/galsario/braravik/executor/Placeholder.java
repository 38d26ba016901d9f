package com.galsario.braravik.executor;

public final class Placeholder {
}
