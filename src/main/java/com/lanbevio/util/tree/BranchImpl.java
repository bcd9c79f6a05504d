/*
 * A two-way decision node: process tests the condition against the context and returns the result
 * of processing either the yes child or the no child.
 */
package com.lanbevio.util.tree;

import com.lanbevio.util.Assert;

/**
 * Represents a node with children.
 */

public class BranchImpl implements Branch {
    private Condition condition = null;
    private Node yesNode = null;
    private Node noNode = null;

    /**
     * No checks here; process asserts that each part is non-null when it runs.
     */
    public void setCondition(Condition condition, Node yesNode, Node noNode) {
        this.condition = condition;
        this.yesNode = yesNode;
        this.noNode = noNode;
    }

    public Result process(Context context) throws TreeException {
        // All three parts must be set before processing, and only the chosen child is processed.
        Assert.assertNotNull(condition, "Condition to be evaluated has not been set");
        Assert.assertNotNull(yesNode, "Node to be called for Yes has not been set");
        Assert.assertNotNull(noNode, "Node to be called for No has not been set");

        return (condition.test(context) ?
                yesNode.process(context) :
                noNode.process(context));
    }
}
