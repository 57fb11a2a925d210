/*
 * Builds plain Java values from an expression tree using a stack of frames. Each frame pairs the
 * value under construction with a consumer that receives its child values. Lists become
 * ArrayLists, and operations become Documents whose entries come from key and value subtrees. The
 * first value emitted before any frame exists lands in rootValue, and push and pop calls must stay
 * balanced.
 */
package t3.utils.sqlmongo;

import java.util.ArrayList;
import java.util.Stack;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

public abstract class ValueStackVisitor extends NodeVisitor
{
    private Object rootValue;
    private Stack frames;

    public ValueStackVisitor()
    {
        rootValue = null;
        frames = new Stack();
    }

    protected void emit(Object value)
    {
        peekConsumer().accept(value);
    }

    protected void push(Object value, Consumer consumer)
    {
        frames.push(new Pair(value, consumer));
    }

    protected Object peekValue()
    {
        ensureRoot();
        return ((Pair)frames.peek()).getFirst();
    }

    protected Consumer peekConsumer()
    {
        ensureRoot();
        return (Consumer)((Pair)frames.peek()).getSecond();
    }

    protected int depth()
    {
        ensureRoot();
        return frames.size() - 1;
    }

    /**
     * The root frame is created lazily on first access, and its consumer stores the emitted value
     * as the root value.
     */
    private void ensureRoot()
    {
        if(frames.empty())
        {
            push(null, (value) -> { rootValue = value; });
        }
    }

    protected void pop()
    {
        frames.pop();
    }

    protected Object getRootValue()
    {
        return rootValue;
    }

    @Override
    void enterList(ExpressionList context)
    {
        ArrayList list = new ArrayList();
        // The new list is emitted to the parent before its own frame is pushed, so that its
        // children are added to it and not to the parent.
        emit(list);
        push(list, list::add);
    }

    @Override
    void visitListElement(Expression context)
    {
        context.accept(this);
    }

    @Override
    void exitList(ExpressionList context)
    {
        pop();
    }

    @Override
    void enterOperation(Operation context)
    {
        Document document = new Document();
        emit(document);
        push(document, (value) -> {
            document.put((String)((Pair)value).getFirst(), ((Pair)value).getSecond());
        });
    }

    @Override
    void visitEntry(OperationKey keyNode, Expression valueExpression)
    {
        // the key node has to produce a string
        String[] key = new String[] { null };
        // The key is collected in a temporary frame that accepts only a string; the value is then
        // collected in a separate frame.
        push(key, (value) -> {
            if(!(value instanceof String)) throw new IllegalArgumentException("expression key traversal must have produced a string");
            key[0] = (String)value;
        });
        keyNode.acceptKey(this, valueExpression);
        pop();

        Object[] result = new Object[] { null };
        push(result, (value) -> {
            result[0] = value;
        });
        valueExpression.accept(this);
        pop();

        // An entry is emitted to the enclosing document only when a key string was produced; the
        // value itself may be null.
        if(key[0]!=null) emit(new Pair(key[0], result[0]));
    }

    @Override
    void exitOperation(Operation operation)
    {
        pop();
    }
}
