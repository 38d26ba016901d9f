package ringbuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * A FIFO of at most capacity elements, index 0 being the oldest. Callers that share it between
 * threads synchronize on it, as SharedVideoInput does; put may then wait on it for room.
 */
public class RingBuffer<T> {
    private final int capacity;
    private final List<T> items;

    public RingBuffer(int capacity) {
        this.capacity = capacity;
        this.items = new ArrayList<>(capacity);
    }

    /**
     * @return the element at index, or null when that slot is not filled yet.
     * @throws IndexOutOfBoundsException when index is outside the capacity.
     */
    public synchronized T elementAt(int index) {
        if (index < 0 || index >= capacity) {
            throw new IndexOutOfBoundsException("index " + index + " of " + capacity);
        }
        return index < items.size() ? items.get(index) : null;
    }

    /**
     * Adds item as the newest element. When the buffer is full, waits for room if block is set,
     * else drops the oldest element.
     */
    public synchronized void put(T item, boolean block) throws InterruptedException {
        while (items.size() >= capacity) {
            if (!block) {
                items.remove(0);
            } else {
                wait();
            }
        }
        items.add(item);
        notifyAll();
    }

    /**
     * @return the oldest element, or null when empty; it stays in the buffer.
     */
    public synchronized T peek() {
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Removes and returns the oldest element, or null when empty.
     */
    public synchronized T get() {
        if (items.isEmpty()) {
            return null;
        }
        T item = items.remove(0);
        notifyAll();
        return item;
    }

    public synchronized void clear() {
        items.clear();
        notifyAll();
    }
}
