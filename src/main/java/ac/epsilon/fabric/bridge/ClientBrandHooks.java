/*
 * Getter and setter for a client brand string, implemented on Connection by ConnectionMixin.
 */
package ac.epsilon.fabric.bridge;

public interface ClientBrandHooks {
    String epsilon$clientBrand();

    void epsilon$setClientBrand(String brand);
}
