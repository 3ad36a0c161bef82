// Part of the stand-in hosts (Bukkit server, BungeeCord and Velocity proxies): their shared console protocol.
package stubhost;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the hosts' standard input, one action a line:
 * <pre>
 *   join &lt;name&gt;            a player joins
 *   quit &lt;name&gt;            a player leaves
 *   op &lt;name&gt;              the player gets every permission
 *   &lt;name&gt;: &lt;text&gt;         the player chats
 *   &lt;name&gt;: /&lt;command&gt; ...   the player runs a command
 *   console: /&lt;command&gt; ... the console runs a command
 * </pre>
 * Blank lines and lines starting with '#' are skipped. Whatever a player receives is printed as
 * "[name] text", what the console receives as "[console] text".
 */
public final class HostConsole {
    /** Standard output in UTF-8, so section signs and accents come out whole. */
    public static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    private static final String EOF = "\u0000eof";
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

    /** One parsed input line. */
    public static final class Action {
        public enum Kind { JOIN, QUIT, OP, CHAT, COMMAND, CONSOLE_COMMAND, UNKNOWN }

        public final Kind kind;
        public final String name;
        /** Chat text, or the command line without its leading '/'. */
        public final String text;

        Action(Kind kind, String name, String text) {
            this.kind = kind;
            this.name = name;
            this.text = text;
        }
    }

    /** Starts a daemon thread that feeds standard input to {@link #next(long)}. */
    public HostConsole start() {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException ex) {
                System.err.println("[host] standard input failed: " + ex);
            }
            lines.add(EOF);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        return this;
    }

    /**
     * The next action, null when none arrived within the wait; {@code END} at end of input.
     * Blank and comment lines are skipped.
     */
    public Action next(long waitMillis) throws InterruptedException {
        String line = lines.poll(waitMillis, TimeUnit.MILLISECONDS);
        if (line == null) {
            return null;
        }
        if (line == EOF) {
            return END;
        }
        return parse(line);
    }

    public static final Action END = new Action(Action.Kind.UNKNOWN, null, null);

    public static Action parse(String raw) {
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#")) {
            return new Action(Action.Kind.UNKNOWN, null, "");
        }
        int colon = line.indexOf(':');
        int space = line.indexOf(' ');
        if (colon > 0 && (space == -1 || colon < space)) {
            String name = line.substring(0, colon);
            String text = line.substring(colon + 1).strip();
            boolean command = text.startsWith("/");
            if (name.equalsIgnoreCase("console")) {
                return new Action(Action.Kind.CONSOLE_COMMAND, name, command ? text.substring(1) : text);
            }
            return command ? new Action(Action.Kind.COMMAND, name, text.substring(1)) : new Action(Action.Kind.CHAT, name, text);
        }
        if (space > 0) {
            String word = line.substring(0, space);
            String name = line.substring(space + 1).strip();
            switch (word) {
                case "join":
                    return new Action(Action.Kind.JOIN, name, null);
                case "quit":
                    return new Action(Action.Kind.QUIT, name, null);
                case "op":
                    return new Action(Action.Kind.OP, name, null);
                default:
                    break;
            }
        }
        return new Action(Action.Kind.UNKNOWN, null, line);
    }

    /** What a host does for each kind of line; {@link #dispatch} reads the line for all three hosts. */
    public interface Host<P> {
        /** The new player, or null when the name is already online. */
        P join(String name) throws Exception;

        P online(String name);

        void quit(P player);

        void op(P player);

        void consoleCommand(String command) throws Exception;

        void command(P player, String command) throws Exception;

        void chat(P player, String text) throws Exception;
    }

    /** Carries out one input line on the host. */
    public static <P> void dispatch(Host<P> host, Action action) throws Exception {
        switch (action.kind) {
            case UNKNOWN:
                if (action.text != null && !action.text.isEmpty()) {
                    note("not understood: " + action.text);
                }
                return;
            case JOIN:
                if (host.join(action.name) == null) {
                    note(action.name + " is already online");
                }
                return;
            case CONSOLE_COMMAND:
                host.consoleCommand(action.text);
                return;
            default:
                break;
        }
        P player = host.online(action.name);
        if (player == null) {
            note(action.name + " is not online");
            return;
        }
        switch (action.kind) {
            case QUIT:
                host.quit(player);
                break;
            case OP:
                host.op(player);
                break;
            case COMMAND:
                host.command(player, action.text);
                break;
            case CHAT:
                host.chat(player, action.text);
                break;
            default:
                break;
        }
    }

    /** Prints one message as the named receiver got it. */
    public static void received(String receiver, String text) {
        synchronized (OUT) {
            for (String line : String.valueOf(text).split("\n", -1)) {
                OUT.println("[" + receiver + "] " + line);
            }
        }
    }

    /** Prints a note of the host itself. */
    public static void note(String text) {
        OUT.println("[host] " + text);
    }

    /**
     * Prints plainly why the plug-in did not start: the root of the cause chain; a class missing
     * from the build is named as such. The whole chain goes to standard error.
     */
    public static void startFailure(String pluginName, Throwable failure) {
        failure(pluginName + " could not start", failure);
    }

    /** Prints "headline: root cause" plainly, the whole chain to standard error. */
    public static void failure(String headline, Throwable failure) {
        Throwable root = failure;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        String what;
        if (root instanceof ClassNotFoundException || root instanceof NoClassDefFoundError) {
            String missing = String.valueOf(root.getMessage()).replace('/', '.');
            what = "class " + missing + " is not in this build (" + root.getClass().getSimpleName() + ")";
        } else {
            what = root.getClass().getName() + (root.getMessage() == null ? "" : ": " + root.getMessage());
        }
        OUT.println(headline + ": " + what);
        System.err.println("[host] cause chain of: " + headline);
        failure.printStackTrace();
    }
}
