package javax.microedition.m3g;

import java.util.Vector;

// Stand-in for JSR-184 (javax.microedition.m3g.Group): keeps the scene graph, draws nothing.
public class Group extends Node {

    private final Vector children = new Vector();

    // As the spec says: a node has at most one parent, a World is never a child, and no cycles.
    public void addChild(Node child) {
        if (child == null) {
            throw new NullPointerException();
        }
        if (child instanceof World || child.parent != null) {
            throw new IllegalArgumentException();
        }
        for (Node n = this; n != null; n = n.parent) {
            if (n == child) {
                throw new IllegalArgumentException();
            }
        }
        children.addElement(child);
        child.parent = this;
    }

    public void removeChild(Node child) {
        if (child != null && children.removeElement(child)) {
            child.parent = null;
        }
    }

    public Node getChild(int index) { return (Node) children.elementAt(index); }
}
