// Stand-in for the Minecraft server: one world with a spider and a cave spider, the plug-in jar
// named on the command line loaded and enabled, then console lines, one world tick after each.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.level.Level;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager, BukkitScheduler {

    private final File dir;
    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final Level level = new Level();
    private final List<Entity> entities = new ArrayList<>();
    private final List<World> worlds = List.of(() -> new ArrayList<>(entities));
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private JavaPlugin plugin;
    private long tick;

    /** A server whose plug-ins keep their data under dir/plugins, printing to out. */
    public StandInServer(File dir, PrintStream out) {
        this.dir = dir;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                out.println("[" + r.getLevel() + "] [" + r.getLoggerName() + "] " + r.getMessage()
                        + (r.getThrown() == null ? "" : ": " + r.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Bukkit.setServer(this);
        entities.add(create("spider"));
        entities.add(create("cave_spider"));
    }

    public static void main(String[] args) throws Exception {
        final StandInServer server = new StandInServer(new File("").getAbsoluteFile(), System.out);
        server.load(new File(args[0]));
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!server.run(line)) {
                return;
            }
        }
        server.stop();
    }

    /** Loads a plug-in jar (or classes folder) as a server does, from its plugin.yml, and enables it. */
    @SuppressWarnings("unchecked")
    public void load(File file) throws Exception {
        final URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()},
                getClass().getClassLoader());
        final Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        // A plugin.yml without a commands section throws here; Bukkit accepts one.
        for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(name, new PluginCommand());
        }
        final String name = (String) description.get("name");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(dir, "plugins/" + name));
        plugin.onEnable();
    }

    /** Runs one console line, then ticks the world once. Returns false after stop. */
    public boolean run(String line) throws Exception {
        final boolean player = line.startsWith("player ");
        final String text = player ? line.substring("player ".length()) : line;
        final boolean tab = text.endsWith("\t");
        final String[] words = (tab ? text.substring(0, text.length() - 1) : text.strip()).split(" ", -1);
        final String[] args = Arrays.copyOfRange(words, 1, words.length);
        final PluginCommand command = commands.get(words[0]);
        final Sender sender = new Sender(!player);
        if (tab) {
            out.println(command == null ? "" : String.join(" ", command.tabComplete(sender, words[0], args)));
        } else if (command != null) {
            command.execute(sender, words[0], args);
        } else {
            switch (text.strip()) {
                case "list" -> {
                    for (Entity entity : entities) {
                        final Spider mob = ((BukkitSpider) entity).getHandle();
                        out.println(entity.getType() + " navigation="
                                + mob.getNavigation().getClass().getSimpleName() + " climbing=" + mob.isClimbing());
                    }
                }
                case "summon spider", "summon cave_spider" -> spawn(create(words[1]));
                case "load spider", "load cave_spider" -> {
                    final Entity entity = create(words[1]);
                    entities.add(entity);
                    fire(new EntitiesLoadEvent(List.of(entity)));
                }
                case "stop" -> {
                    stop();
                    return false;
                }
                default -> out.println("Unknown command: " + text.strip());
            }
        }
        tick();
        return true;
    }

    /** Adds an entity to the world and fires its spawn event. */
    public void spawn(Entity entity) throws Exception {
        entities.add(entity);
        fire(new EntitySpawnEvent(entity));
    }

    /** One world tick: the spiders first, then the scheduler's due tasks. */
    public void tick() {
        tick++;
        for (Entity entity : entities) {
            ((BukkitSpider) entity).getHandle().tick();
        }
        for (Task task : new ArrayList<>(tasks)) {
            if (task.next <= tick) {
                task.next = tick + task.period;
                task.runnable.run();
            }
        }
    }

    public void stop() {
        // Bukkit, on disabling a plug-in, also cancels its scheduled tasks and unregisters its
        // listeners; here only onDisable runs, so a timer stops only if the plug-in cancels it.
        plugin.onDisable();
    }

    private BukkitSpider create(String type) {
        return type.equals("cave_spider") ? new BukkitCaveSpider(new CaveSpider(level))
                : new BukkitSpider(new Spider(level));
    }

    private void fire(Object event) throws Exception {
        // Handlers run in listener and getMethods order; Bukkit orders them by EventPriority.
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class)
                        && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public List<World> getWorlds() {
        return worlds;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // The owner is ignored, so listeners stay registered after stop.
        listeners.add(listener);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable runnable, long delay, long period) {
        final Task task = new Task(runnable, period);
        task.next = tick + delay;
        tasks.add(task);
        return task;
    }

    /** The Bukkit side of a spider: getHandle() gives the server's mob. */
    public static class BukkitSpider implements org.bukkit.entity.Spider {

        private final Spider handle;

        BukkitSpider(Spider handle) {
            this.handle = handle;
        }

        public Spider getHandle() {
            return handle;
        }

        @Override
        public EntityType getType() {
            return handle instanceof CaveSpider ? EntityType.CAVE_SPIDER : EntityType.SPIDER;
        }
    }

    public static final class BukkitCaveSpider extends BukkitSpider implements org.bukkit.entity.CaveSpider {

        BukkitCaveSpider(CaveSpider handle) {
            super(handle);
        }
    }

    private final class Task implements BukkitTask {

        private final Runnable runnable;
        private final long period;
        private long next;

        Task(Runnable runnable, long period) {
            this.runnable = runnable;
            this.period = period;
        }

        @Override
        public void cancel() {
            tasks.remove(this);
        }
    }

    /** The console, which has every permission, or a player without any. */
    private final class Sender implements CommandSender {

        private final boolean console;

        Sender(boolean console) {
            this.console = console;
        }

        @Override
        public boolean hasPermission(String name) {
            return console;
        }

        @Override
        public void sendMessage(String message) {
            out.println(message.replaceAll("§.", ""));
        }
    }
}
