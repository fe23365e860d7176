/*
 * Keeps one GIF file path in a static field that the whole process reads and writes.
 */
package core.data.app.gif;

public class SelectedGif {
    public static String file;
}
