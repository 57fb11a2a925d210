/*
 * Hands out elements one at a time, with one element of lookahead, from a supplier that returns
 * lists. peek fetches and caches the head on first use; next returns it and at once pre-fetches
 * the following one through fill.
 */
package t3.utils.al.aggregate;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.function.Supplier;

class BufferedSupplierIterator
{

    private final Supplier source;
    private final Queue buffer = new LinkedList<>();
    private Object current;
    private boolean hasCurrent = false;

    public BufferedSupplierIterator(Supplier source)
    {
        this.source = source;
    }

    Object peek()
    {
        if (!hasCurrent)
        {
            current = fill();
            hasCurrent = true;
        }
        return current;
    }

    Object next()
    {
        Object o = peek();
        current = fill();
        return o;
    }

    private Object fill()
    {
        while (buffer.isEmpty())
        {
            List items = (List) source.get();
            if (items == null)
            {
                break;
            }
            buffer.addAll(items);
        }
        // Null marks exhaustion once the supplier has returned null and the queue is empty.
        return buffer.isEmpty() ? null : buffer.remove();
    }
}
