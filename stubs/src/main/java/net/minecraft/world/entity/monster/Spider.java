// Stand-in for the Minecraft server's Spider mob, which climbs walls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Spider extends Mob {

    private boolean climbing;

    public Spider(Level level) {
        super(level);
    }

    /** Each tick the spider stands against a wall, so it starts to climb. */
    public void tick() {
        setClimbing(true);
    }

    public boolean isClimbing() {
        return climbing;
    }

    public void setClimbing(boolean climbing) {
        this.climbing = climbing;
    }
}
