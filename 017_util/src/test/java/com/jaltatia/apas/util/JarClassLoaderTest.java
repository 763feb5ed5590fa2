/*
 * Builds a small jar in a temporary folder that holds only the compiled Main class. It can also
 * add a manifest naming a main class. JarClassLoader is checked against this jar for four cases:
 * resource lookup, creating the named main class, a manifest naming a class the jar lacks, and a
 * jar with no manifest.
 */
package com.jaltatia.apas.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarClassLoaderTest {

    public static class Main {
    }

    /**
     * This is the path of Main's class file. It is used to read the bytes from the test class path
     * and as the entry name inside the jar.
     */
    private static final String ENTRY = Main.class.getName().replace('.', '/') + ".class";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private JarFile jar(String mainClass) throws Exception {
        // newFile fails if app.jar already exists, so each test can build only one jar.
        File file = folder.newFile("app.jar");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        if (mainClass != null) {
            manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, mainClass);
        }
        // The manifest is written only through the two-argument stream, so with no main class the
        // jar has no manifest at all.
        try (JarOutputStream out = mainClass == null
                ? new JarOutputStream(new FileOutputStream(file))
                : new JarOutputStream(new FileOutputStream(file), manifest);
                InputStream in = Main.class.getResourceAsStream("/" + ENTRY)) {
            out.putNextEntry(new JarEntry(ENTRY));
            in.transferTo(out);
        }
        // The JarFile is opened only after the output stream is closed, so it sees the finished
        // archive; the caller closes it.
        return new JarFile(file);
    }

    @Test
    public void createsManifestMainClass() throws Exception {
        try (JarFile jar = jar(Main.class.getName());
                JarClassLoader loader = JarClassLoader.create(jar)) {
            assertNotNull(loader.findResource(ENTRY));
            // locateClass returns an instance of the main class, not the Class object.
            assertTrue(loader.locateClass() instanceof Main);
        }
    }

    @Test(expected = ClassNotFoundException.class)
    public void mainClassMissingFromJarIsNotFound() throws Exception {
        try (JarFile jar = jar("no.such.Main");
                JarClassLoader loader = JarClassLoader.create(jar)) {
            loader.locateClass();
        }
    }

    @Test
    public void jarWithoutManifestHasNoMainClass() throws Exception {
        try (JarFile jar = jar(null);
                JarClassLoader loader = JarClassLoader.create(jar)) {
            // With no manifest in the jar, asking for an attribute gives null rather than an
            // exception.
            assertNull(loader.readManifest(Attributes.Name.MAIN_CLASS));
        }
    }
}
