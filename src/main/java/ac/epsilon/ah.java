package ac.epsilon;

// Named by the bootstrap lookups of x, y and z; it holds none of the methods that they look up.
final class ah {
    private ah() {
    }
}
