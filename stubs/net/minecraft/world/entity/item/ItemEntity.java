// Stand-in for the game's ItemEntity: a dropped stack.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack stack;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /**
     * No motion is set; the game's tosses the item randomly upward.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        m_7678_(x, y, z, 0, 0);
        this.stack = stack;
    }

    @Override
    protected void m_8097_() {
    }

    public ItemStack m_32055_() {
        return stack;
    }
}
