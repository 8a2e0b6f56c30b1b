package org.norrevex.spiderclimbingdisabler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.logging.Logger;

import org.bukkit.entity.Spider;

/**
 * Replaces a Spider / CaveSpider's PathNavigation with GroundPathNavigation,
 * and clears the climbing flag on request.
 *
 * All access to server internals goes through reflection: the navigation
 * field is located by type, and setClimbing(boolean) is looked up by name
 * and parameter type, then cached.
 */
public final class NavigationPatcher {

    private static final String NMS_PATH_NAV =
            "net.minecraft.world.entity.ai.navigation.PathNavigation";
    private static final String NMS_GROUND_NAV =
            "net.minecraft.world.entity.ai.navigation.GroundPathNavigation";

    private static volatile Method cachedSetClimbing;
    private static volatile boolean climbingLookupFailed = false;

    private NavigationPatcher() {
    }

    /**
     * Swaps the entity's navigation for a GroundPathNavigation; clearing the
     * climbing flag is the caller's job (see {@link #clearClimbingFlag}).
     *
     * Idempotent: if the entity's PathNavigation is already a
     * GroundPathNavigation, we return immediately.
     */
    public static void replaceWithGroundNavigation(Spider bukkitSpider, Logger logger) {
        try {
            Object nmsEntity = bukkitSpider.getClass().getMethod("getHandle").invoke(bukkitSpider);
            Object level = nmsEntity.getClass().getMethod("level").invoke(nmsEntity);

            Class<?> pathNavClass = Class.forName(NMS_PATH_NAV);
            Class<?> groundNavClass = Class.forName(NMS_GROUND_NAV);

            // Takes the first field assignable to PathNavigation, searching the concrete class
            // before its superclasses, so a match in the most-derived class wins.
            Field navField = findFieldOfType(nmsEntity.getClass(), pathNavClass);
            if (navField == null) {
                logger.warning("[SCD] Could not locate PathNavigation field on "
                        + nmsEntity.getClass().getName());
                return;
            }
            navField.setAccessible(true);
            Object currentNav = navField.get(nmsEntity);
            // A null field is not an instance, so a missing navigation falls through and gets a
            // new one.
            if (groundNavClass.isInstance(currentNav)) {
                return;  // already done previously; nothing to do
            }

            // Best-effort flush of current nav before swap.
            if (currentNav != null) {
                try {
                    currentNav.getClass().getMethod("stop").invoke(currentNav);
                } catch (ReflectiveOperationException ignored) {
                    // Failure to stop the old navigation is ignored.
                }
            }

            Constructor<?> ctor = null;
            for (Constructor<?> c : groundNavClass.getConstructors()) {
                // Takes the first public two-argument constructor and assumes it is (Mob, Level).
                // If the parameters differ, newInstance throws and the outer catch logs it.
                if (c.getParameterCount() == 2) {
                    ctor = c;
                    break;
                }
            }
            if (ctor == null) {
                logger.warning("[SCD] No (Mob, Level) constructor on GroundPathNavigation.");
                return;
            }

            Object newNav = ctor.newInstance(nmsEntity, level);
            navField.set(nmsEntity, newNav);
        } catch (Throwable t) {
            logger.warning("[SCD] Failed to replace navigation for "
                    + bukkitSpider.getType() + ": " + t);
        }
    }

    /** Swaps a GroundPathNavigation set here for the entity's own, so it can climb again. */
    public static void restoreNavigation(Spider bukkitSpider, Logger logger) {
        try {
            Object nmsEntity = bukkitSpider.getClass().getMethod("getHandle").invoke(bukkitSpider);
            Field navField = findFieldOfType(nmsEntity.getClass(), Class.forName(NMS_PATH_NAV));
            navField.setAccessible(true);
            Object currentNav = navField.get(nmsEntity);
            if (currentNav == null || currentNav.getClass() != Class.forName(NMS_GROUND_NAV)) {
                return;
            }
            Method create = Class.forName("net.minecraft.world.entity.Mob").getDeclaredMethod(
                    "createNavigation", Class.forName("net.minecraft.world.level.Level"));
            create.setAccessible(true);
            Object level = nmsEntity.getClass().getMethod("level").invoke(nmsEntity);
            navField.set(nmsEntity, create.invoke(nmsEntity, level));
        } catch (Throwable t) {
            logger.warning("[SCD] Failed to restore navigation for "
                    + bukkitSpider.getType() + ": " + t);
        }
    }

    /**
     * Per-tick call. Invokes the entity's setClimbing(boolean) with false.
     * If the method cannot be found once, further calls do nothing.
     */
    public static void clearClimbingFlag(Spider bukkitSpider) {
        // Once set, this flag is never cleared, so every later call does nothing while the class
        // stays loaded.
        if (climbingLookupFailed) {
            return;
        }
        try {
            Object nmsEntity = bukkitSpider.getClass().getMethod("getHandle").invoke(bukkitSpider);
            // Reads the volatile field once, so the null check and the invoke use the same value.
            Method setClimbing = cachedSetClimbing;
            if (setClimbing == null) {
                setClimbing = resolveSetClimbing(nmsEntity.getClass());
                if (setClimbing == null) {
                    climbingLookupFailed = true;
                    return;
                }
                cachedSetClimbing = setClimbing;
            }
            setClimbing.invoke(nmsEntity, false);
        } catch (Throwable ignored) {
            // Best effort; failures are ignored.
        }
    }

    /**
     * Synchronized, with the cache re-checked inside, so threads that all miss the cache together
     * resolve the method only once. The first method found is reused for every later entity, so it
     * must be declared on a class both spider types inherit from.
     */
    private static synchronized Method resolveSetClimbing(Class<?> from) {
        if (cachedSetClimbing != null) {
            return cachedSetClimbing;
        }
        // Walks superclasses because setClimbing may be inherited. A non-public match is made
        // accessible before it is returned.
        for (Class<?> c = from; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals("setClimbing")
                        && m.getParameterCount() == 1
                        && m.getParameterTypes()[0] == boolean.class) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    private static Field findFieldOfType(Class<?> clazz, Class<?> targetType) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (targetType.isAssignableFrom(f.getType())) {
                    return f;
                }
            }
        }
        return null;
    }
}
