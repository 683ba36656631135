/*
 * Validates and builds y records, either directly or from a Gson JsonObject, whose four member
 * names come from lazily resolved constants. The constructor rejects a label or tag that fails m.a
 * and rejects an amount or count outside its bounds. Those four bounds, the two error messages and
 * the member names are all resolved on first use through one of two static bootstrap handles
 * looked up in ah, a numeric one and a String one. Each result, or the LinkageError it failed
 * with, is cached in a fixed slot of Linkage.cells by compare-and-set, and later calls reuse that
 * slot without resolving again.
 */
package ac.epsilon;

import com.google.gson.JsonObject;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public record y(String label, long amount, String tag, long count) {

    /**
     * Because this is the explicit canonical constructor, every y passes these checks, including
     * those built by fromJson; the label and tag check runs first, so input that fails both checks
     * gets the label message.
     */
    public y(String label, long amount, String tag, long count) {
        if (!m.a(label) || !m.a(tag)) {
            // The message is only resolved when a check fails, so valid input never touches slot
            // 7.
            throw new IllegalArgumentException(invalidLabelMessage());
        }
        // Lower bounds are exclusive and upper bounds inclusive: with bounds 0 and 10, an amount
        // of 0 is rejected and 10 is accepted. The || short-circuits, so an amount that fails
        // stops evaluation before the count bounds are resolved.
        if (amount <= lowerAmount() || amount > upperAmount() || count <= lowerCount() || count > upperCount()) {
            throw new IllegalArgumentException(rangeMessage());
        }
        this.label = label;
        this.amount = amount;
        this.tag = tag;
        this.count = count;
    }

    /**
     * Keys are resolved and read in argument order: label, amount, tag, count. A missing member
     * makes the getAs call throw NullPointerException, and an out-of-range number ends in the
     * constructor's IllegalArgumentException.
     */
    static y fromJson(JsonObject object) {
        return new y(object.get(labelKey()).getAsString(), object.get(amountKey()).getAsLong(), object.get(tagKey()).getAsString(),
                object.get(countKey()).getAsLong());
    }

    private static long lowerAmount() {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // long.class at index 2 makes constant convert the bootstrap's Object result to
                // long; a result that cannot be converted makes invoke throw, and constant wraps
                // that in BootstrapMethodError.
                linkage = Linkage.keep(0, Linkage.constant(longBootstrap(), MethodHandles.lookup(), "", long.class, 2748030631496704618L, 2084140356), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        // The cached Object holds a boxed long, so this cast unboxes it on every call.
        return (long) linkage.get();
    }

    private static MethodHandle longBootstrap() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // Slot 1 caches the numeric bootstrap and slot 6 the String one; the two are
                // looked up separately because their method types differ.
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ah.class, "", longBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective failures are mapped to LinkageError so they can be cached like any
                // other resolution error.
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType longBootstrapType() {
        // Unlike the String bootstrap, this one returns Object, which is why constant's conversion
        // to long.class is needed before the accessors cast.
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, Class.class, long.class, int.class);
    }

    private static long upperAmount() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                // Slot 2 holds the amount bound that the constructor compares inclusively.
                linkage = Linkage.keep(2, Linkage.constant(longBootstrap(), MethodHandles.lookup(), "", long.class, 4210958932612482442L, 1760155631), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        return (long) linkage.get();
    }

    private static long lowerCount() {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                // Slot 3 holds the count bound that the constructor compares exclusively.
                linkage = Linkage.keep(3, Linkage.constant(longBootstrap(), MethodHandles.lookup(), "", long.class, 8559058369033732145L, -606481431), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        return (long) linkage.get();
    }

    private static long upperCount() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                // Slot 4 holds the count bound that the constructor compares inclusively.
                linkage = Linkage.keep(4, Linkage.constant(longBootstrap(), MethodHandles.lookup(), "", long.class, 7456156770723125953L, -1940021145), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        return (long) linkage.get();
    }

    private static String rangeMessage() {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                // String.class at index 2 makes constant reject a result that is not a String.
                linkage = Linkage.keep(5, Linkage.constant(stringBootstrap(), MethodHandles.lookup(), "", String.class, "", 2147461667), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }
        return (String) linkage.get();
    }

    private static MethodHandle stringBootstrap() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                // Shared by every String accessor in this record; a cached failure here makes all
                // of them fail with the same error.
                linkage = Linkage.keep(6, MethodHandles.lookup().findStatic(ah.class, "", stringBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(6, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType stringBootstrapType() {
        return MethodType.methodType(String.class, MethodHandles.Lookup.class, String.class, Class.class, String.class, int.class);
    }

    private static String invalidLabelMessage() {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.constant(stringBootstrap(), MethodHandles.lookup(), "", String.class, "", -197628567), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }
        return (String) linkage.get();
    }

    private static String labelKey() {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.constant(stringBootstrap(), MethodHandles.lookup(), "", String.class, "", -1395588914), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(8, null, e);
            }
        }
        return (String) linkage.get();
    }

    private static String amountKey() {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.constant(stringBootstrap(), MethodHandles.lookup(), "", String.class, "", -1405554167), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(9, null, e);
            }
        }
        return (String) linkage.get();
    }

    private static String tagKey() {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.constant(stringBootstrap(), MethodHandles.lookup(), "", String.class, "", -1549330478), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(10, null, e);
            }
        }
        return (String) linkage.get();
    }

    private static String countKey() {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.constant(stringBootstrap(), MethodHandles.lookup(), "", String.class, "", 1215122489), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(11, null, e);
            }
        }
        return (String) linkage.get();
    }

    // Caches each lazily bootstrapped value, or the linkage error it failed with, per cell.
    private static final class Linkage {

        /**
         * Twelve slots, indexed 0 to 11 by the accessors above; any new index must stay below this
         * size.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);

        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // Only the first Linkage stored in an empty slot survives a race; returning the slot's
            // content makes every thread see the same value or error.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                // A stored error is rethrown each time, so the accessor never retries its
                // resolution.
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // A bootstrap without a leading Lookup parameter is refused before it is invoked.
                if (bootstrap.type().parameterCount() < 2) {
                    throw new BootstrapMethodError();
                }
                if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle of the requested class converts the raw result, so a result
                // of the wrong type fails here rather than at the accessor's cast.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                // Errors keep their own type; other throwables are wrapped so callers only need to
                // catch LinkageError.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned as is, without another layer of wrapping.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // IncompatibleClassChangeError is the default; access, method and field lookups map to
            // their matching LinkageError subtypes, keeping the message.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            // The recorded cause prefers the underlying cause and falls back to the reflective
            // exception.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
