// Stand-in for Modern Industrialization's AbstractConfigurableStack: one inventory slot holding an amount of one resource.
package aztech.modern_industrialization.inventory;

public abstract class AbstractConfigurableStack<K> {
    private K key;
    private long amount;

    protected AbstractConfigurableStack(K blank) {
        this.key = blank;
    }

    protected abstract boolean isBlank(K key);

    // How much of the resource the slot can hold in total.
    public abstract long getCapacityFor(K key);

    public K getVariant() {
        return key;
    }

    public long getAmount() {
        return amount;
    }

    public boolean isResourceBlank() {
        return isBlank(key);
    }

    public void setKey(K key) {
        this.key = key;
    }

    public long getRemainingCapacityFor(K key) {
        return getCapacityFor(key) - amount;
    }

    public void increment(long by) {
        amount += by;
    }

    // Taking the last of the resource leaves the slot blank again.
    public void decrement(long by) {
        amount = Math.max(0L, amount - by);
        if (amount == 0L) {
            key = blankKey();
        }
    }

    protected abstract K blankKey();
}
