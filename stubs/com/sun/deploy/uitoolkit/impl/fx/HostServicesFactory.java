// Stand-in for the Java 8 browser-plugin class com.sun.deploy.uitoolkit.impl.fx.HostServicesFactory,
// which no registry serves. It hands on to JavaFX's own HostServicesDelegate, whose showDocument opens the browser.
package com.sun.deploy.uitoolkit.impl.fx;

import com.sun.javafx.application.HostServicesDelegate;

import javafx.application.Application;

public class HostServicesFactory {

	public static HostServicesDelegate getInstance(Application application) {
		return HostServicesDelegate.getInstance(application);
	}
}
