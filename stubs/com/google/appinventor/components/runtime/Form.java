// Stand-in for App Inventor's runtime, which no registry serves.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** A screen: an Activity that is the container of its own components. */
public class Form extends Activity implements ComponentContainer {
    @Override
    public Activity $context() {
        return this;
    }

    @Override
    public Form $form() {
        return this;
    }
}
