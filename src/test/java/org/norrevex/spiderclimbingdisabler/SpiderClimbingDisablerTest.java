/*
 * Boots StandInServer in a temporary folder, loads the plug-in from target/classes, then drives it
 * with console lines and checks the printed output and the config.yml on disk. Each run() clears
 * the captured output, so an assertion sees only what one line and the tick after it printed.
 * Every tick sets spiders climbing before timer tasks run, so climbing=false in a list line shows
 * a plug-in task reset it, and GroundPathNavigation shows the mob's navigation was replaced.
 */
package org.norrevex.spiderclimbingdisabler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Spider;
import org.bukkit.Bukkit;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** Drives the plug-in through the stand-in server, which loads it from its plugin.yml. */
class SpiderClimbingDisablerTest {

    /**
     * Expected list line for a patched spider: navigation replaced and climbing cleared.
     */
    private static final String SPIDER_GROUND = "SPIDER navigation=GroundPathNavigation climbing=false\n";
    private static final String CAVE_GROUND = "CAVE_SPIDER navigation=GroundPathNavigation climbing=false\n";

    @TempDir
    Path dir;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    private Path config() {
        return dir.resolve("plugins/SpiderClimbingDisabler/config.yml");
    }

    /**
     * The constructor seeds one spider and one cave spider and registers the server with Bukkit;
     * load then enables the plug-in, so the return holds its startup log.
     */
    private String start() throws Exception {
        server = new StandInServer(dir.toFile(), new PrintStream(out, true));
        server.load(new File("target/classes"));
        return out.toString();
    }

    private String run(String line) throws Exception {
        out.reset();
        server.run(line);
        return out.toString();
    }

    @Test
    void startWritesDefaultConfigAndPatchesLoadedSpiders() throws Exception {
        // With no config.yml present, start writes the defaults; both keys must come out true and
        // in this order.
        assertTrue(start().contains("[SpiderClimbingDisabler] Enabled. spider=true, cave_spider=true"));
        assertEquals("disable-spider-climbing: true\ndisable-cave-spider-climbing: true\n",
                Files.readString(config()));
        assertEquals(SPIDER_GROUND + CAVE_GROUND, run("list"));
        // Bukkit.getWorlds reaches this server; entity 0 is the spider seeded first.
        final Spider mob = ((StandInServer.BukkitSpider) Bukkit.getWorlds().get(0).getEntities().get(0)).getHandle();
        final PathNavigation navigation = mob.getNavigation();
        // Reloading with unchanged settings must keep the already patched navigation object, not
        // build a new one.
        run("scd reload");
        assertSame(navigation, mob.getNavigation());
    }

    @Test
    void typeWithClimbingAllowedKeepsItsNavigationAndClimbs() throws Exception {
        // The file exists before start and lacks the spider key, which still counts as disabled.
        Files.createDirectories(config().getParent());
        Files.writeString(config(), "disable-cave-spider-climbing: false\n");
        start();
        run("summon cave_spider");
        final String caveClimbing = "CAVE_SPIDER navigation=PathNavigation climbing=true\n";
        assertEquals(SPIDER_GROUND + caveClimbing + caveClimbing, run("list"));
    }

    @Test
    void spidersThatAppearLaterArePatched() throws Exception {
        start();
        // summon goes through EntitySpawnEvent and load through EntitiesLoadEvent, so both
        // listener handlers are exercised; list prints in insertion order.
        run("summon spider");
        run("load cave_spider");
        assertEquals(SPIDER_GROUND + CAVE_GROUND + SPIDER_GROUND + CAVE_GROUND, run("list"));
    }

    @Test
    void mobWithoutNavigationFieldIsWarnedAbout() throws Exception {
        start();
        out.reset();
        // Called directly, so no tick follows; the warning names the handle's class, which
        // declares no navigation field.
        server.spawn(new NoNavigationSpider());
        assertTrue(out.toString().contains("[WARNING] [SpiderClimbingDisabler] [SCD] Could not locate "
                + "PathNavigation field on " + NoNavigationSpider.class.getName()));
    }

    @Test
    void reloadRereadsEditedConfigWithMissingKeyAsTrue() throws Exception {
        start();
        // Edited after start, so only the reload picks it up; the spider gets its original
        // navigation back and climbs again.
        Files.writeString(config(), "disable-spider-climbing: false\n");
        final String reply = run("scd reload");
        assertTrue(reply.contains("spider wall-climbing disabled: false\n"), reply);
        assertTrue(reply.contains("cave_spider wall-climbing disabled: true\n"), reply);
        assertEquals("SPIDER navigation=PathNavigation climbing=true\n" + CAVE_GROUND, run("list"));
    }

    @Test
    void toggleSavesReappliesAndReports() throws Exception {
        start();
        // Enabling climbing writes false to both keys, since the keys name disabling.
        assertTrue(run("scd wcenable all").contains("Wall-climbing enabled for all. Saved to config.yml."));
        assertEquals("disable-spider-climbing: false\ndisable-cave-spider-climbing: false\n",
                Files.readString(config()));
        run("summon spider");
        // The spider summoned while climbing was allowed stays unpatched until this toggle
        // reapplies to spiders already in the world.
        assertTrue(run("scd wcdisable spider").contains("Wall-climbing disabled for spider."));
        assertEquals("disable-spider-climbing: true\ndisable-cave-spider-climbing: false\n",
                Files.readString(config()));
        assertEquals(SPIDER_GROUND + "CAVE_SPIDER navigation=PathNavigation climbing=true\n"
                + SPIDER_GROUND, run("list"));
    }

    @Test
    void toggleWithMissingOrUnknownTargetChangesNothing() throws Exception {
        start();
        // Neither a missing nor an unknown target saves or changes anything.
        assertEquals("Usage: /scd wcenable <spider|cave_spider|all>\n", run("scd wcenable"));
        assertEquals("Unknown target: Foo (expected spider | cave_spider | all)\n", run("scd wcenable Foo"));
        assertEquals(SPIDER_GROUND + CAVE_GROUND, run("list"));
    }

    @Test
    void senderWithoutPermissionIsRefusedAndBadActionsGetUsage() throws Exception {
        start();
        assertEquals("You don't have permission to use this command.\n", run("player scd wcenable all"));
        assertEquals(SPIDER_GROUND + CAVE_GROUND, run("list"));
        final String usage = "/scd reload\n/scd wcenable <spider|cave_spider|all>\n"
                + "/scd wcdisable <spider|cave_spider|all>\n";
        assertEquals(usage, run("scd"));
        assertEquals(usage, run("scd climb"));
    }

    @Test
    void tabCompletesActionsThenTargetsOfToggles() throws Exception {
        start();
        // A trailing tab asks for completions; actions match by prefix ignoring case, and after a
        // complete target, after reload, or for a player nothing is offered.
        assertEquals("wcenable wcdisable\n", run("scd WC\t"));
        assertEquals("cave_spider\n", run("scd wcenable c\t"));
        assertEquals("\n", run("scd reload \t"));
        assertEquals("\n", run("scd wcenable all \t"));
        assertEquals("\n", run("player scd \t"));
    }

    @Test
    void stopCancelsTheClimbingReset() throws Exception {
        start();
        // stop only calls onDisable; the tick after it still sets climbing, and with the reset
        // task gone it stays true while the ground navigation remains.
        run("stop");
        server.tick();
        assertEquals("SPIDER navigation=GroundPathNavigation climbing=true\n"
                + "CAVE_SPIDER navigation=GroundPathNavigation climbing=true\n", run("list"));
    }

    /** A spider whose mob has no navigation field. */
    public static final class NoNavigationSpider implements org.bukkit.entity.Spider {

        public NoNavigationSpider getHandle() {
            return this;
        }

        public Object level() {
            return null;
        }

        @Override
        public EntityType getType() {
            return EntityType.SPIDER;
        }
    }
}
