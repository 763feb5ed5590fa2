package com.jaltatia.apas.fw.util;

import com.jaltatia.apas.exceptions.APASException;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public abstract class ClassLoaderUtils {

    /**
     * This is a non-throwing check against provided File to ensure safe access.
     *
     * @return One of {<code>0</code> - Is fine,
     *                  <code>1</code> - Doesn't exist,
     *                  <code>2</code> - Can't be read }
     */
    public static int isFileReadable(File f)
    {
        if (!f.exists()) {
            return 1;
        } else if (!f.canRead()) {
            return 2;
        }
        return 0;
    }

    private ClassLoaderUtils()
    {
    }

    /**
     * A null loader falls back to the system class loader. The list holds every match on the
     * loader's path, in the order the loader reports them, and is empty when nothing matches. I/O
     * failures are rethrown unchecked as APASException.
     */
    public static List<URL> getURLs(String resourceName, ClassLoader loader)
    {
        Enumeration <URL> enumeration = null;

        try {
            if (loader == null) {
                enumeration = ClassLoader.getSystemResources(resourceName);
            }
            else {
                enumeration = loader.getResources(resourceName);
            }
        }
        catch (IOException ex) {
            throw new APASException(ex);
        }

        List<URL> ret = new ArrayList<URL>();
        while (enumeration.hasMoreElements()) {
            ret.add(enumeration.nextElement());
        }

        return ret;
    }

    /**
     * Search a resource in the current ClassLoader and resolves it to a file.
     * The path must be relative to the ClassLoader root, i.e. you must not use
     * leading slashes.
     *
     * @param relativePath e.g. "com/jaltatia/presence/server/dbaccess/aptarangment/entities.properties"
     * @return the resource file, or <b>null</b> if it does not exist.
     * @throws IllegalArgumentException if the resource path cannot be interpreted as a URI
     */
    public static File resolveFile(String relativePath)
    {
        return resolveFile(ClassLoaderUtils.class.getClassLoader(), relativePath);
    }


    /**
     * Search a resource in the provided ClassLoader and resolves it to a file.
     * The path must be relative to the ClassLoader root, i.e. you must not use
     * leading slashes.
     *
     * @param classLoader entry point for search
     * @param relativePath e.g. "com/jaltatia/presence/server/dbaccess/aptarangment/entities.properties"
     * @return the resource file, or <b>null</b> if it does not exist.
     * @throws IllegalArgumentException if the resource path cannot be interpreted as a URI
     */
    public static File resolveFile(ClassLoader classLoader, String relativePath)
    {
        URL url = classLoader.getResource(relativePath);
        if (url == null) {
            return null;
        }

        try {
            // A resource inside a jar resolves to a non-file URI, which File(URI) rejects with
            // IllegalArgumentException instead of returning null. A file that vanished between
            // lookup and check gives null.
            File file = new File(new URI(url.toString()));
            return file.exists() ? file : null;
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(relativePath, e);
        }
    }

}
