/*
 * Builds an x record from a Gson JsonObject by reading one string member and one long member,
 * whose member names come from lazily resolved constants rather than literals. Each key accessor
 * checks its slot in Linkage.cells. On first use it invokes a static bootstrap handle looked up in
 * ah through Linkage.constant, then stores either the result or the LinkageError in that slot with
 * a compare-and-set. Once a slot is filled, later calls return its value or rethrow its error
 * without invoking the bootstrap again.
 */
package ac.epsilon;

import com.google.gson.JsonObject;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * The implicit canonical constructor applies no checks, so any name, including null, and any long
 * id are accepted.
 */
public record x(String name, long id) {

    /**
     * The name key is resolved and read before the id key; because JsonObject.get returns null for
     * an absent member, a missing key fails with NullPointerException at the getAs call.
     */
    static x fromJson(JsonObject object) {
        return new x(object.get(nameKey()).getAsString(), object.get(idKey()).getAsLong());
    }

    private static String nameKey() {
        // A non-null slot never changes again, because keep only installs into an empty slot.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Arguments follow the bootstrap's parameter order (Lookup, String, Class, String,
                // int); String.class at index 2 is the type constant uses to check and convert the
                // result.
                linkage = Linkage.keep(0, Linkage.constant(stringBootstrap(), MethodHandles.lookup(), "", String.class, "", -958037721), null);
            } catch (LinkageError e) {
                // Caching the error makes every later call rethrow this same error instance
                // instead of retrying; an Error that is not a LinkageError is not caught here,
                // leaves the slot empty and lets the next call try again.
                linkage = Linkage.keep(0, null, e);
            }
        }
        return (String) linkage.get();
    }

    private static MethodHandle stringBootstrap() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // Slot 1 caches the bootstrap handle itself, so both key accessors share one
                // lookup in ah once it succeeds.
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ah.class, "", stringBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures are translated into a LinkageError, so the cache and
                // the accessors' catch clauses deal with one error type.
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType stringBootstrapType() {
        // The first parameter must be Lookup and there must be at least two parameters, or
        // constant rejects the handle with BootstrapMethodError.
        return MethodType.methodType(String.class, MethodHandles.Lookup.class, String.class, Class.class, String.class, int.class);
    }

    private static String idKey() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.constant(stringBootstrap(), MethodHandles.lookup(), "", String.class, "", -2027878554), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        return (String) linkage.get();
    }

    // Caches each lazily bootstrapped value, or the linkage error it failed with, per cell.
    private static final class Linkage {

        /**
         * Slot 0 holds the name key, 1 the bootstrap handle and 2 the id key; any new index must
         * stay below this size.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);

        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // When two threads race, only the first Linkage is installed; reading the slot back
            // makes the losing thread adopt the winner's value or error and discard its own.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                // Rethrows on every call, so one failed resolution keeps that accessor failing for
                // as long as the class is loaded.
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
                // These checks reject a handle that cannot take a Lookup as its first argument
                // before any bootstrap code runs.
                if (bootstrap.type().parameterCount() < 2) {
                    throw new BootstrapMethodError();
                }
                if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // An identity handle of the requested type, called through the generic invoke,
                // converts the bootstrap's result to that type; with String.class a non-String
                // result throws ClassCastException, which the catch below wraps.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                // Errors pass through unchanged, so a LinkageError from the bootstrap reaches the
                // caller as is; any other throwable becomes a BootstrapMethodError, which is
                // itself a LinkageError and gets cached.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A cause that is already a LinkageError is returned unwrapped.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // Falls back to IncompatibleClassChangeError; the checks below replace it for the
            // three reflective types with a direct counterpart, so for example
            // NoSuchMethodException becomes NoSuchMethodError with the same message.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            // The cause is the underlying cause when there is one, otherwise the reflective
            // exception itself, so the stack trace keeps the first failure.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
