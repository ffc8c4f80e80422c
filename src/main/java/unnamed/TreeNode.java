/*
 * A generic tree node holding a value and a mutable list of child nodes, with index-based child
 * edits and lookups that Tree uses for its walks and searches.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class TreeNode<T> {

    /**
     * Public and replaceable through setChildren, so the list may be shared with whoever supplied
     * it.
     */
    public List<TreeNode<T>> children;

    public T value;

    public TreeNode() {
        children = new ArrayList<TreeNode<T>>();
    }

    public TreeNode(T value) {
        this();
        setValue(value);
    }

    public List<TreeNode<T>> getChildren() {
        return children;
    }

    public int childCount() {
        return getChildren().size();
    }

    public boolean hasChildren() {
        return childCount() > 0;
    }

    public void setChildren(List<TreeNode<T>> children) {
        this.children = children;
    }

    public void addChild(TreeNode<T> child) {
        children.add(child);
    }

    public void insertChild(int index, TreeNode<T> child) {
        children.add(index, child);
    }

    public void clearChildren() {
        // Assigns a new list instead of clearing the old one, so a list obtained earlier from
        // getChildren keeps its contents.
        children = new ArrayList<TreeNode<T>>();
    }

    public void removeChild(int index) {
        children.remove(index);
    }

    public TreeNode<T> getChild(int index) {
        return children.get(index);
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // toString, hashCode, hasSameValue and describe call methods on the value and need it to
        // be non-null.
        return getValue().toString();
    }

    public boolean hasSameValue(TreeNode<T> node) {
        return node.getValue().equals(getValue());
    }

    @Override
    public int hashCode() {
        return getValue().hashCode();
    }

    //
    //        value:[child, child, ...]
    //
    public String describe() {
        String result = getValue().toString() + ":[";
        for (TreeNode child : getChildren()) {
            result += child.getValue().toString() + ", ";
        }
        // Strips the trailing separator: a node a with children b and c gives a:[b, c], and with
        // no children a:[].
        return Pattern.compile(", $", Pattern.DOTALL).matcher(result).replaceFirst("") + "]";
    }

    public TreeNode<T> findByTag(String tag) {
        TreeNode<T> result = null;
        // Only direct children are searched and the first match wins; null is returned when no
        // child has a String value equal to tag or a Map value whose tag entry equals it.
        for (int i = 0; i < children.size(); i++) {
            TreeNode<T> child = children.get(i);
            if ((child.value instanceof String && tag.equals(child.value))
                    || (child.value instanceof Map && tag.equals(((Map) child.value).get("tag")))) {
                result = child;
                break;
            }
        }
        return result;
    }
}
