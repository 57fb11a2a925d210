package app.utils.codec.task;

import java.util.Date;
import java.util.List;

/**
 * Receives a listing as a task reads it: when reading starts, then the values read.
 */
public interface ListingReceiver {

    void onStart(Date started);

    void onResult(List values);
}
