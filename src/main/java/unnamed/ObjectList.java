/*
 * Growable array list of objects with index-checked access: elements fill positions 0 to count-1,
 * insert and removeAt shift the tail to keep them contiguous, and the array grows by half when
 * full.
 */
package unnamed;

public class ObjectList {
    private Object[] elements;
    private int count;

    /**
     * Default capacity is 10; growth then gives 15, 22, 33.
     */
    public ObjectList() {
        this(10);
    }

    public ObjectList(int initialCapacity) {
        elements = new Object[initialCapacity];
        count = 0;
    }

    public void add(Object element) {
        ensureCapacity();
        elements[count++] = element;
    }

    public void insert(int index, Object element) {
        if (index < 0 || index > count) {
            throw new IndexOutOfBoundsException();
        }
        ensureCapacity();
        // Shifts elements from index onward one place right; index equal to count appends.
        System.arraycopy(elements, index, elements, index + 1, count - index);
        elements[index] = element;
        count++;
    }

    public Object get(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException();
        }
        return elements[index];
    }

    public Object removeAt(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException();
        }
        Object removed = elements[index];
        int numMoved = count - index - 1;
        if (numMoved > 0) {
            System.arraycopy(elements, index + 1, elements, index, numMoved);
        }
        // Nulls the vacated last slot so the array keeps no stale reference.
        elements[--count] = null;
        return removed;
    }

    public int size() {
        return count;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public void clear() {
        // Nulls each used slot but keeps the array's current capacity.
        for (int i = 0; i < count; i++) {
            elements[i] = null;
        }
        count = 0;
    }

    public boolean contains(Object element) {
        return indexOf(element) >= 0;
    }

    /**
     * Compares with equals, and a null element matches a null entry; returns the first match or
     * -1.
     */
    public int indexOf(Object element) {
        for (int i = 0; i < count; i++) {
            if (elements[i] == null ? element == null : elements[i].equals(element)) {
                return i;
            }
        }
        return -1;
    }

    // Grows the backing array by half when full.
    private void ensureCapacity() {
        if (count == elements.length) {
            Object[] newArray = new Object[elements.length + (elements.length >> 1)];
            System.arraycopy(elements, 0, newArray, 0, count);
            elements = newArray;
        }
    }
}
