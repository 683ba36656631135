package ac.epsilon;

final class m {
    private m() {
    }

    // The check that y applies to its label and tag: a non-blank string.
    static boolean a(String value) {
        return value != null && !value.isBlank();
    }
}
