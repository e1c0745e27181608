/*
 * A container settings node that links to a parent and a list of children and, on serialization,
 * writes those links as references along with one merged record map. mergeKeys copies each sub-map
 * listed in keysToMerge from a source map into a target map, extending the target's existing map
 * for that key, so a later source overwrites an earlier one on equal inner keys. copyNode builds a
 * new node that shares the original's parent, children and entries objects rather than copying
 * them.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;

public class SettingsTreeNode extends SettingsNode {

    public static final ConfigKey keyFirst = ConfigKey.FIRST;
    public static final ConfigKey keySecond = ConfigKey.SECOND;
    public static final ConfigKey keyThird = ConfigKey.THIRD;
    public static final ConfigKey keyFourth = ConfigKey.FOURTH;
    public static final ConfigKey keyFirstAlias = keyFirst;
    public static final ConfigKey keyFifth = ConfigKey.FIFTH;
    /**
     * Not final, so the set of merged keys can be replaced; mergeKeys reads it afresh on each
     * call.
     */
    public static ConfigKey[] keysToMerge = {
            ConfigKey.MERGE_FIRST,
            ConfigKey.MERGE_SECOND,
            ConfigKey.MERGE_THIRD,
            ConfigKey.MERGE_FOURTH,
    };
    public SettingsTreeNode parent;
    public ArrayList<SettingsTreeNode> children;

    public SettingsTreeNode(PdfValue v) {
        super(v, null);
        // Every tree node starts as a writable container typed TREE_NODE.
        this.container = true;
        this.readOnly = false;
        this.nodeType = ConfigKey.TREE_NODE;

    }

    public static void mergeSettings(SettingsMap target, SettingsMap source) {
        SettingsTreeNode.mergeKeys(target, source, null);
    }

    public static void mergeKeys(SettingsMap target, SettingsMap source, SettingsCallback callBack) {
        for (int i = 0; i < SettingsTreeNode.keysToMerge.length; ++i) {
            ConfigKey key = SettingsTreeNode.keysToMerge[i];
            SettingsMap m = source.getMap(key);
            if (m != null) {
                // The target's current value is resolved against target before the cast, so an
                // indirect value yields the map it points to; when nothing is there a fresh map
                // starts. Example: target MERGE_FIRST {a:1}, source MERGE_FIRST {a:2, b:3} gives
                // {a:2, b:3}.
                SettingsMap targetList = (SettingsMap) SettingsUtil.resolve(target.get(key), target);
                if (targetList == null) {
                    targetList = new SettingsMap();
                }
                targetList.putAll(m);
                // Stored back even when the map already existed, so the resolved map itself ends
                // up under the key.
                target.put(key, targetList);
            }
        }
    }

    public static SettingsNode copyNode(SettingsNode node) {
        SettingsNode newNode;
        // Tree nodes are rebuilt with this class so the parent and children links carry over;
        // other nodes come from the owner's factory using the node's TYPE entry.
        if (node.isTreeNode()) {
            SettingsTreeNode treeNode = new SettingsTreeNode(node.owner);
            newNode = treeNode;
            treeNode.parent = ((SettingsTreeNode) node).parent;
            // The same list object is shared, so adding a child through either node shows up in
            // both.
            treeNode.children = ((SettingsTreeNode) node).children;
        } else {
            newNode = node.owner.createNode(null, (ConfigKey) node.get(ConfigKey.TYPE));
        }
        newNode.copyFrom(node);
        newNode.container = node.container;
        newNode.readOnly = node.readOnly;
        newNode.entries = node.entries;
        return newNode;
    }

    @Override
    public void serializeTree() {
        this.serialized = true;
        SettingsNode p = this.parent;
        if (null != p) {
            // Parent and children are written through toReference, not as the node objects
            // themselves.
            this.put(ConfigKey.PARENT, p.toReference());
        }
        if (null != this.children) {
            SettingsList childrenList = new SettingsList();
            for (int i = 0; i < this.children.size(); ++i) {
                childrenList.add(this.children.get(i).toReference());
            }
            this.put(ConfigKey.CHILDREN, childrenList);
        }
        // Without entries no MERGED_RECORDS key is written; the parent and children links above
        // are already in place.
        if (null == this.entries) {
            return;
        }
        SettingsMap recordMap = new SettingsMap();
        Iterator<SettingsEntry> iterator = this.entries.iterator();
        for (; iterator.hasNext(); ) {
            SettingsEntry e = iterator.next();
            // Each entry value must be a SettingsMap; entries are merged in iteration order, so a
            // later entry wins on the same inner key.
            SettingsTreeNode.mergeSettings(recordMap, (SettingsMap) e.getValue());
        }

        this.put(ConfigKey.MERGED_RECORDS, recordMap);
    }

    public ArrayList<SettingsTreeNode> getChildren() {
        return this.children;
    }

    public SettingsTreeNode getParent() {
        return this.parent;
    }

}
