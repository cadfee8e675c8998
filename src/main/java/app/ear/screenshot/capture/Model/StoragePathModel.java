/*
 * Wraps one storage path string and supplies a comparator for ordering such wrappers.
 */
package app.ear.screenshot.capture.Model;

import java.util.Comparator;

public class StoragePathModel {
    String Path;

    public StoragePathModel(String path) {
        this.Path = path;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        this.Path = path;
    }
    /**
     * Orders by path in reverse lexicographic order by comparing n2 to n1, so "b.png" sorts before
     * "a.png".
     */
    public static Comparator<StoragePathModel> imageurl = new Comparator<StoragePathModel>() {
        @Override
        public int compare(StoragePathModel n1, StoragePathModel n2) {


            return n2.getPath().compareTo(n1.getPath());

        }
    };

}
