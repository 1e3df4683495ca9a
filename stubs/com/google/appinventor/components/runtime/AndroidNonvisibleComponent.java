// Stand-in for App Inventor's runtime, which no registry serves.
package com.google.appinventor.components.runtime;

/** A component with no view of its own, built with the Form it belongs to. */
public abstract class AndroidNonvisibleComponent implements Component {
    protected final Form form;

    protected AndroidNonvisibleComponent(Form form) {
        this.form = form;
    }
}
