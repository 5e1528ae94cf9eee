/*
 * Builds a tree of id and label nodes from nested JSON, each node linking to its parent and
 * keeping its children in a list in JSON order.
 */
package com.torvibex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a category or region tree; a child made with its parent attaches itself to it.
 */
public class Node {

	public static final String ID_JSONKEY = "id";
	public static final String LABEL_JSONKEY = "name";
	public static final String CHILDREN_JSONKEY = "children";

	private String id;
	private String label;
	private Node parent;
	private List<Node> childList = new ArrayList<Node>();

	public Node() {
	}

	/**
	 * A null parent makes a root; otherwise the node is added to the end of the parent's list
	 * right here.
	 */
	public Node(Node parent, String label) {
		this.parent = parent;
		this.label = label;
		if (parent != null) {
			parent.childList.add(this);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public Node getParent() {
		return parent;
	}

	/**
	 * The live list, not a copy, so changes made through it change the tree.
	 */
	public List<Node> getChildList() {
		return childList;
	}

	/**
	 * Fills node from {"id", "name", "children": [...]}, its children recursively.
	 */
	public boolean parseInfo(JSONObject json, Node node) {
		if (json == null) {
			return false;
		}
		node.id = json.optString(ID_JSONKEY);
		node.label = json.optString(LABEL_JSONKEY);
		JSONArray children = json.optJSONArray(CHILDREN_JSONKEY);
		if (children != null) {
			for (int i = 0; i < children.length(); i++) {
				// The child joins node's list on construction, so a failed parse must take it out
				// again.
				Node child = new Node(node, null);
				// optJSONObject gives null for an entry that is not an object, and parseInfo then
				// returns false.
				if (!child.parseInfo(children.optJSONObject(i), child)) {
					node.childList.remove(child);
				}
			}
		}
		return true;
	}
}
