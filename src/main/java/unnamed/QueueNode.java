/*
 * Link of ObjectQueue's doubly linked list, holding one value.
 */
package unnamed;

class QueueNode {
    Object value;
    QueueNode next;
    QueueNode prev;

    QueueNode(Object val) {
        value = val;
    }
}
