/*
 * Serializer object for an invalid task: it keeps the source task and reports the fixed type
 * string "InvalidTask".
 */
package app.task;

import t3.utils.state.AbstractQueryBuilder;

class InvalidTaskType extends AbstractQueryBuilder {

    final InvalidTask source;

    InvalidTaskType(InvalidTask source) {
        super();
        this.source = source;
    }

    @Override
    public String getType() {
        return "InvalidTask";
    }

}
