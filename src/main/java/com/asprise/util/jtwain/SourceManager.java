/*
 * Keeps one process-wide handle on the native data source manager and passes source opening and
 * closing on to Control, which holds the TWAIN state. instance() finds the first DataSourceManager
 * registered with ServiceLoader and moves Control to state 3. closeSourceManager() resets Control
 * to state 1 and drops the instance, so the next instance() searches again.
 */
package com.asprise.util.jtwain;

import com.asprise.util.jtwain.lowlevel.Control;
import com.asprise.util.jtwain.lowlevel.DataSourceManager;
import com.asprise.util.jtwain.lowlevel.DataTypeIdentity;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * The TWAIN data source manager, which finds and opens the sources. There is one instance at a
 * time: {@link #instance()} loads it and {@link #closeSourceManager()} releases it.
 */
public class SourceManager {

	/**
	 * Null until instance() succeeds, and set back to null by closeSourceManager().
	 */
	private static SourceManager instance;

	private DataSourceManager manager;

	private SourceManager(DataSourceManager manager) {
		this.manager = manager;
	}

	/**
	 * Loads and opens the data source manager, the first time only.
	 *
	 * @return The source manager.
	 * @throws JTwainException if no data source manager is installed.
	 */
	public static SourceManager instance() throws JTwainException {
		if (instance == null) {
			// Only the first implementation found is used; any others are ignored.
			Iterator<DataSourceManager> managers = ServiceLoader.load(DataSourceManager.class).iterator();
			if (!managers.hasNext()) {
				throw new JTwainException("The TWAIN data source manager is not found.");
			}
			instance = new SourceManager(managers.next());
			Control.openSourceManager(instance.manager);
		}
		return instance;
	}

	/**
	 * @return The version of the native library behind the source manager.
	 */
	public String getJTwainDLLVersion() {
		return manager.getVersion();
	}

	/**
	 * Shows the "Select Source" dialog.
	 *
	 * @return The source chosen, not yet open, or null if the dialog was cancelled.
	 */
	public Source selectSourceUI() {
		DataTypeIdentity identity = manager.userSelect();
		// The returned source is built from the chosen identity but is not opened here.
		return identity == null? null : new Source(identity);
	}

	/**
	 * Opens a source: the one of its identity, or the one of its name.
	 */
	public void openSource(Source source) throws JTwainException {
		Control.openSource(source);
	}

	/**
	 * Closes the source that is open.
	 */
	public void closeSource() throws JTwainException {
		Control.closeSource();
	}

	/**
	 * Closes the open source, if any, and releases the source manager. The next call to
	 * {@link #instance()} loads it again.
	 */
	public static void closeSourceManager() {
		Control.closeSourceManager();
		instance = null;
	}
}
