/*
 * One change to a document: its _id and optional before and after images. getByteSize estimates
 * its size from string forms. UpdateBatch sums that size and turns entries to and from JSON.
 */
package app.sync.model.mongo;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.bson.Document;

public class ChangeEntry {
    private Object id;
    /**
     * Both images default to Optional.empty(), so the no-argument constructor followed by only
     * setId still gives a usable entry.
     */
    private Optional before = Optional.empty();
    private Optional after = Optional.empty();

    public ChangeEntry(Object id,
                       Optional before,
                       Optional after
    ){
        this.id = id;
        this.before = before;
        this.after = after;
    }
    public ChangeEntry(){

    }

    public void setBefore(Optional before) {
        this.before = before;
    }

    public void setAfter(Optional after) {
        this.after = after;
    }

    /**
     * Counts the UTF-8 bytes of each value's toString, Optional wrapper text included: with id 7
     * and both images empty it is 14 + 14 + 1 = 29. id must be set first.
     */
    public long getByteSize(){
        return before.toString().getBytes(StandardCharsets.UTF_8).length +
                after.toString().getBytes(StandardCharsets.UTF_8).length +
                id.toString().getBytes(StandardCharsets.UTF_8).length;
    }


    public Optional<Document> getBefore(){
        return this.before;
    }
    public Optional<Document> getAfter(){
        return this.after;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public Object getId(){
        return this.id;
    }
}
