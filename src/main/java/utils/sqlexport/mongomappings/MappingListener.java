/*
 * Callback that receives the changed mapping, which may be null, and the recollected rows.
 */
package utils.sqlexport.mongomappings;

import java.util.List;

public interface MappingListener {
    public void mappingChanged(MongoMapping sourceMapping, List<MappingTreeNode> mapping);
}
