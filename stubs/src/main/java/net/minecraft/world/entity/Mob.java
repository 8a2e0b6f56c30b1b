// Stand-in for the Minecraft server's Mob: its level and its navigation.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob {

    private final Level level;
    protected PathNavigation navigation;

    protected Mob(Level level) {
        this.level = level;
        this.navigation = createNavigation(level);
    }

    protected PathNavigation createNavigation(Level level) {
        // Minecraft's Mob builds a GroundPathNavigation here; this stub builds plain
        // PathNavigation.
        return new PathNavigation(this, level);
    }

    public Level level() {
        return level;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }
}
