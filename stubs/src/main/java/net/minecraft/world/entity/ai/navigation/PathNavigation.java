// Stand-in for the Minecraft server's PathNavigation, here a mob's default (climbing) navigation.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathNavigation {

    public PathNavigation(Mob mob, Level level) {
    }

    /** The stand-in walks no path, so there is nothing to stop. */
    public void stop() {
    }
}
