/*
 * Loads classes from one JAR file and instantiates the class its manifest names as Main-Class. The
 * JarFile is kept only to read the manifest, while classes come through the jar URL given to the
 * parent loader.
 */
package com.jaltatia.apas.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public final class JarClassLoader extends URLClassLoader {

	private final JarFile jar;

	private JarClassLoader(JarFile _jar, URL url) {
		super(new URL[] { url });
		this.jar = _jar;
	}

	public static JarClassLoader create(final JarFile jar) throws IOException {

		final File file = new File(jar.getName());
		// Builds a URL such as jar:file:/path/app.jar!/ so the parent loader uses the archive root
		// as its one search location.
		final URL url = new URL("jar", "", file.toURL() + "!/");
		return (JarClassLoader) AccessController
				.doPrivileged(new PrivilegedAction() {
					public Object run() {

						return new JarClassLoader(jar, url);
					}
				});
	}

	public String readManifest(Attributes.Name name) throws IOException {

		return readManifest(name.toString());
	}

	public String readManifest(String name) throws IOException {

		Manifest manifest = jar.getManifest();
		Attributes attr = manifest == null ? null : manifest
				.getMainAttributes();
		// Null when the JAR has no manifest or its main section lacks the attribute.
		return attr == null ? null : attr.getValue(name);
	}

	public Object locateClass() throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, IOException {

		String name = readManifest(Attributes.Name.MAIN_CLASS);
		Class c = loadClass(name);
		// Needs an accessible no-argument constructor.
		return c.newInstance();
	}
}
