// Stand-in for the wallet backend that OpenTelegramApi talks to: a plain JDK HTTP server on
// loopback that serves every endpoint of the API, the NFT validate form post, the deposit payment
// page, an explorer page per operation and the app update file. State lives in Wallets.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import server.Tokens.Token;
import server.Wallets.Fail;
import server.Wallets.Op;

import static server.Tokens.amt;
import static server.Wallets.obj;

public final class WalletServer {
    /** Validated operations must be confirmed within this many seconds (config WITHDRAW_CONFIRM_TIMEOUT). */
    private static final long CONFIRM_TIMEOUT = 120;
    private static final Pattern ID = Pattern.compile("/([^/]+)$");

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Wallets wallets;
    private final String appVersion;
    private final byte[] apk;
    private final Gson gson = new Gson();
    private final Set<Long> notReady = ConcurrentHashMap.newKeySet();
    private volatile boolean reachable = true;

    private WalletServer(HttpServer http, String appVersion) throws IOException {
        this.http = http;
        this.appVersion = appVersion;
        this.wallets = new Wallets(getBaseUrl(), CONFIRM_TIMEOUT);
        // The update file served at /app/wallet-VERSION.apk is a zip holding only version.txt with
        // the version string, so it is not an installable Android package; a real one needs at
        // least an AndroidManifest.xml, compiled code and a signature.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(appVersion.getBytes(StandardCharsets.UTF_8));
        }
        this.apk = bytes.toByteArray();
    }

    /** Usage: WalletServer PORT. Serves on 127.0.0.1 until killed. */
    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java server.WalletServer PORT");
            System.exit(2);
        }
        System.out.println(start(Integer.parseInt(args[0])).getBaseUrl());
    }

    /** Port 0 takes a free port. The app version comes from -Dwallet.server.appVersion, default "2". */
    public static WalletServer start(int port) throws IOException {
        return start(port, System.getProperty("wallet.server.appVersion", "2"));
    }

    public static WalletServer start(int port, String appVersion) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        WalletServer s = new WalletServer(http, appVersion);
        http.createContext("/", s::handle);
        http.setExecutor(s.executor);
        http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // region read-only accessors for tests

    public boolean hasWallet(long uid) {
        return wallets.isClient(uid);
    }

    /** Phone of the last sign-in, or null. */
    public String phone(long uid) {
        synchronized (wallets) {
            Wallets.Wallet w = wallets.existing(uid);
            return w == null ? null : w.phone;
        }
    }

    public int signIns(long uid) {
        synchronized (wallets) {
            Wallets.Wallet w = wallets.existing(uid);
            return w == null ? 0 : w.signIns;
        }
    }

    public String partnerKey(long uid) {
        synchronized (wallets) {
            Wallets.Wallet w = wallets.existing(uid);
            return w == null ? null : w.partnerKey;
        }
    }

    /** The wallet's address on the token's blockchain, or null. */
    public String address(long uid, String token) {
        synchronized (wallets) {
            Wallets.Wallet w = wallets.existing(uid);
            Token t = Tokens.find(token);
            return w == null || t == null ? null : w.address(t.chain());
        }
    }

    /** Balance per token slug. */
    public Map<String, BigDecimal> balances(long uid) {
        return wallets.balances(uid);
    }

    /** History, oldest first. */
    public List<Wallets.Entry> history(long uid) {
        return wallets.entries(uid);
    }

    /** Operations not yet seen (the sum /api/v1/notifications answers); /api/v2/history/all clears it. */
    public long notificationCount(long uid) {
        return wallets.unseen(uid);
    }

    public List<Wallets.Nft> nfts(long uid) {
        return wallets.copy(uid, w -> w.nfts);
    }

    public List<Long> avatarImageIds(long uid) {
        return wallets.copy(uid, w -> w.avatarImageIds);
    }

    public List<Wallets.Issue> issues(long uid) {
        return wallets.copy(uid, w -> w.issues);
    }

    public String appVersion() {
        return appVersion;
    }

    // endregion
    // region settings for runs: a wallet not yet activated, a backend that does not answer

    /** While false, /api/v1/isReady answers false for this uid. */
    public void setReady(long uid, boolean ready) {
        if (ready) notReady.remove(uid);
        else notReady.add(uid);
    }

    /** While false, no request gets an answer: each connection is dropped, as when the backend is down. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    // endregion
    // region HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!reachable) return;
            route(new Req(ex));
        } catch (Fail f) {
            send(ex, f.code, "application/json", error(f.getMessage()));
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | ClassCastException
                 | NumberFormatException | NullPointerException e) {
            send(ex, 400, "application/json", error("Malformed request: " + e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private byte[] error(String message) {
        return gson.toJson(obj("success", false, "error_message", message, "messageEn", message, "messageRu", message))
                .getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") || type.endsWith("json")
                ? "; charset=utf-8" : ""));
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private final class Req {
        final HttpExchange ex;
        final String method, path;
        final Map<String, String> query = new HashMap<>();
        byte[] body;

        Req(HttpExchange ex) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getPath();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) query.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
                }
            }
        }

        byte[] bytes() throws IOException {
            if (body == null) body = ex.getRequestBody().readAllBytes();
            return body;
        }

        JsonObject json() throws IOException {
            JsonElement e = JsonParser.parseString(new String(bytes(), StandardCharsets.UTF_8));
            if (!e.isJsonObject()) throw new Fail(400, "A JSON object is expected");
            return e.getAsJsonObject();
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        long uid() {
            long uid = Long.parseLong(required(header("uid"), "uid header"));
            if (uid <= 0) throw new Fail(400, "uid must be positive");
            return uid;
        }

        String param(String name) {
            return required(query.get(name), name);
        }

        Token token(String key) {
            Token t = Tokens.find(required(key, "token"));
            if (t == null) throw new Fail(400, "Unknown token " + key);
            return t;
        }

        String fiat() {
            String f = param("currency");
            if (!Tokens.FIATS.contains(f)) throw new Fail(400, "Unknown currency " + f);
            return f;
        }

        void json(int code, Object body) throws IOException {
            send(ex, code, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        void page(String title, String html) throws IOException {
            send(ex, 200, "text/html", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                    + "</title></head><body><h1>" + esc(title) + "</h1>" + html + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String required(String v, String what) {
        if (v == null || v.isBlank()) throw new Fail(400, what + " is required");
        return v;
    }

    private static String str(JsonObject o, String key) {
        return required(opt(o, key), key);
    }

    private static String opt(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static BigDecimal number(String s, String what) {
        BigDecimal v = decimalOrNull(required(s, what));
        if (v == null) throw new Fail(400, what + " must be a number");
        return v;
    }

    static BigDecimal decimalOrNull(String s) {
        try {
            return s == null ? null : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // endregion
    // region routes

    private void route(Req r) throws IOException {
        String p = r.path;
        Matcher id = ID.matcher(p);
        String last = id.find() ? id.group(1) : "";
        boolean get = r.method.equals("GET"), post = r.method.equals("POST");
        Wallets w = wallets;
        if (get && p.equals("/api/v1/config")) {
            r.json(200, config());
        } else if (post && p.equals("/api/v1/signin")) {
            r.json(200, w.signIn(r.uid(), required(r.header("phone"), "phone header"), r.header("partner_id")));
        } else if (post && p.equals("/api/v1/isClient")) {
            r.uid();
            long other = r.json().get("uid").getAsLong();
            r.json(w.isClient(other) ? 200 : 404, obj());
        } else if (post && p.equals("/api/v1/isClients")) {
            w.wallet(r.uid());
            List<Long> uids = new ArrayList<>();
            for (JsonElement e : r.json().getAsJsonArray("uids")) uids.add(e.getAsLong());
            r.json(200, w.clients(uids));
        } else if (get && p.equals("/api/v1/isReady")) {
            long uid = r.uid();
            w.wallet(uid); // created on first use, like on every other call
            r.json(200, obj("result", w.isClient(uid) && !notReady.contains(uid)));
        } else if (post && p.equals("/api/v1/partners")) {
            r.json(200, w.partnerKey(r.uid()));
        } else if (get && p.equals("/api/v1/secrets")) {
            r.json(200, w.secrets(r.uid()));
        } else if (get && p.equals("/api/v2/tokens")) {
            r.json(200, w.tokens(r.uid()));
        } else if (get && p.equals("/api/v2/swaps/list")) {
            r.json(200, w.swapTokens(r.uid()));
        } else if (get && p.startsWith("/api/v2/swaps/available/")) {
            long uid = r.uid();
            Token t = Tokens.find(last);
            if (t == null) throw new Fail(404, "Unknown token " + last);
            r.json(200, w.swapTargets(uid, t));
        } else if (get && p.equals("/api/v1/user/balance")) {
            r.json(200, w.fiatBalance(r.uid(), r.fiat()));
        } else if (get && p.equals("/api/v1/notifications")) {
            r.json(200, w.notifications(r.uid()));
        } else if (get && p.startsWith("/api/v1/wallet/last-digits/")) {
            r.json(200, w.lastDigits(r.uid(), r.token(last)));
        } else if (post && p.startsWith("/api/v1/sendToken/")) {
            sendToken(r, last);
        } else if (post && p.equals("/api/v2/swaps/validate")) {
            long uid = r.uid();
            JsonObject b = r.json();
            r.json(200, w.validateSwap(uid, r.token(str(b, "source")), r.token(str(b, "dest")), number(str(b, "amount"), "amount")));
        } else if (post && p.equals("/api/v2/swaps/confirm")) {
            long uid = r.uid();
            r.json(200, w.confirmSwap(uid, str(r.json(), "operationId")));
        } else if (p.startsWith("/api/v2/history")) {
            history(r, get, post);
        } else if (p.startsWith("/api/v1/withdraw/")) {
            withdraw(r, get, post);
        } else if (p.startsWith("/api/v2/deposit/")) {
            deposit(r, get, post);
        } else if (p.startsWith("/api/v1/nft")) {
            nft(r, get, post, last);
        } else if (post && p.equals("/issues")) {
            long uid = r.uid();
            JsonObject b = r.json();
            w.reportIssue(uid, r.header("partner_id"), str(b, "userMessage"), opt(b, "sysInfo"), opt(b, "username"),
                    opt(b, "version"));
            r.json(200, obj());
        } else {
            pages(r, get, post, last);
        }
    }

    private Map<String, Object> config() {
        String base = getBaseUrl();
        return obj("BASE_URL", base, "PAYMENT_URL", base + "/pay/", "VERSION", appVersion,
                "APK_URL", base + "/app/wallet-" + appVersion + ".apk",
                "TRANSFER_AMOUNT", amt(Tokens.TON.gasFee()),
                "MIN_NANOTONS_TRANSFER", amt(Tokens.MIN_TRANSFER.movePointRight(9)),
                "DEPOSIT_COMMISSION", "0", "WITHDRAW_CONFIRM_TIMEOUT", String.valueOf(CONFIRM_TIMEOUT),
                "SUPPORT_URL", base + "/support");
    }

    private void sendToken(Req r, String action) throws IOException {
        long uid = r.uid();
        JsonObject b = r.json();
        switch (action) {
            case "needGas" -> r.json(200, wallets.transferGas(uid, r.token(str(b, "token"))));
            case "validate" -> {
                String userUid = opt(b, "userUid");
                r.json(200, wallets.validateTransfer(uid, r.token(str(b, "token")), number(str(b, "amount"), "amount"),
                        opt(b, "address"), userUid == null ? null : Long.parseLong(userUid),
                        "true".equals(opt(b, "auto_gas")), blankToNull(opt(b, "comment"))));
            }
            case "confirm" -> r.json(200, wallets.confirmTransfer(uid, str(b, "order_id")));
            default -> throw new Fail(404, "Unknown route");
        }
    }

    private static String blankToNull(String s) {
        return s == null || s.isBlank() ? null : s;
    }

    private void history(Req r, boolean get, boolean post) throws IOException {
        long uid = r.uid();
        switch ((get ? "GET " : post ? "POST " : "") + r.path) {
            case "GET /api/v2/history" -> r.json(200, wallets.history(uid, r.token(r.param("token")), r.fiat()));
            case "GET /api/v2/history/all" -> r.json(200, wallets.history(uid, null, r.fiat()));
            case "POST /api/v2/history/detail" -> {
                r.token(r.param("token"));
                r.json(200, wallets.detail(uid, str(r.json(), "transactionId"), r.fiat()));
            }
            case "POST /api/v2/history/shorts" -> {
                List<String> ids = new ArrayList<>();
                for (JsonElement e : r.json().getAsJsonArray("transactionsIds")) ids.add(e.getAsString());
                r.json(200, wallets.shorts(uid, ids));
            }
            default -> throw new Fail(404, "Unknown route");
        }
    }

    private void withdraw(Req r, boolean get, boolean post) throws IOException {
        long uid = r.uid();
        switch ((get ? "GET " : post ? "POST " : "") + r.path) {
            case "GET /api/v1/withdraw/directions" ->
                    r.json(200, wallets.directions(r.token(r.param("token")), r.fiat(), false));
            case "GET /api/v1/withdraw/rate" -> r.json(200, wallets.withdrawRate(r.token(r.param("token")), r.fiat(),
                    Tokens.direction(r.param("direction_id"))));
            case "GET /api/v1/withdraw/need-gas" ->
                    r.json(200, obj("needGas", wallets.needGas(uid, r.token(r.param("token")))));
            case "POST /api/v1/withdraw/validate" -> {
                JsonObject b = r.json();
                JsonElement auto = b.get("autoGas");
                r.json(200, wallets.validateWithdraw(uid, Tokens.direction(str(b, "direction")), str(b, "destination"),
                        r.token(str(b, "token")), number(str(b, "amountIn"), "amountIn"),
                        auto != null && auto.getAsBoolean()));
            }
            case "POST /api/v1/withdraw/confirm" -> {
                wallets.confirmWithdraw(uid, str(r.json(), "withdrawId"));
                r.json(202, obj());
            }
            default -> throw new Fail(404, "Unknown route");
        }
    }

    private void deposit(Req r, boolean get, boolean post) throws IOException {
        long uid = r.uid();
        switch ((get ? "GET " : post ? "POST " : "") + r.path) {
            case "GET /api/v2/deposit/directions" ->
                    r.json(200, wallets.directions(r.token(r.param("token")), r.fiat(), true));
            case "GET /api/v2/deposit/rate" -> r.json(200, wallets.depositRate(r.token(r.param("token")), r.fiat(),
                    Tokens.direction(r.param("direction_id"))));
            case "POST /api/v2/deposit/validate" -> {
                JsonObject b = r.json();
                r.json(200, wallets.validateDeposit(uid, Tokens.direction(str(b, "direction")), r.token(str(b, "token")),
                        opt(b, "fromAcc"), opt(b, "fromFio"), opt(b, "amountIn"), opt(b, "amountOut")));
            }
            case "POST /api/v2/deposit/confirm" -> r.json(200, wallets.confirmDeposit(uid, str(r.json(), "withdrawId")));
            case "POST /api/v2/deposit/confirm-pay" ->
                    r.json(wallets.confirmDepositPaid(uid, str(r.json(), "withdrawId")) ? 200 : 202, obj());
            case "POST /api/v2/deposit/requisite" -> {
                JsonObject b = r.json();
                r.json(200, wallets.requisite(uid, str(b, "currency"), r.token(str(b, "token")), opt(b, "fromAcc"),
                        opt(b, "fromFio"), opt(b, "amountIn"), opt(b, "amountOut")));
            }
            case "GET /api/v2/deposit/requisite/rate" ->
                    r.json(200, wallets.requisiteRate(r.token(r.param("token")), r.fiat()));
            default -> throw new Fail(404, "Unknown route");
        }
    }

    private void nft(Req r, boolean get, boolean post, String last) throws IOException {
        long uid = r.uid();
        switch ((get ? "GET " : post ? "POST " : "") + r.path) {
            case "GET /api/v1/nft" -> r.json(200, wallets.nftList(uid));
            case "GET /api/v1/nft/currencies" -> r.json(200, wallets.nftCurrencies());
            case "POST /api/v1/nft/validate" -> {
                Map<String, Part> parts = multipart(required(r.header("Content-Type"), "Content-Type"), r.bytes());
                Part file = parts.get("file");
                r.json(200, wallets.validateNft(uid, text(parts, "name"), text(parts, "description"),
                        text(parts, "price"), text(parts, "currency"), file == null ? null : file.type,
                        file == null ? null : file.data));
            }
            case "POST /api/v1/nft/confirm" -> r.json(200, wallets.confirmNft(uid, str(r.json(), "operationId")));
            case "GET /api/v1/nft/isNftAvatar" ->
                    r.json(200, obj("isNftAvatar", wallets.isAvatar(Long.parseLong(r.param("imageId")))));
            case "POST /api/v1/nft/isNftAvatars" -> {
                Map<Long, Boolean> items = new java.util.LinkedHashMap<>();
                JsonArray ids = r.json().getAsJsonArray("imageIds");
                for (JsonElement e : ids) items.put(e.getAsLong(), wallets.isAvatar(e.getAsLong()));
                r.json(200, obj("items", items));
            }
            case "POST /api/v1/nft/setNftAvatar" -> {
                wallets.setAvatar(uid, r.json().get("imageId").getAsLong());
                r.json(200, obj());
            }
            default -> {
                if (!get || !r.path.equals("/api/v1/nft/" + last)) throw new Fail(404, "Unknown route");
                r.json(200, wallets.nftDetail(last));
            }
        }
    }

    /** Pages a browser opens: deposit payment, explorer, trade, support; and token icons, NFT images, the update. */
    private void pages(Req r, boolean get, boolean post, String last) throws IOException {
        String p = r.path;
        if ((get || post) && p.equals("/pay/" + last)) {
            Op op = post ? wallets.pay(last) : wallets.deposit(last);
            if (op == null) throw new Fail(404, "No such payment");
            String html;
            synchronized (wallets) {
                String to = op.requisite ? Tokens.REQUISITE_CARD : "wallet " + op.destination;
                html = "<p>Pay " + Tokens.fiat(op.fiatAmount) + " " + op.fiat + " from card " + esc(op.source) + " to "
                        + esc(to) + " for " + amt(op.amount) + " " + op.token.ticker() + ".</p><p>Paid: " + op.paid
                        + ". Status: " + op.status + ".</p>"
                        + (op.paid ? "" : "<form method=\"post\"><button type=\"submit\">Pay</button></form>");
            }
            r.page("Payment " + op.id, html);
        } else if (get && p.equals("/tx/" + last)) {
            Op op = wallets.operation(last);
            if (op == null) throw new Fail(404, "No such transaction");
            String html;
            synchronized (wallets) {
                html = "<p>" + op.type + " of " + amt(op.amount) + " " + op.token.ticker() + " on "
                        + esc(op.token.chain().name()) + "</p><p>From " + esc(op.source) + " to "
                        + esc(op.destination) + "</p><p>Status: " + op.status + "</p>";
            }
            r.page("Transaction " + op.id, html);
        } else if (get && p.equals("/trade/" + last) && Tokens.find(last) != null) {
            Token t = Tokens.find(last);
            StringBuilder rates = new StringBuilder();
            for (String f : Tokens.FIATS) rates.append("<p>1 ").append(t.ticker()).append(" = ").append(t.rate(f)).append(' ').append(f).append("</p>");
            r.page("Trade " + t.name(), rates.toString());
        } else if (get && p.equals("/support")) {
            r.page("Support", "<p>Report a problem from the wallet's menu; the report reaches this server.</p>");
        } else if (get && p.startsWith("/icons/") && last.endsWith(".svg") && Tokens.find(last.replace(".svg", "")) != null) {
            send(r.ex, 200, "image/svg+xml", Tokens.iconSvg(Tokens.find(last.replace(".svg", ""))).getBytes(StandardCharsets.UTF_8));
        } else if (get && p.equals("/nft/image/" + last) && wallets.nftImage(last) != null) {
            Wallets.Nft n = wallets.nft(last);
            send(r.ex, 200, n.contentType() == null ? "application/octet-stream" : n.contentType(), wallets.nftImage(last));
        } else if (get && p.equals("/app/wallet-" + appVersion + ".apk")) {
            send(r.ex, 200, "application/vnd.android.package-archive", apk);
        } else {
            throw new Fail(404, "Unknown route " + r.method + " " + p);
        }
    }

    // endregion
    // region multipart/form-data

    private record Part(String type, byte[] data) {
    }

    private static String text(Map<String, Part> parts, String name) {
        Part part = parts.get(name);
        return part == null ? null : new String(part.data, StandardCharsets.UTF_8);
    }

    private static Map<String, Part> multipart(String contentType, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!contentType.startsWith("multipart/form-data") || !b.find()) throw new Fail(400, "multipart/form-data expected");
        byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0 && pos + delim.length + 1 < body.length && body[pos + delim.length] != '-') {
            int headers = pos + delim.length + 2;
            int start = indexOf(body, blank, headers);
            int next = start < 0 ? -1 : indexOf(body, delim, start + 4);
            if (next < 0) throw new Fail(400, "Broken multipart body");
            String head = new String(body, headers, start - headers, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"").matcher(head);
            Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
            if (name.find()) {
                parts.put(name.group(1), new Part(type.find() ? type.group(1).trim() : null,
                        Arrays.copyOfRange(body, start + 4, Math.max(start + 4, next - 2))));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // endregion
}
