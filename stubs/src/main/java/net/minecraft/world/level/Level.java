// Stand-in for the Minecraft server's Level (a world), which a navigation is built with.
package net.minecraft.world.level;

public class Level {
}
