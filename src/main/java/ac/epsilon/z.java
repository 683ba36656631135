/*
 * Builds a z record from a Gson JsonObject. The meta member is read as a JSON object and handed to
 * ab.a, and the optional extra member is parsed with x.fromJson or becomes null. Member names, and
 * the int values tested by the loops inside fromJson, come from lazily resolved constants. Each is
 * cached in its own slot of Linkage.cells after its first resolution through a bootstrap handle
 * looked up in ah. A failed resolution is cached as a LinkageError and rethrown on every later
 * call, which aborts parsing.
 */
package ac.epsilon;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public record z(ab meta, x extra) {

    static z fromJson(JsonObject object) {
        // JsonObject.get returns null when the member is missing; the null test below treats that
        // case like a JSON null.
        JsonElement extra = object.get(extraKey());
        x value;
        // The guard loops spin until the decoded guard value is zero.
        resolved: {
            // Breaking out of parsed skips the null assignment and lands on the final loop;
            // breaking out of resolved skips that loop too. Every path reaches the return with
            // value set.
            parsed: {
                if (extra != null) {
                    if (guardA() == 0) {
                        while (guardB() != 0) {
                        }
                    }
                    // A JSON null value is a JsonNull instance rather than Java null, so both
                    // tests are needed before x.fromJson.
                    if (!extra.isJsonNull()) {
                        if (guardC() == 0) {
                            while (guardB() != 0) {
                            }
                        }
                        // getAsJsonObject throws IllegalStateException if extra holds a primitive
                        // or an array instead of an object.
                        value = x.fromJson(extra.getAsJsonObject());
                        break parsed;
                    }
                }
                // Reached both when extra is absent and when it is JSON null.
                value = null;
                if (guardD() != 0) {
                    break resolved;
                }
            }
            while (guardA() != 0) {
            }
        }
        // meta is read after extra, so errors in extra surface first; getAsJsonObject(String)
        // returns null for a missing meta member, so ab.a can receive null.
        return new z(ab.a(object.getAsJsonObject(metaKey())), value);
    }

    private static String extraKey() {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.constant(stringBootstrap(), MethodHandles.lookup(), "", String.class, "", 1594428406), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        return (String) linkage.get();
    }

    private static MethodHandle stringBootstrap() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ah.class, "", stringBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType stringBootstrapType() {
        return MethodType.methodType(String.class, MethodHandles.Lookup.class, String.class, Class.class, String.class, int.class);
    }

    private static int guardA() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                // int.class at index 2 makes constant convert the numeric bootstrap's Object
                // result to int; the cast below then unboxes it.
                linkage = Linkage.keep(2, Linkage.constant(numericBootstrap(), MethodHandles.lookup(), "", int.class, 3413957580152763779L, -1542917666), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        return (int) linkage.get();
    }

    private static MethodHandle numericBootstrap() {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                // Slot 3 caches the numeric bootstrap shared by all four int accessors, and slot 1
                // holds the String bootstrap.
                linkage = Linkage.keep(3, MethodHandles.lookup().findStatic(ah.class, "", numericBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(3, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType numericBootstrapType() {
        // Returns Object, so constant must convert the result to the int.class passed by each
        // caller before it can be cast.
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, Class.class, long.class, int.class);
    }

    private static int guardB() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                // Slot 4 is read from two places in fromJson, but it is resolved at most once
                // after success.
                linkage = Linkage.keep(4, Linkage.constant(numericBootstrap(), MethodHandles.lookup(), "", int.class, 839_807_691_050_288_915L, -936_057_721), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        return (int) linkage.get();
    }

    private static int guardC() {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.constant(numericBootstrap(), MethodHandles.lookup(), "", int.class, 6_151_397_600_605_075_719L, 1505169580), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }
        return (int) linkage.get();
    }

    private static int guardD() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.constant(numericBootstrap(), MethodHandles.lookup(), "", int.class, 4_805_666_011_115_606_863L, -1377678283), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }
        return (int) linkage.get();
    }

    private static String metaKey() {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.constant(stringBootstrap(), MethodHandles.lookup(), "", String.class, "", 1364919950), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }
        return (String) linkage.get();
    }

    // Caches each lazily bootstrapped value, or the linkage error it failed with, per cell.
    private static final class Linkage {

        /**
         * Eight slots, 0 to 7; each accessor uses a fixed index that must stay below this size.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);

        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // Only the first Linkage stored in an empty slot is kept; threads that lose a race
            // return the winner's entry.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                // Rethrows the cached error, so a failed int accessor fails every call to
                // fromJson.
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
                // Refuses a bootstrap that cannot take a Lookup first, before invoking it.
                if (bootstrap.type().parameterCount() < 2) {
                    throw new BootstrapMethodError();
                }
                if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The conversion through the identity handle makes a result of the wrong type fail
                // inside this try, where it is wrapped.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                // Errors propagate unchanged; checked and runtime exceptions become
                // BootstrapMethodError, which the accessors cache.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned directly.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // Defaults to IncompatibleClassChangeError and switches to the matching subtype for
            // access, method and field lookup failures.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            // The cause is the underlying one if present, otherwise the reflective exception.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
