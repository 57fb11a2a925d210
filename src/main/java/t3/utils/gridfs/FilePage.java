/*
 * One page of a file listing: where the page starts, its size limit, how many entries it holds,
 * and the overall total.
 */
package t3.utils.gridfs;

import java.util.List;

public class FilePage {
    public int offset, limit, count, total;
    public List files;

    public void removeByName(String fileName) {
        // The index advances only when nothing was removed, so adjacent entries with the same name
        // are all dropped.
        for (int i = 0; i < files.size(); ) {
            if (((GridFsFile) files.get(i)).getName().equals(fileName)) {
                files.remove(i);
            } else {
                i++;
            }
        }
    }

    /**
     * For example, offset 20, count 10 and total 35 give 30 < 35, so more files remain.
     */
    public boolean hasMore() {
        return offset + count < total;
    }
}
