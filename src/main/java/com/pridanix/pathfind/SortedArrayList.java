/*
 * Holds the open set of a path search. add appends a node and tracks the cheapest one in first,
 * first(costs) sorts the live entries when needed, and remove deletes a node while keeping the
 * order. Membership works by tag: a node belongs when its openIteration equals iteration.
 */
package com.pridanix.pathfind;

public class SortedArrayList {
    private int iteration;
    public int count;
    private Node first;
    public Node[] nodes = new Node[100];


    public void add(Node node) {
        // The array grows by 100 slots whenever it is full. For example, the 101st add copies 100
        // entries into a 200-slot array.
        if(count >= nodes.length){
            Node [] newNodes = new Node[nodes.length + 100];
            System.arraycopy(nodes, 0, newNodes, 0, nodes.length);
            nodes = newNodes;
        }

        nodes[count] = node;

        node.openIteration = iteration;

        if(first == null){
            // After first was removed, older nodes may be cheaper: first stays unset until the next sort.
            if(count == 0) first = node;
        }
        else if(node.compareToWithCost(first) < 0){
            first = node;
        }

        count++;
    }

    public void clear() {
        count = 0;
        first = null;
    }

    public boolean contains(Node node) {
        return node.openIteration == iteration;
    }

    public Node first(boolean costs) {
        // Passing costs as true always re-sorts by cost. Otherwise the cached first is reused
        // until a remove clears it. With a single entry no sort runs and nodes[0] is returned.
        if(first == null || costs){
            if(count > 1){
                if(costs){
                    QuickSortNodes.quickSortWithCost(nodes, 0, count - 1);
                }
                else{
                    QuickSortNodes.quickSort(nodes, 0, count - 1);
                }
            }
            first = nodes[0];
        }

        return first;
    }

    public void init(int iteration) {
        // A new iteration number invalidates every old node's tag at once, so nothing has to be
        // reset on the nodes themselves.
        this.iteration = iteration;
        clear();
    }

    public void remove(Node node) {
        if(node.openIteration != iteration) return;

        if(node == first){
            first = null;
        }

        // Moving the tag back one iteration makes contains return false for this node immediately.
        node.openIteration = iteration - 1;

        int pos = -1;

        for(int i = 0; i < count; i++){
            if(pos < 0){
                if(nodes[i] == node){
                    pos = i;
                }
            }
            else{
                // Later entries shift left by one. For example, removing B from [A, B, C] gives
                // [A, C] with count 2.
                nodes[i - 1] = nodes[i];
            }
        }

        if(pos >= 0){
            count--;
        }
    }
}
