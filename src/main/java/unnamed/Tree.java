/*
 * Wraps a TreeNode root and offers size, value search and depth-first walks in pre-order or
 * post-order, either as a node list or as a node-to-depth map. Each whole-tree query delegates to
 * a recursive private helper that starts at the root. An empty tree gives 0, null or an empty
 * string depending on the method.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tree<T> {

    private TreeNode<T> root;

    public enum TraversalOrder {
        PRE_ORDER,
        POST_ORDER
    }

    public Tree() {
    }

    public TreeNode<T> getRoot() {
        return root;
    }

    public void setRoot(TreeNode<T> root) {
        this.root = root;
    }

    public int countNodes() {
        if (root != null) {
            // countSubtree counts descendants only, so the root is added here; a root with two
            // children, one of which has one child, gives 2 + 1 = 3 descendants and 4 nodes.
            return countSubtree(root) + 1;
        }
        return 0;
    }

    private int countSubtree(TreeNode<T> node) {
        int count = node.childCount();
        for (TreeNode child : node.getChildren()) {
            count += countSubtree(child);
        }
        return count;
    }

    public boolean contains(TreeNode<T> value) {
        return find(value) != null;
    }

    public TreeNode<T> find(TreeNode<T> value) {
        if (root != null) {
            return findIn(root, value);
        }
        return null;
    }

    /**
     * Depth-first, parent before children; the loop stops at the first match, so when several
     * nodes hold equal values the one met first in pre-order is returned. The argument's value
     * must not be null, since hasSameValue calls equals on it.
     */
    private TreeNode<T> findIn(TreeNode<T> node, TreeNode<T> value) {
        if (node.hasSameValue(value)) {
            return node;
        } else if (node.hasChildren()) {
            TreeNode<T> foundNode = null;
            for (int i = 0; foundNode == null && i < node.childCount(); i++) {
                foundNode = findIn(node.getChild(i), value);
            }
            return foundNode;
        }
        return null;
    }

    public boolean isEmpty() {
        return root == null;
    }

    public List<TreeNode<T>> listNodes(TraversalOrder order) {
        if (root != null) {
            return listNodes(root, order);
        }
        // An empty tree yields null here, unlike toString, which returns an empty string.
        return null;
    }

    public List<TreeNode<T>> listNodes(TreeNode<T> node, TraversalOrder order) {
        List<TreeNode<T>> list = new ArrayList<TreeNode<T>>();
        if (order == TraversalOrder.PRE_ORDER) { // visit root first
            addPreOrder(node, list);
        } else if (order == TraversalOrder.POST_ORDER) { // visit leaves first
            addPostOrder(node, list);
        }
        // A null order adds nothing and returns an empty list.
        return list;
    }

    private void addPreOrder(TreeNode<T> node, List<TreeNode<T>> list) {
        // recursive
        list.add(node); // visit root
        for (TreeNode child : node.getChildren()) {
            addPreOrder(child, list); // visit nodes recursively
        }
    }

    private void addPostOrder(TreeNode<T> node, List<TreeNode<T>> list) {
        // recursive
        for (TreeNode child : node.getChildren()) {
            addPostOrder(child, list); // visit nodes recursively
        }
        list.add(node); // visit root at end
    }

    public Map<TreeNode<T>, Integer> computeDepths(TraversalOrder order) {
        if (root != null) {
            return computeDepths(root, order);
        }
        return null;
    }

    public Map<TreeNode<T>, Integer> computeDepths(TreeNode<T> node, TraversalOrder order) {
        // LinkedHashMap keeps the visit order; because TreeNode does not override equals, nodes
        // sharing a value stay separate entries. Depths start at 0 for the given node, so its
        // children get 1.
        Map<TreeNode<T>, Integer> depths = new LinkedHashMap<TreeNode<T>, Integer>();
        if (order == TraversalOrder.PRE_ORDER) { // visit root first
            putPreOrderDepths(node, depths, 0);
        } else if (order == TraversalOrder.POST_ORDER) { // visit leaves first
            putPostOrderDepths(node, depths, 0);
        }
        return depths;
    }

    private void putPreOrderDepths(TreeNode<T> node, Map<TreeNode<T>, Integer> list, int depth) {
        // recursive
        list.put(node, depth); // visit root
        for (TreeNode child : node.getChildren()) {
            putPreOrderDepths(child, list, depth + 1); // visit nodes recursively
        }
    }

    private void putPostOrderDepths(TreeNode<T> node, Map<TreeNode<T>, Integer> list, int depth) {
        // recursive
        for (TreeNode child : node.getChildren()) {
            putPostOrderDepths(child, list, depth + 1); // visit nodes recursively
        }
        list.put(node, depth); // visit root at end
    }

    @Override
    public String toString() {
        return root != null ? listNodes(TraversalOrder.PRE_ORDER).toString() : "";
    }

    // pre-order nodes with their depths
    public String preOrderString() {
        return root != null ? computeDepths(TraversalOrder.PRE_ORDER).toString() : "";
    }
}
