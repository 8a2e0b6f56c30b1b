// Stand-in for the Minecraft server's CaveSpider mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.level.Level;

public class CaveSpider extends Spider {

    public CaveSpider(Level level) {
        super(level);
    }
}
