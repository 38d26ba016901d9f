/*
 * Empty ViewModel subclass that adds no fields or behaviour of its own.
 */
package com.galsario.remote;

import androidx.lifecycle.ViewModel;

public class AppViewModel extends ViewModel {}
