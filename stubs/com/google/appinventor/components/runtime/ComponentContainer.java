// Stand-in for App Inventor's runtime, which no registry serves.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** What holds components: it gives the screen's Activity and its Form. */
public interface ComponentContainer {
    Activity $context();

    Form $form();
}
