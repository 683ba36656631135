/*
 * Stores one client brand string per Connection and reads or writes it through ClientBrandHooks.
 * The field starts null and stays null until epsilon$setClientBrand is called.
 */
package ac.epsilon.fabric.mixin;

import ac.epsilon.fabric.bridge.ClientBrandHooks;

import net.minecraft.network.Connection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/// Adds a client brand field to `Connection`.
@Mixin(Connection.class)
public abstract class ConnectionMixin implements ClientBrandHooks {
    /**
     * Volatile so a brand written on one thread is seen by reads on another.
     */
    @Unique
    private volatile String epsilon$brand;

    @Override
    public String epsilon$clientBrand() {
        return epsilon$brand;
    }

    @Override
    public void epsilon$setClientBrand(String brand) {
        this.epsilon$brand = brand;
    }
}
