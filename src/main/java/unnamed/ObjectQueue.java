/*
 * First-in first-out queue on a doubly linked list of QueueNode, with add appending at the tail
 * and removeFirst taking from the head.
 */
package unnamed;

public class ObjectQueue {
    private QueueNode head = null;
    private QueueNode tail = null;
    private int size = 0;

    public void add(Object obj) {
        addLast(obj);
    }

    public void addLast(Object obj) {
        QueueNode node = new QueueNode(obj);
        if (tail == null) {
            tail = node;
            head = node;
        } else {
            node.prev = tail;
            tail.next = node;
            tail = node;
        }
        size++;
    }

    public Object removeFirst() {
        if (head == null) {
            // Removing from an empty queue throws instead of returning null; check isEmpty first.
            throw new RuntimeException("Empty list");
        }

        Object result = head.value;

        head = head.next;
        if (head == null) {
            tail = null;
        } else {
            head.prev = null;
        }

        size--;
        return result;
    }

    public boolean isEmpty() {
        return size == 0;
    }
}
