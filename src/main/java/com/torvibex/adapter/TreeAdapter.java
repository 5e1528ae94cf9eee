/*
 * notifyDataSetChanged turns the tree into two parallel lists, the shown nodes and their depths,
 * by walking down from the top-level nodes and entering only open ones. getView reads both lists
 * at the same position. A tap either toggles a node in openNodes and rebuilds the lists, or
 * reports a leaf to the handler. setData clears openNodes, so a new tree starts fully collapsed.
 */
package com.torvibex.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvibex.R;
import com.torvibex.bean.Node;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List adapter over a tree of Nodes (the category tree, type HolderType.DIRECTORY_CATEGORY, or the
 * region tree, type HolderType.DIRECTORY_REGION). It shows the top-level nodes; a node with
 * children shows a marker and opens or closes its children, indented below it, when tapped.
 * Tapping a node without children picks it: the handler gets
 * MessageType.SELECT_CATEGORY with arg1 = type and obj = the Node.
 */
public class TreeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Sent back as arg1 of the selection message, so one handler can tell the trees apart.
	 */
	private int type;
	private Handler handler;
	private List<Node> data;
	/** The rows shown: each node whose parents are all open, in tree order. */
	private List<Node> shownNodes = new ArrayList<Node>();
	/**
	 * Depth of each shown row, at the same index as shownNodes; top-level nodes have depth 0.
	 */
	private List<Integer> shownLevels = new ArrayList<Integer>();
	/**
	 * Membership depends on Node's equals and hashCode.
	 */
	private Set<Node> openNodes = new HashSet<Node>();

	public TreeAdapter(Context context, int type, Handler handler) {
		this.context = context;
		this.type = type;
		this.handler = handler;
	}

	/**
	 * The top-level nodes; null shows nothing. All nodes start closed.
	 */
	public void setData(List<Node> data) {
		this.data = data;
		openNodes.clear();
		notifyDataSetChanged();
	}

	/** Also picks up changes in the list given to setData. */
	@Override
	public void notifyDataSetChanged() {
		// Rebuilt from scratch on every call, so opening or closing one node re-walks the whole
		// tree.
		shownNodes.clear();
		shownLevels.clear();
		if (data != null) {
			for (Node node : data) {
				addShownNode(node, 0);
			}
		}
		super.notifyDataSetChanged();
	}

	private void addShownNode(Node node, int level) {
		if (node == null) {
			return;
		}
		shownNodes.add(node);
		shownLevels.add(level);
		// A closed node hides all its descendants, even those still in openNodes, so reopening it
		// restores their earlier open state.
		if (openNodes.contains(node)) {
			// Only nodes with children get opened by the click listener, so this loop runs over a
			// non-empty list from when the node was opened.
			for (Node child : node.getChildList()) {
				addShownNode(child, level + 1);
			}
		}
	}

	private boolean hasChildren(Node node) {
		// A null or empty child list both make the node a leaf.
		return node.getChildList() != null && node.getChildList().size() > 0;
	}

	@Override
	public int getCount() {
		return shownNodes.size();
	}

	@Override
	public Node getItem(int position) {
		return shownNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is always a row this adapter built, so a recycled row already has its style
		// and listener.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(context);
			row.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setMinHeight(dp(44));
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			row.setTextColor(context.getResources().getColor(R.color.vw_text_dark));
			row.setOnClickListener(rowClickListener);
		}
		Node node = getItem(position);
		int level = shownLevels.get(position);
		// Indent grows by 20 dp per level; for example, a level-2 row gets 16 + 2×20 = 56 dp of
		// left padding.
		row.setPadding(dp(16) + level * dp(20), 0, dp(16), 0);
		String label = node.getLabel() == null ? "" : node.getLabel();
		if (hasChildren(node)) {
			// A down-pointing marker means open and a right-pointing one means closed; leaves get
			// no marker.
			label = (openNodes.contains(node) ? "\u25BE " : "\u25B8 ") + label;
		}
		row.setText(label);
		// The tag hands the node to the single shared click listener.
		row.setTag(node);
		return row;
	}

	private View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Node node = (Node) v.getTag();
			if (node == null) {
				return;
			}
			if (hasChildren(node)) {
				// remove returns false when the node was closed, so this one step closes an open
				// node and opens a closed one.
				if (!openNodes.remove(node)) {
					openNodes.add(node);
				}
				notifyDataSetChanged();
			} else {
				MessageDispatcher.sendMessage(handler, MessageType.SELECT_CATEGORY, type, node);
			}
		}
	};

	private int dp(int value) {
		// The cast truncates; for example, 44 dp at density 1.5 gives 66 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}
