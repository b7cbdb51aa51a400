package com.selroria.core.plugin;

import com.selroria.common.util.FileUtil;

import java.io.File;
import java.io.FileFilter;

class PluginFileFilter implements FileFilter {

	/**
	 * Accepts a directory holding both META-INF/MANIFEST.MF and plugin.xml, or a regular file
	 * ending in .jar in any case, e.g. "Foo.JAR". Everything else, null included, is rejected.
	 */
	public boolean accept(File pathname) {
		if (pathname == null) {
			return false;
		} else if (pathname.isDirectory()) {
			// make sure directory contains a subdirectory META-INF with a MANIFEST.MF file and a plugin.xml
			if (FileUtil.hasFileOrSubDirInDirectory(pathname.getPath(),
			    "META-INF" + File.separator + "MANIFEST.MF")
			    && FileUtil.hasFileOrSubDirInDirectory(pathname.getPath(), "plugin.xml")) {
			} else {
				return false;
			}
		} else if (pathname.isFile() && pathname.getName().toLowerCase().endsWith(".jar")) {
		} else {
			return false;
		}
		return true;
	}

}
