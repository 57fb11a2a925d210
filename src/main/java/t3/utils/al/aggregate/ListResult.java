/*
 * Collects child results in insertion order and resolves to a new list of each child's resolved
 * value; the flags are true when any child reports them and false for an empty list.
 */
package t3.utils.al.aggregate;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

class ListResult implements Result
{
    private final List<Result> items = new ArrayList<Result>();

    public ListResult()
    {
    }

    public void add(Result n)
    {
        items.add(n);
    }

    public List values()
    {
        return (List) items.stream().map(Result::resolve)
            .collect(Collectors.toList());
    }

    public int size()
    {
        return items.size();
    }

    @Override
    public boolean isCursor()
    {
        return items.stream().anyMatch(Result::isCursor);
    }

    @Override
    public boolean isRow()
    {
        return items.stream().anyMatch(Result::isRow);
    }

    @Override
    public Object resolve()
    {
        return values();
    }
}
