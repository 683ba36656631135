// Stand-in for Minecraft's ItemStack: an item, known by its id.
package net.minecraft.world.item;

public record ItemStack(String item) {
    public static final ItemStack EMPTY = new ItemStack("minecraft:air");

    public boolean isSword() {
        return item.endsWith("_sword");
    }
}
