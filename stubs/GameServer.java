/*
 * Stand-in for the Internet game server of Memory Game: the game's real server
 * can't be had, so this plain one lets the game's own code run. Users, passwords
 * and friends are kept in memory only.
 *
 *   java stubs/GameServer.java [port]      (default 8765, listens on loopback)
 *
 * Each packet is one length byte then [16][command][...]; strings as the game's
 * MessageCodec writes them (a length byte, then UTF-8). An empty packet is the
 * client's keep-alive; this server never sends one.
 * Client to server: 100 login [name][password][matchMaker] (no password: a guest),
 *   30 get users [dropped names...], 31 get user [name], 32 add friend [name],
 *   33 remove friend [name], 40 invite, 41 cancel, 42 accept, 43 refuse [from][to],
 *   50 chat [text], 119 notice to all [text], 120 feedback [text]; in a match 1 open / 2 close [cell][-1],
 *   4 ready, 5 declined, 10 quit.
 * Server to client: 115 logged in [flags], 114 registered, 124 wrong password,
 *   127 already logged in, 106 name taken, 113 system message [text],
 *   60 user [flags][name], 61 user left [name], 62 notice [from][text], 40 invited by, 41 canceled by,
 *   42 accepted by, 43 refused by, 44 invited you earlier [name], 50 chat [from][text],
 *   1 / 2 [cell][value] to both players, 4, 5, 10 from the partner.
 * Flags of a user: 1 online, 2 registered, 4 friend of the user told.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameServer {
    private final ServerSocket server;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Set<String>> friends = new HashMap<>();
    private final Map<String, User> online = new LinkedHashMap<>();
    private final Set<User> users = new HashSet<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Memory Game stand-in server on 127.0.0.1:" + port);
    }

    /** Starts a server on a loopback port, accepting on its own thread. */
    public static GameServer start(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        GameServer s = new GameServer(socket);
        new Thread(s::accept, "GameServer").start();
        return s;
    }

    private GameServer(ServerSocket server) {
        this.server = server;
    }

    /** Stops listening and drops every client. */
    public synchronized void stop() {
        try {
            server.close();
        } catch (IOException e) {
        }
        for (User u : new ArrayList<>(users)) {
            u.close();
        }
    }

    /** The cards dealt to the match of a user (null if none), for tests. */
    public synchronized byte[] deckOf(String name) {
        User u = online.get(name);
        return u == null || u.deck == null ? null : u.deck[0].clone();
    }

    private void accept() {
        try {
            while (true) {
                User u = new User(server.accept());
                synchronized (this) {
                    users.add(u);
                }
                u.start();
            }
        } catch (IOException e) {
            // stopped
        }
    }

    /** A packet as sent: its length, 16, the command, then the strings and bytes. */
    static byte[] packet(int command, Object... args) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        b.write(16);
        b.write(command);
        for (Object a : args) {
            if (a instanceof String) {
                byte[] s = ((String) a).getBytes(StandardCharsets.UTF_8);
                b.write(s.length);
                b.write(s, 0, s.length);
            } else {
                b.write((Integer) a);
            }
        }
        byte[] p = b.toByteArray();
        p[0] = (byte) (p.length - 1);
        return p;
    }

    private static void log(String line) {
        System.out.println("GameServer: " + line);
    }

    private int flags(String viewer, String name) {
        return (online.containsKey(name) ? 1 : 0) | (passwords.containsKey(name) ? 2 : 0)
                | (friends.getOrDefault(viewer, Collections.emptySet()).contains(name) ? 4 : 0);
    }

    private static List<String> strings(byte[] p, int i) {
        List<String> list = new ArrayList<>();
        while (i < p.length && i + 1 + (p[i] & 0xFF) <= p.length) {
            list.add(new String(p, i + 1, p[i] & 0xFF, StandardCharsets.UTF_8));
            i += 1 + (p[i] & 0xFF);
        }
        return list;
    }

    private final class User extends Thread {
        final Socket socket;
        String name;
        User invited;
        User partner;
        /** the cards of the match, shared with the partner */
        byte[][] deck;
        boolean ready;

        User(Socket socket) {
            this.socket = socket;
            setDaemon(true);
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                for (int n; (n = in.read()) >= 0;) {
                    byte[] p = new byte[n];
                    in.readFully(p);
                    if (n >= 2 && p[0] == 16) {
                        synchronized (GameServer.this) {
                            handle(p[1], p);
                        }
                    }
                }
            } catch (IOException e) {
                // gone
            }
            synchronized (GameServer.this) {
                leave();
            }
        }

        void send(int command, Object... args) {
            try {
                socket.getOutputStream().write(packet(command, args));
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        void handle(int command, byte[] p) {
            List<String> a = command >= 30 ? strings(p, 2) : Collections.<String>emptyList();
            String arg = a.isEmpty() ? "" : a.get(0);
            String to = a.size() > 1 ? a.get(1) : "";
            if (name == null) {
                if (command == 100 && a.size() >= 2) {
                    login(arg, a.get(1));
                }
                return;
            }
            switch (command) {
                case 30:
                    sendUsers();
                    break;
                case 31:
                    if (!arg.equals(name) && flags(name, arg) != 0) {
                        send(60, flags(name, arg), arg);
                    } else {
                        send(113, arg + " is not a user!");
                    }
                    break;
                case 32:
                    if (passwords.containsKey(name) && passwords.containsKey(arg)) {
                        friends.computeIfAbsent(name, k -> new HashSet<>()).add(arg);
                    }
                    break;
                case 33:
                    friends.getOrDefault(name, new HashSet<>()).remove(arg);
                    break;
                case 40:
                    invite(online.get(to), to);
                    break;
                case 41:
                    if (invited != null && invited.name.equals(to)) {
                        invited.send(41, name);
                        invited = null;
                    }
                    break;
                case 42:
                case 43: {
                    User inviter = online.get(to);
                    if (inviter == null || inviter.invited != this) {
                        if (command == 42) {
                            send(10); // the match it started has no opponent
                        }
                    } else if (command == 42) {
                        pair(inviter);
                        inviter.send(42, name);
                    } else {
                        inviter.invited = null;
                        inviter.send(43, name);
                    }
                    break;
                }
                case 50:
                    if (partner != null) {
                        partner.send(50, name, arg);
                    }
                    break;
                case 119:
                    for (User u : online.values()) {
                        if (u != this) {
                            u.send(62, name, arg);
                        }
                    }
                    break;
                case 120:
                    log("feedback from " + name + ": " + arg);
                    send(113, "Thank you for your feedback!");
                    break;
                case 1:
                case 2:
                    if (partner != null && p.length >= 3 && p[2] >= 0 && p[2] < 60) {
                        int value = deck[0][p[2]];
                        send(command, (int) p[2], value);
                        partner.send(command, (int) p[2], value);
                    }
                    break;
                case 4:
                    if (partner != null) {
                        ready = true;
                        partner.send(4);
                        if (partner.ready) {
                            deal();
                        }
                    }
                    break;
                case 5:
                    if (partner != null) {
                        ready = partner.ready = false;
                        partner.send(5);
                    }
                    break;
                case 10:
                    if (partner != null) {
                        partner.send(10);
                        partner.partner = null;
                        partner = null;
                    }
                    break;
                default:
                    break;
            }
        }

        void login(String n, String password) {
            String known = passwords.get(n);
            if (n.isEmpty()) {
                send(113, "Please give a name!");
            } else if (password.isEmpty() && known != null) {
                send(106);
            } else if (known != null && !known.equals(password)) {
                send(124);
            } else if (online.containsKey(n)) {
                send(127);
            } else {
                boolean register = !password.isEmpty() && known == null;
                if (register) {
                    passwords.put(n, password);
                }
                name = n;
                online.put(n, this);
                log(n + " logged in");
                send(115, flags(n, n));
                if (register) {
                    send(114);
                }
                sendUsers();
                for (User u : online.values()) {
                    if (u != this) {
                        u.send(60, flags(u.name, n), n);
                    }
                }
            }
        }

        /** Every other user online and the friends offline */
        void sendUsers() {
            Set<String> names = new LinkedHashSet<>(online.keySet());
            names.addAll(friends.getOrDefault(name, Collections.emptySet()));
            names.remove(name);
            for (String n : names) {
                send(60, flags(name, n), n);
            }
        }

        void invite(User other, String to) {
            if (other == null) {
                send(61, to);
            } else if (other == this || other.partner != null) {
                send(113, to + " can't play now!");
            } else if (other.invited == this) {
                pair(other);
                send(44, to);
                other.send(42, name);
            } else {
                invited = other;
                other.send(40, name);
            }
        }

        void pair(User other) {
            partner = other;
            other.partner = this;
            invited = other.invited = null;
            deck = other.deck = new byte[1][];
            deal();
        }

        /** A shuffled deck of 30 pairs over 60 cells */
        void deal() {
            List<Byte> cards = new ArrayList<>();
            for (int i = 0; i < 60; i++) {
                cards.add((byte) (i / 2));
            }
            Collections.shuffle(cards);
            deck[0] = new byte[60];
            for (int i = 0; i < 60; i++) {
                deck[0][i] = cards.get(i);
            }
            ready = partner.ready = false;
        }

        void leave() {
            users.remove(this);
            close();
            if (name == null) {
                return;
            }
            log(name + " left");
            online.remove(name);
            if (partner != null) {
                partner.send(10);
                partner.partner = null;
            }
            for (User u : online.values()) {
                if (u.invited == this) {
                    u.invited = null;
                }
                u.send(61, name);
            }
            name = null;
        }
    }
}
