// Stand-in for the game's Items.
package net.minecraft.world.item;

/**
 * Bare id records, unregistered, unlike the game's items with their own behaviour.
 */
public final class Items {
    public static final Item f_42521_ = new Item("minecraft:egg");
    public static final Item f_41934_ = new Item("minecraft:blue_wool");
    public static final Item f_41939_ = new Item("minecraft:dandelion");
    public static final Item f_41952_ = new Item("minecraft:brown_mushroom");
    public static final Item f_42399_ = new Item("minecraft:bowl");
    public static final Item f_42718_ = new Item("minecraft:suspicious_stew");
    public static final Item f_42446_ = new Item("minecraft:bucket");
    public static final Item f_42455_ = new Item("minecraft:milk_bucket");
    public static final Item f_42579_ = new Item("minecraft:beef");

    private Items() {
    }
}
