/*
 * Stand-in for the dashcam (a device): serves its HTTP commands (custom=1&cmd=N, XML replies), its
 * files and thumbnails on 127.0.0.1, from a card folder of sample files it makes, and pushes event
 * codes on its notify socket. It keeps real state: mode, settings, recording, photo count, files.
 * It holds no RC4 key, so its answer to the challenge (9999) never passes.
 *
 * Run: java -cp target/classes camera.CameraStandIn [httpPort [notifyPort [cardFolder]]]
 * Each line typed on standard input is an event code pushed to the app, as a camera button would.
 */
package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class CameraStandIn {
    private static final String[][] MOVIE_SIZES = {{"1080FHD", "1920*1080"}, {"720P", "1280*720"}, {"WVGA", "848*480"}, {"VGA", "640*480"}};
    private static final long[] BYTES_PER_SECOND = {2000000, 1000000, 500000, 375000};
    private static final String[][] MENUS = {
            {"1002", "12M", "10M", "8M", "5M", "3M", "VGA"},
            {"2003", "OFF", "1MIN", "2MIN", "3MIN", "5MIN", "10MIN"},
            {"3028", "FRONT", "BOTH", "REAR"}};
    private static final long CARD_BYTES = 8000000000L;

    private final HttpServer server;
    private final ServerSocket notifyServer;
    private final List<Socket> listeners = new CopyOnWriteArrayList<>();
    private final File card;
    private final Set<String> locked = new HashSet<>();
    private final Map<String, String> settings = new TreeMap<>();
    private final Random random = new Random();
    /** Camera state a test may change: card (0 none, 1 ready), battery (0 to 5), photos left. */
    public volatile String cardStatus = "1";
    public volatile String battery = "1";
    public volatile int freePhotos = 200;
    private int mode = 1;
    private long recordingSince = -1;
    private int fileNumber = 2;

    public CameraStandIn(int httpPort, int notifyPort, File card) throws IOException {
        this.card = card;
        String[] defaults = {"1002", "0", "2002", "0", "2003", "1", "2005", "3", "2007", "1", "3028", "0"};
        for (int i = 0; i < defaults.length; i += 2) {
            settings.put(defaults[i], defaults[i + 1]);
        }
        makeCard();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        notifyServer = new ServerSocket(notifyPort, 5, loopback);
        server = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                exchange.close();
            }
        });
        server.start();
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    listeners.add(notifyServer.accept());
                }
            } catch (IOException closed) {
                // stopped
            }
        }, "camera-notify");
        accept.setDaemon(true);
        accept.start();
    }

    public int httpPort() {
        return server.getAddress().getPort();
    }

    public int notifyPort() {
        return notifyServer.getLocalPort();
    }

    /** The mode the app put the camera in: 0 photo, 1 movie, 2 playback. */
    public synchronized int mode() {
        return mode;
    }

    /** How many apps listen on the notify socket. */
    public int listeners() {
        listeners.removeIf(Socket::isClosed);
        return listeners.size();
    }

    /** A button pressed on the camera: the event code goes to every listening app. */
    public void push(String code) {
        byte[] event = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>3020</Cmd>\n<Status>" + code
                + "</Status>\n</Function>\n").getBytes(StandardCharsets.UTF_8);
        for (Socket socket : listeners) {
            try {
                socket.getOutputStream().write(event);
                socket.getOutputStream().flush();
            } catch (IOException gone) {
                listeners.remove(socket);
            }
        }
    }

    public void stop() throws IOException {
        server.stop(0);
        notifyServer.close();
        for (Socket socket : listeners) {
            socket.close();
        }
    }

    private void makeCard() throws IOException {
        new File(card, "CARDV/MOVIE").mkdirs();
        new File(card, "CARDV/PHOTO").mkdirs();
        // The sample movies are random bytes under an .MP4 name, so a player opened on them finds
        // no video, unlike the files the camera itself records.
        write("MOVIE/2024_0131_100000_001.MP4", bytes(300000), "2024/01/31 10:00:00");
        write("PHOTO/2024_0131_100500_001.JPG", jpeg(640, 480, Color.ORANGE), "2024/01/31 10:05:00");
        write("MOVIE/2024_0131_101000_002.MP4", bytes(200000), "2024/01/31 10:10:00");
        write("PHOTO/2024_0131_101500_002.JPG", jpeg(640, 480, Color.CYAN), "2024/01/31 10:15:00");
        locked.add("2024_0131_100000_001.MP4");
    }

    private File write(String path, byte[] data, String time) throws IOException {
        File file = new File(card, "CARDV/" + path);
        Files.write(file.toPath(), data);
        try {
            file.setLastModified(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(time).getTime());
        } catch (java.text.ParseException e) {
            throw new IOException(e);
        }
        return file;
    }

    /** A new file named, as the camera does, by the date and time and a number. */
    private void newFile(String folder, String extension, byte[] data) throws IOException {
        Date now = new Date();
        String name = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(now) + String.format("_%03d.", ++fileNumber) + extension;
        write(folder + "/" + name, data, new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(now));
    }

    private byte[] bytes(int size) {
        byte[] data = new byte[size];
        random.nextBytes(data);
        return data;
    }

    private static byte[] jpeg(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private List<File> files() {
        List<File> files = new ArrayList<>();
        for (String folder : new String[]{"MOVIE", "PHOTO"}) {
            File[] list = new File(card, "CARDV/" + folder).listFiles();
            if (list != null) {
                files.addAll(Arrays.asList(list));
            }
        }
        return files;
    }

    /** One request at a time, as the camera serves them. */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/CARDV/")) {
            File file = new File(card, path);
            if (!file.isFile()) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else if ("4001".equals(query.get("cmd"))) {
                // A thumbnail here is a 160 by 120 fill of one colour, taken from the low 24 bits
                // of the file name's hash, where the camera gives a small picture of the file's
                // content.
                send(exchange, 200, "image/jpeg", jpeg(160, 120, new Color(file.getName().hashCode() & 0xffffff)));
            } else {
                sendFile(exchange, file);
            }
            return;
        }
        String reply = command(Integer.parseInt(query.get("cmd")), query.get("par"), query.get("str"),
                exchange.getLocalAddress().getHostString() + ":" + httpPort());
        send(exchange, 200, "text/xml", reply.getBytes(StandardCharsets.UTF_8));
    }

    private String command(int cmd, String par, String str, String host) throws IOException {
        boolean ready = "1".equals(cardStatus);
        switch (cmd) {
            case 1001:
                if (!ready) {
                    return reply(cmd, -5, "");
                }
                if (freePhotos <= 0) {
                    return reply(cmd, -11, "");
                }
                // Each photo taken here is a plain green 640 by 480 JPEG, not an image from a lens
                // as the camera would store.
                newFile("PHOTO", "JPG", jpeg(640, 480, Color.GREEN));
                freePhotos--;
                File photo = newest("PHOTO");
                return reply(cmd, 0, "<File>\n<NAME>" + photo.getName() + "</NAME>\n<FPATH>" + fpath(photo) + "</FPATH>\n</File>\n<FREEPICNUM>"
                        + freePhotos + "</FREEPICNUM>\n");
            case 1003:
                return value(cmd, String.valueOf(freePhotos));
            case 2001:
                if ("1".equals(par)) {
                    if (!ready) {
                        return reply(cmd, -5, "");
                    }
                    if (recordingSince < 0) {
                        recordingSince = System.currentTimeMillis();
                    }
                } else if (recordingSince >= 0) {
                    // Stopping turns the recording into an MP4 of random bytes sized 100,000 plus
                    // 1,000 per recorded second, up to 1,100,000 in all; 30 seconds gives 130,000
                    // bytes. The camera would write playable video of that length.
                    newFile("MOVIE", "MP4", bytes(100000 + (int) Math.min(recordedSeconds() * 1000, 1000000)));
                    recordingSince = -1;
                }
                return reply(cmd, 0, "");
            case 1002:
            case 2002:
            case 2003:
            case 2005:
            case 2007:
            case 3028:
                settings.put(String.valueOf(cmd), par);
                return reply(cmd, 0, "");
            case 2009:
                long rate = BYTES_PER_SECOND[Integer.parseInt(settings.get("2002")) % BYTES_PER_SECOND.length];
                // Time left comes from a fixed 8,000,000,000-byte card, not from the card's free
                // space. For example, with setting 2002 at 0 it is 8,000,000,000 / 2,000,000 =
                // 4000 seconds, less the seconds recorded so far, and files already on the card
                // change nothing.
                return value(cmd, String.valueOf(CARD_BYTES / rate - recordedSeconds()));
            case 2016:
                return value(cmd, String.valueOf(recordedSeconds()));
            case 2017:
                if (recordingSince < 0) {
                    return reply(cmd, -1, "");
                }
                newFile("PHOTO", "JPG", jpeg(640, 480, Color.MAGENTA));
                return reply(cmd, 0, "");
            case 2019:
                return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n<MovieLiveViewLink>rtsp://" + host
                        + "/xxx.mov</MovieLiveViewLink>\n<PhotoLiveViewLink>http://" + host + "/xxx.jpg</PhotoLiveViewLink>\n</LIST>";
            case 3001:
                mode = Integer.parseInt(par);
                return reply(cmd, 0, "");
            case 3014:
                StringBuilder pairs = new StringBuilder();
                settings.put("2016", recordingSince >= 0 ? "1" : "0");
                for (Map.Entry<String, String> setting : settings.entrySet()) {
                    pairs.append("<Cmd>").append(setting.getKey()).append("</Cmd>\n<Status>").append(setting.getValue()).append("</Status>\n");
                }
                return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n" + pairs + "</Function>";
            case 3015:
                StringBuilder list = new StringBuilder();
                SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                for (File file : files()) {
                    list.append("<File>\n<NAME>").append(file.getName()).append("</NAME>\n<FPATH>").append(fpath(file))
                            .append("</FPATH>\n<SIZE>").append(file.length()).append("</SIZE>\n<TIMECODE>")
                            .append(file.lastModified() / 1000).append("</TIMECODE>\n<TIME>")
                            .append(time.format(new Date(file.lastModified()))).append("</TIME>\n<ATTR>")
                            .append(locked.contains(file.getName()) ? 33 : 32).append("</ATTR>\n</File>\n");
                }
                return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n<ALLFile>\n" + list + "</ALLFile>\n</LIST>";
            case 3016:
            case 9994:
                return reply(cmd, 0, "");
            case 3019:
                return value(cmd, battery);
            case 3024:
                return value(cmd, cardStatus);
            case 3030:
                StringBuilder sizes = new StringBuilder();
                for (int i = 0; i < MOVIE_SIZES.length; i++) {
                    sizes.append("<Item>\n<Name>").append(MOVIE_SIZES[i][0]).append("</Name>\n<Index>").append(i)
                            .append("</Index>\n<Size>").append(MOVIE_SIZES[i][1]).append("</Size>\n<FrameRate>30</FrameRate>\n</Item>\n");
                }
                return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n" + sizes + "</LIST>";
            case 3031:
                StringBuilder menus = new StringBuilder();
                for (String[] menu : MENUS) {
                    menus.append("<Item>\n<Cmd>").append(menu[0]).append("</Cmd>\n<MenuList>\n");
                    for (int i = 1; i < menu.length; i++) {
                        menus.append("<Option>\n<Index>").append(i - 1).append("</Index>\n<Id>").append(menu[i]).append("</Id>\n</Option>\n");
                    }
                    menus.append("</MenuList>\n</Item>\n");
                }
                return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n" + menus + "</LIST>";
            case 4003:
                File file = str == null ? null : new File(card, str.replace("A:", "").replace('\\', '/'));
                if (file == null || !file.isFile() || locked.contains(file.getName())) {
                    return reply(cmd, -1, "");
                }
                return reply(cmd, file.delete() ? 0 : -1, "");
            case 4004:
                for (File each : files()) {
                    if (!locked.contains(each.getName())) {
                        each.delete();
                    }
                }
                return reply(cmd, 0, "");
            case 9999:
                return reply(cmd, 0, "<String>" + Long.toHexString(random.nextLong()) + "</String>\n");
            default:
                return reply(cmd, -256, "");
        }
    }

    private long recordedSeconds() {
        return recordingSince < 0 ? 0 : (System.currentTimeMillis() - recordingSince) / 1000;
    }

    private File newest(String folder) {
        File newest = null;
        for (File file : new File(card, "CARDV/" + folder).listFiles()) {
            if (newest == null || file.getName().compareTo(newest.getName()) > 0) {
                newest = file;
            }
        }
        return newest;
    }

    private String fpath(File file) {
        return "A:\\CARDV\\" + file.getParentFile().getName() + "\\" + file.getName();
    }

    private static String reply(int cmd, int status, String extra) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n"
                + extra + "</Function>";
    }

    private static String value(int cmd, String value) {
        return reply(cmd, 0, "<Value>" + value + "</Value>\n");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The file, or the part a Range header asks for. */
    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        long start = 0;
        long end = file.length() - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", 2);
            start = Long.parseLong(bounds[0]);
            if (!bounds[1].isEmpty()) {
                end = Math.min(end, Long.parseLong(bounds[1]));
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length());
        }
        byte[] body = new byte[(int) (end - start + 1)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(start);
            in.readFully(body);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(range != null ? 206 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int notifyPort = args.length > 1 ? Integer.parseInt(args[1]) : 3333;
        File card = args.length > 2 ? new File(args[2]) : Files.createTempDirectory("card").toFile();
        CameraStandIn camera = new CameraStandIn(httpPort, notifyPort, card);
        System.out.println("camera on 127.0.0.1:" + camera.httpPort() + ", notify port " + camera.notifyPort() + ", card " + card);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                camera.push(line.trim());
            }
        }
        camera.stop();
    }
}
