// Stand-in for the game's ItemStack.
package net.minecraft.world.item;

public class ItemStack {
    private final Item item;
    private final int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /**
     * Matches at count 0; the game's reports air.
     */
    public boolean m_150930_(Item other) {
        return item == other;
    }

    public int m_41613_() {
        return count;
    }
}
