/*
 * Stores a class name and the absolute path of its file, and derives a package name from a dotted
 * class name.
 */
package ObtaNia;

import java.io.File;

class ClassFileInfo {
    private String name;
    private String path;

    public ClassFileInfo(String name, File path) {
        this.name = name;
        this.path = path.getAbsolutePath();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * "a.b.Foo" gives "a.b"; a name with no dot gives "anonymous".
     */
    public static String getPackageName(String className) {
        String ret = "";
        int d = className.lastIndexOf('.');
        if (d != -1)
            ret = className.substring(0, d);
        else
            ret = "anonymous";
        return ret;
    }

}
