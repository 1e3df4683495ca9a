// Stand-in for App Inventor's runtime, which no registry serves.
package com.google.appinventor.components.runtime;

import android.view.View;

/** A component that shows itself through an Android View. */
public abstract class AndroidViewComponent implements Component {
    public abstract View getView();
}
