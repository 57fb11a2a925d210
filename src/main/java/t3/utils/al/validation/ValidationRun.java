/*
 * Walks a model tree depth first from its root and appends every problem found to one error list.
 * A context map from dataset name to Dataset tracks which datasets are reachable: each join node
 * adds its dataset and the datasets its conditions reference, when readable, and passes a copy to
 * its child. Column nodes are checked against the columns the metadata provider reports for their
 * dataset in that context. The list is never cleared, so a second collect call appends every issue
 * again.
 */
package t3.utils.al.validation;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.dataset.ColumnNode;
import t3.utils.dataset.KeyPair;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.GroupNode;
import t3.utils.dataset.Join;
import t3.utils.dataset.JoinCondition;
import t3.utils.dataset.JoinNode;
import t3.utils.dataset.JoinResolver;
import t3.utils.dataset.Model;
import t3.utils.dataset.ModelNode;
import t3.utils.dataset.Placeholder;
import t3.utils.dataset.Query;
import t3.utils.dataset.TableDataset;
import t3.utils.al.validation.issues.ColumnNotFoundError;
import t3.utils.al.validation.issues.DataReadError;
import t3.utils.al.validation.issues.DatasetNotFoundError;
import t3.utils.al.validation.issues.JoinColumnError;
import t3.utils.al.validation.issues.JoinConditionError;
import t3.utils.al.validation.issues.PlaceholderReadError;
import t3.utils.al.validation.issues.SourceDatasetError;

class ValidationRun {

    private final List errors;
    private final JoinResolver resolver;
    private final Model dataset;

    final Validator validator;

    ValidationRun(Validator validator, Model dataset) {
        this.validator = validator;
        this.errors = new ArrayList();
        this.dataset = dataset;
        this.resolver = new JoinResolver(dataset);
    }

    public List collect()
    {
        // The root starts with an empty context, so a column outside any join has no dataset to
        // resolve and yields SourceDatasetError.
        visitNode(this.dataset.getRoot(), Collections.emptyMap());
        return this.errors;
    }

    private void visitNode(ModelNode node, Map context) {
        // Nodes of any other type are skipped without an issue.
        if (node instanceof JoinNode)
            visitRelation((JoinNode)node, context);
        else if (node instanceof GroupNode)
            visitGroup((GroupNode)node, context);
        else if (node instanceof ColumnNode)
            visitColumn((ColumnNode)node, context);
    }

    private void visitRelation(JoinNode relation, Map context) {
        // Works on a copy so datasets added here reach only this join's child, not sibling entries
        // of an enclosing group.
        Map newContext = new HashMap(context);

        Join join = relation.getJoin();

        Dataset leftDataset = resolver.resolveParent(join);

        // If the join has a resolvable parent, its alias must already be in the context handed
        // down by enclosing joins; otherwise the alias is reported as a missing dataset.
        if (leftDataset != null && !newContext.containsKey(join.getAlias())) {
            this.errors.add(new DatasetNotFoundError(join, join.getAlias()));
        }

        // checkAccessible records its own placeholder or read issue; an unreadable dataset stays
        // out of the context, so later checks naming it fail too.
        if (checkAccessible(join.getDataset())) {
            newContext.put(join.getDataset().getName(), join.getDataset());
        }

        // check for join conditions
        if(!checkJoin(join, newContext))
        {
            // Example: alias 'a', dataset 'b' and one key with local field x and foreign field y
            // pass only if both names are in the context, 'a' has column x and 'b' has column y;
            // an empty key list fails.
            errors.add(new JoinConditionError(join));
        }

        // Conditions are handled in order, so one may name a dataset that an earlier condition
        // added to the context.
        for(JoinCondition condition : join.getConditions())
        {
            // check for correctly joined datasets
            if(!newContext.containsKey(condition.getFieldName())) {
                // The condition's field name is looked up as a dataset name in the context.
                errors.add(new DatasetNotFoundError(join, condition.getFieldName()));
            }

            // The referenced dataset is added before its key check so that check finds it as the
            // right-hand side.
            if(checkAccessible(condition.getReferencedDataset())) {
                newContext.put(condition.getReferencedDataset().getName(), condition.getReferencedDataset());
            }

            // check for relevant join columns if available
            if(!checkColumnJoin(condition, newContext)) {
                errors.add(new JoinColumnError(join, condition));
            }
        }

        if (relation.getJoin() != null) {
            this.visitNode(relation.getChild(), new HashMap(newContext));
        }
    }

    private void visitColumn(ColumnNode column, Map context) {
        String datasetName = column.getReference().getDatasetName();

        // source dataset must be in context and the column name must be set
        if (context.containsKey(datasetName) && !Strings.isNullOrEmpty(column.getReference().getFieldName())) {
            try {
                Dataset sourceDataset = (Dataset)context.get(datasetName);
                List datasetColumns = this.validator.metadata.getColumns(sourceDataset);

                if (!datasetColumns.contains(column.getReference().getFieldName())) {
                    errors.add(new ColumnNotFoundError(column));
                }
            }
            catch (Exception e) {
                // A metadata failure is logged and reported as a missing column instead of
                // stopping the walk.
                Logger.error("An error occurred while fetching SQL metadata", e);
                errors.add(new ColumnNotFoundError(column));
            }
        } else {
            // Reached when the dataset name is not in context or the field name is null or empty,
            // so a blank field name is reported here even if its dataset exists.
            errors.add(new SourceDatasetError(column));
        }
    }

    private void visitGroup(GroupNode group, Map context)
    {
        for(Object entryObject : group.getEntries())
        {
            // Each entry is a Pair whose value is the child node; the key is not used, and all
            // entries share one context.
            Pair entryPair = (Pair)entryObject;
            this.visitNode((ModelNode)entryPair.getValue(), context);
        }
    }

    /**
     * Returns false after recording an issue for placeholders and for tables or queries whose
     * metadata cannot be read; other Dataset types pass without a probe.
     */
    private boolean checkAccessible(Dataset dataset) {
        // check for placeholder
        if (dataset instanceof Placeholder) {
            errors.add(new PlaceholderReadError((Placeholder)dataset));
            return false;
        }

        if (dataset instanceof TableDataset) {
            TableDataset table = (TableDataset)dataset;

            try {
                this.validator.metadata.getColumns(table);
            }
            catch (Exception e) {
                errors.add(new DataReadError((TableDataset)dataset));
                return false;
            }
        }
        else if (dataset instanceof Query) {
            Query query = (Query)dataset;

            try {
                this.validator.metadata.getColumns(query);
            }
            catch (Exception e) {
                errors.add(new DataReadError((Query)dataset));
                return false;
            }
        }

        return true;
    }

    private boolean checkJoinConditions(String leftDatasetName, String rightDatasetName, List<KeyPair> pairs, Map context) {
        // With no left name there is nothing to join against, so the check passes.
        if (leftDatasetName == null) {
            return true;
        }

        if (!context.containsKey(leftDatasetName)) {
            return false;
        }

        if (!context.containsKey(rightDatasetName)) {
            return false;
        }

        List leftColumns = new ArrayList();
        List rightColumns = new ArrayList();

        try {
            leftColumns.addAll(this.validator.metadata.getColumns((Dataset)context.get(leftDatasetName)));
            rightColumns.addAll(this.validator.metadata.getColumns((Dataset)context.get(rightDatasetName)));
        }
        catch (Exception e) {
            // On failure the lists stay empty or hold only the left columns, so every key pair
            // fails and the result is false.
            Logger.error("An error occurred while fetching SQL metadata", e);
        }

        // An absent or empty key list counts as a failed join.
        return pairs != null && !pairs.isEmpty()
                ? pairs.stream().allMatch(pair -> rightColumns.contains(pair.getForeignField()) && leftColumns.contains(pair.getLocalField()))
                : false;
    }

    private boolean checkColumnJoin(JoinCondition condition, Map context) {
        return checkJoinConditions(condition.getFieldName(), condition.getReferencedDataset().getName(), condition.getKeys(), context);
    }

    private boolean checkJoin(Join join, Map context) {
        return checkJoinConditions(join.getAlias(), join.getDataset().getName(), join.getKeys(), context);
    }
}
