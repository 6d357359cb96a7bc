// Stand-in for the game's DyeColor.
package net.minecraft.world.item;

public enum DyeColor {
    WHITE, BLUE
}
