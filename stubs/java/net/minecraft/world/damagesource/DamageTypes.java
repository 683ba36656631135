// Stand-in for Minecraft's DamageTypes: the keys that the game and the mod name.
package net.minecraft.world.damagesource;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface DamageTypes {
    ResourceKey<DamageType> PLAYER_ATTACK = new ResourceKey<>(new Identifier("minecraft", "player_attack"));
    ResourceKey<DamageType> MACE_SMASH = new ResourceKey<>(new Identifier("minecraft", "mace_smash"));
}
