package t3.utils.mongo.query;

import java.util.ArrayList;

/**
 * The method calls of a shell query statement in source order, from which a find query is built.
 */
public class MethodCallList extends ArrayList<MethodCall> {
}
