// Stand-in for the wallet backend: the per-user bookkeeping (wallets, balances, operations,
// history, notifications, NFTs, partner keys, issue reports), all in memory and keyed by uid.
package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import server.Tokens.Chain;
import server.Tokens.Direction;
import server.Tokens.Token;

import static server.Tokens.amt;
import static server.Tokens.fiat;

public final class Wallets {
    /** A request the server answers with this HTTP code instead of 2xx. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** What a test sees of one history entry. */
    public record Entry(String id, String type, boolean incoming, String token, BigDecimal amount, String destToken,
                        BigDecimal destAmount, String status, String counterparty, String comment) {
    }

    public record Nft(String id, long owner, String name, String description, String price, String currency,
                      String gasFee, String ipfsHash, String contentType) {
    }

    public record Issue(long uid, String partnerId, String userMessage, String sysInfo, String username,
                        String version) {
    }

    static final class Wallet {
        final long uid;
        String phone, partnerId, partnerKey, status, statusColor;
        int signIns;
        final Map<String, String> secrets = new LinkedHashMap<>();   // chain name -> secret words
        final Map<String, String> addresses = new HashMap<>();       // chain id -> address
        final Map<String, BigDecimal> balances = new LinkedHashMap<>(); // token slug -> balance
        final List<Op> history = new ArrayList<>();
        final Map<String, Long> unseen = new LinkedHashMap<>();      // operation kind -> count
        final List<Nft> nfts = new ArrayList<>();
        final Set<Long> avatarImageIds = new LinkedHashSet<>();
        final List<Issue> issues = new ArrayList<>();

        Wallet(long uid) {
            this.uid = uid;
        }

        String address(Chain c) {
            return addresses.get(c.id());
        }
    }

    /** One operation. VALIDATED ones wait in `pending`; the others are in the wallet's history. */
    static final class Op {
        final String id, type; // transfer, deposit, withdraw, swap, nft
        final long uid;
        final boolean incoming;
        final Token token;
        final BigDecimal amount;
        String status = "VALIDATED"; // then IN_PROCESS, SUCCESS or FAIL
        long created = System.currentTimeMillis();
        String source, destination, comment, fiat;
        Token destToken, gasToken;
        BigDecimal destAmount, commission, gas, autoGasCost, fiatAmount;
        String commissionCurrency;
        BigDecimal debit = BigDecimal.ZERO, nativeDebit = BigDecimal.ZERO; // taken on settle
        Long peer;
        Direction direction;
        boolean paid, userConfirmed, requisite;
        Nft nft;
        byte[] image;

        Op(String id, String type, long uid, boolean incoming, Token token, BigDecimal amount) {
            this.id = id;
            this.type = type;
            this.uid = uid;
            this.incoming = incoming;
            this.token = token;
            this.amount = amount;
        }
    }

    private static final String[] WORDS = ("anchor basket cactus dolphin engine falcon garden harbor island jacket "
            + "kettle ladder magnet napkin orbit pepper quartz rocket saddle tunnel umbrella velvet walnut yellow "
            + "zebra acorn bridge candle desert ember forest glacier hammer igloo jungle kernel lantern meadow "
            + "needle oyster pillow quiver ribbon silver timber uniform violin window xenon yogurt zipper amber "
            + "bronze copper dragon eagle feather goblet hollow ivory jasper").split(" ");
    private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    final String baseUrl;
    private final long timeoutMs;
    private final Map<Long, Wallet> wallets = new HashMap<>();
    private final Map<String, Long> addressOwners = new HashMap<>(); // chain id + ":" + address -> uid
    private final Map<String, Op> pending = new HashMap<>();
    private final Map<Long, Long> avatars = new HashMap<>();           // image id -> uid
    private final Map<String, byte[]> nftImages = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Wallets(String baseUrl, long timeoutSeconds) {
        this.baseUrl = baseUrl;
        this.timeoutMs = timeoutSeconds * 1000;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // region wallets

    /** The uid's wallet, created on first use. */
    synchronized Wallet wallet(long uid) {
        Wallet w = wallets.get(uid);
        if (w != null) return w;
        w = new Wallet(uid);
        for (Chain c : Tokens.CHAINS) {
            StringBuilder words = new StringBuilder();
            for (int i = 0; i < 12; i++) words.append(i == 0 ? "" : " ").append(WORDS[random.nextInt(WORDS.length)]);
            w.secrets.put(c.name(), words.toString());
            String a = Tokens.address(c, words.toString());
            w.addresses.put(c.id(), a);
            addressOwners.put(addressKey(c, a), uid);
        }
        for (Token t : Tokens.TOKENS) w.balances.put(t.slug(), BigDecimal.ZERO);
        wallets.put(uid, w);
        return w;
    }

    private static String addressKey(Chain c, String a) {
        return c.id() + ":" + (c.evm() ? a.toLowerCase() : a);
    }

    synchronized Map<String, Object> signIn(long uid, String phone, String partnerId) {
        Wallet w = wallet(uid);
        w.phone = phone;
        w.partnerId = partnerId;
        w.signIns++;
        BigDecimal usd = total(w, "USD");
        boolean gold = usd.compareTo(new BigDecimal("1000")) >= 0, silver = usd.compareTo(new BigDecimal("100")) >= 0;
        w.status = gold ? "Gold" : silver ? "Silver" : "Standard";
        w.statusColor = gold ? "#D4A017" : silver ? "#7D8B99" : "#8E8E93";
        return obj("status", w.status, "statusColor", w.statusColor);
    }

    synchronized Map<Long, Boolean> clients(List<Long> uids) {
        Map<Long, Boolean> m = new LinkedHashMap<>();
        for (Long u : uids) m.put(u, wallets.containsKey(u));
        return m;
    }

    synchronized boolean isClient(long uid) {
        return wallets.containsKey(uid);
    }

    synchronized Map<String, Object> partnerKey(long uid) {
        Wallet w = wallet(uid);
        if (w.partnerKey == null) w.partnerKey = hex(16).toUpperCase();
        return obj("partnerKey", w.partnerKey);
    }

    synchronized Map<String, Object> secrets(long uid) {
        return obj("secrets", new LinkedHashMap<>(wallet(uid).secrets));
    }

    /** The last 4 characters of a contact's address for a token; the contact must have a wallet. */
    synchronized Map<String, Object> lastDigits(long uid, Token t) {
        Wallet w = wallets.get(uid);
        if (w == null) throw new Fail(404, "This user has no wallet");
        String a = w.address(t.chain());
        return obj("walletLastPart", a.substring(a.length() - 4));
    }

    synchronized void reportIssue(long uid, String partnerId, String message, String sysInfo, String username,
                                  String version) {
        wallet(uid).issues.add(new Issue(uid, partnerId, message, sysInfo, username, version));
    }

    // endregion
    // region tokens and balances

    private BigDecimal bal(Wallet w, Token t) {
        return w.balances.get(t.slug());
    }

    private void add(Wallet w, Token t, BigDecimal delta) {
        w.balances.put(t.slug(), bal(w, t).add(delta));
    }

    private BigDecimal total(Wallet w, String fiat) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Token t : Tokens.TOKENS) sum = sum.add(t.fiatValue(bal(w, t), fiat));
        return sum;
    }

    synchronized Map<String, Object> fiatBalance(long uid, String fiat) {
        return obj("balance", fiat(total(wallet(uid), fiat)), "currency", fiat);
    }

    synchronized Map<String, Object> tokens(long uid) {
        Wallet w = wallet(uid);
        List<Object> groups = new ArrayList<>();
        for (Chain c : Tokens.CHAINS) {
            List<Object> list = new ArrayList<>();
            for (Token t : Tokens.TOKENS) {
                if (t.chain() != c) continue;
                List<Object> fiats = new ArrayList<>();
                for (String f : Tokens.FIATS) fiats.add(obj("currency", f, "amount", fiat(t.fiatValue(bal(w, t), f))));
                list.add(obj("id", t.code(), "currency", t.ticker(), "address", w.address(c), "name", t.name(),
                        "icon", baseUrl + "/icons/" + t.slug() + ".svg", "amount", amt(bal(w, t)),
                        "canSwap", t.canSwap(), "canSend", t.canSend(), "canTrade", t.canTrade(),
                        "canDeposit", t.canDeposit(), "canWithdraw", t.canWithdraw(), "canBePrimary", t.isNative(),
                        "rateRub", fiat(t.rate("RUB")), "rateUsd", fiat(t.rate("USD")), "rateEur", fiat(t.rate("EUR")),
                        "blockchain", c.name(), "slug", t.slug(), "fiatBalanceDtos", fiats,
                        "tradeUrl", t.canTrade() ? baseUrl + "/trade/" + t.slug() : null,
                        "isEnabled", true, "isAttached", false));
            }
            groups.add(obj("name", c.name(), "tokens", list));
        }
        return obj("tokens", groups, "total_amount_rub", fiat(total(w, "RUB")), "total_amount_usd", fiat(total(w, "USD")));
    }

    private Map<String, Object> swapToken(Wallet w, Token t, Token from) {
        return obj("code", t.code(), "blockchain", t.chain().name(), "name", t.name(), "currency", t.ticker(),
                "amount", amt(bal(w, t)), "iconUri", baseUrl + "/icons/" + t.slug() + ".svg",
                "inMin", amt((from == null ? t : from).min()), "inMax", amt((from == null ? t : from).max()),
                "rate", from == null ? null : amt(from.rateTo(t)));
    }

    synchronized List<Object> swapTokens(long uid) {
        Wallet w = wallet(uid);
        List<Object> list = new ArrayList<>();
        for (Token t : Tokens.TOKENS) if (t.canSwap()) list.add(swapToken(w, t, null));
        return list;
    }

    /** Tokens `from` swaps into; limits are `from`'s, rate is how many of each one `from` buys. */
    synchronized List<Object> swapTargets(long uid, Token from) {
        Wallet w = wallet(uid);
        List<Object> list = new ArrayList<>();
        if (!from.canSwap()) return list;
        for (Token t : Tokens.TOKENS) if (t.canSwap() && t != from) list.add(swapToken(w, t, from));
        return list;
    }

    // endregion
    // region operations: shared steps

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private Op newOp(Wallet w, String type, Token t, BigDecimal amount) {
        return new Op(hex(16), type, w.uid, false, t, amount);
    }

    /** Puts op into the wallet's history and counts it as unseen. */
    private void record(Wallet w, Op op) {
        w.history.add(op);
        w.unseen.merge(op.incoming ? "receive" : op.type, 1L, Long::sum);
    }

    private Op takePending(Wallet w, String id, String type) {
        Op op = pending.get(id);
        if (op == null || op.uid != w.uid || !op.type.equals(type)) throw new Fail(404, "No such operation");
        pending.remove(id);
        if (System.currentTimeMillis() - op.created > timeoutMs) throw new Fail(409, "Confirmation timed out");
        op.created = System.currentTimeMillis();
        return op;
    }

    private boolean covers(Wallet w, Op op) {
        Token n = op.token.nativeToken();
        BigDecimal needNative = op.token == n ? op.debit.add(op.nativeDebit) : op.nativeDebit;
        return bal(w, op.token).compareTo(op.debit) >= 0 && bal(w, n).compareTo(needNative) >= 0;
    }

    private void settle(Wallet w, Op op) {
        add(w, op.token, op.debit.negate());
        add(w, op.token.nativeToken(), op.nativeDebit.negate());
    }

    /**
     * Sending `op.amount` on a chain costs its gas fee in the native token. For a non-native token the fee comes
     * from the native balance, or, when that is short and auto-gas is on, the fee is bought with the token itself.
     * Returns why the wallet cannot pay, or null.
     */
    private String planGas(Wallet w, Op op, boolean autoGas) {
        Token t = op.token, n = t.nativeToken();
        BigDecimal fee = t.chain().gasFee();
        op.gas = fee;
        op.gasToken = n;
        if (t.isNative()) {
            op.debit = op.amount.add(fee);
        } else if (bal(w, n).compareTo(fee) >= 0) {
            op.debit = op.amount;
            op.nativeDebit = fee;
        } else if (autoGas) {
            op.autoGasCost = t.autoGasCost();
            op.debit = op.amount.add(op.autoGasCost);
        } else {
            return "Not enough " + n.ticker() + " to pay the network fee";
        }
        return covers(w, op) ? null : "Insufficient balance";
    }

    synchronized boolean needGas(long uid, Token t) {
        return !t.isNative() && bal(wallet(uid), t.nativeToken()).compareTo(t.chain().gasFee()) < 0;
    }

    synchronized Map<String, Object> transferGas(long uid, Token t) {
        boolean need = needGas(uid, t);
        return obj("need_gas", need, "can_auto_gas", need && bal(wallet(uid), t).compareTo(t.autoGasCost()) > 0);
    }

    private static boolean validCard(String card) {
        return card != null && card.replaceAll("\\s", "").matches("\\d{12,19}");
    }

    // endregion
    // region transfer

    synchronized Map<String, Object> validateTransfer(long uid, Token t, BigDecimal amount, String address,
                                                      Long userUid, boolean autoGas, String comment) {
        Wallet w = wallet(uid), to = null;
        String err = null;
        if (userUid != null) {
            to = wallets.get(userUid);
            if (to == null) err = "The recipient has no wallet";
            else address = to.address(t.chain());
        } else if (!t.chain().validAddress(address)) {
            err = "Not an address on " + t.chain().name();
        } else {
            Long owner = addressOwners.get(addressKey(t.chain(), address));
            to = owner == null ? null : wallets.get(owner); // null: an address outside this server
        }
        if (err == null && to == w) err = "That is this wallet's own address";
        if (err == null && !t.canSend()) err = t.ticker() + " cannot be sent";
        if (err == null && amount.compareTo(Tokens.MIN_TRANSFER) <= 0) err = "Wrong amount";
        Op op = newOp(w, "transfer", t, amount);
        op.source = w.address(t.chain());
        op.destination = address;
        op.peer = to == null ? null : to.uid;
        op.comment = comment;
        if (err == null) err = planGas(w, op, autoGas);
        Map<String, Object> r = obj("can_proceed", err == null, "token", t.slug(), "token_currency", t.ticker(),
                "address", address, "user_uid", userUid == null ? null : userUid.toString(), "amount", amt(amount),
                "comment", comment, "auto_gas", op.autoGasCost != null);
        if (err != null) return r;
        pending.put(op.id, op);
        boolean auto = op.autoGasCost != null;
        r.put("order_id", op.id);
        r.put("commission_amount", amt(auto ? op.autoGasCost : op.gas));
        r.put("commission_currency", auto ? t.ticker() : op.gasToken.ticker());
        r.put("commission_text", auto ? "(buys " + amt(op.gas) + " " + op.gasToken.ticker() + " gas)" : null);
        r.put("netFee", amt(op.gas));
        r.put("maxTotal", amt(op.debit));
        return r;
    }

    synchronized Map<String, Object> confirmTransfer(long uid, String id) {
        Wallet w = wallet(uid);
        Op op = takePending(w, id, "transfer");
        if (!covers(w, op)) {
            op.status = "FAIL";
            record(w, op);
            return obj("success", false, "error_message", "Insufficient balance");
        }
        settle(w, op);
        op.status = "SUCCESS";
        record(w, op);
        Wallet to = op.peer == null ? null : wallets.get(op.peer);
        if (to != null) {
            add(to, op.token, op.amount);
            Op in = new Op(op.id, "transfer", to.uid, true, op.token, op.amount);
            in.source = op.source;
            in.destination = op.destination;
            in.comment = op.comment;
            in.peer = uid;
            in.status = "SUCCESS";
            record(to, in);
        }
        return obj("success", true);
    }

    // endregion
    // region swap

    private static Map<String, Object> swapFail(String ru, String en) {
        return obj("success", false, "messageRu", ru, "messageEn", en);
    }

    private Map<String, Object> swapAnswer(Op op) {
        return obj("success", true, "operationId", op.id, "rate", amt(op.token.rateTo(op.destToken)),
                "outAmount", amt(op.destAmount), "commission_amount", amt(op.commission),
                "commission_currency", op.commissionCurrency, "commission_text", "(" + amt(Tokens.SWAP_FEE_PCT) + "%)",
                "netFee", amt(op.commission), "maxTotal", amt(op.amount));
    }

    synchronized Map<String, Object> validateSwap(long uid, Token from, Token to, BigDecimal amount) {
        Wallet w = wallet(uid);
        String lim = " " + from.ticker();
        if (!from.canSwap() || !to.canSwap() || from == to)
            return swapFail("Обмен этой пары недоступен", "This pair cannot be swapped");
        if (amount.signum() <= 0) return swapFail("Неверная сумма", "Wrong amount");
        if (amount.compareTo(from.min()) < 0)
            return swapFail("Минимальная сумма " + amt(from.min()) + lim, "The minimum is " + amt(from.min()) + lim);
        if (amount.compareTo(from.max()) > 0)
            return swapFail("Максимальная сумма " + amt(from.max()) + lim, "The maximum is " + amt(from.max()) + lim);
        if (amount.compareTo(bal(w, from)) > 0) return swapFail("Недостаточно средств", "Insufficient balance");
        Op op = newOp(w, "swap", from, amount);
        op.destToken = to;
        op.commission = amount.multiply(Tokens.SWAP_FEE_PCT).divide(new BigDecimal(100), 8, RoundingMode.UP);
        op.commissionCurrency = from.ticker();
        op.destAmount = amount.subtract(op.commission).multiply(from.rateTo(to)).setScale(8, RoundingMode.DOWN);
        op.debit = amount;
        op.source = w.address(from.chain());
        op.destination = w.address(to.chain());
        pending.put(op.id, op);
        return swapAnswer(op);
    }

    synchronized Map<String, Object> confirmSwap(long uid, String id) {
        Wallet w = wallet(uid);
        Op op = takePending(w, id, "swap");
        if (!covers(w, op)) {
            op.status = "FAIL";
            record(w, op);
            return swapFail("Недостаточно средств", "Insufficient balance");
        }
        settle(w, op);
        add(w, op.destToken, op.destAmount);
        op.status = "SUCCESS";
        record(w, op);
        return swapAnswer(op);
    }

    // endregion
    // region fiat: directions, withdrawal, deposit

    synchronized List<Object> directions(Token t, String fiat, boolean deposit) {
        List<Object> first = new ArrayList<>(), rest = new ArrayList<>();
        if (deposit ? !t.canDeposit() : !t.canWithdraw()) return first;
        for (Direction d : Tokens.DIRECTIONS) {
            if (deposit ? !d.deposit() : !d.withdraw()) continue;
            (d.currency().equals(fiat) ? first : rest).add(direction(d));
        }
        first.addAll(rest);
        return first;
    }

    private static Map<String, Object> direction(Direction d) {
        return obj("id", d.id(), "name", d.name(), "icon", null, "currency", d.currency());
    }

    private static void checkDirection(Token t, String fiat, Direction d, boolean deposit) {
        if (d == null || (deposit ? !d.deposit() : !d.withdraw())) throw new Fail(400, "Unknown direction");
        if (deposit ? !t.canDeposit() : !t.canWithdraw()) throw new Fail(400, t.ticker() + " is not served there");
        if (fiat != null && !fiat.equals(d.currency())) throw new Fail(400, "The direction pays in " + d.currency());
    }

    /** Withdrawal limits are the direction's fiat limits turned into token amounts. */
    synchronized Map<String, Object> withdrawRate(Token t, String fiat, Direction d) {
        checkDirection(t, fiat, d, false);
        BigDecimal rate = t.rate(d.currency());
        return obj("rate", fiat(rate), "minValue", amt(d.min().divide(rate, 8, RoundingMode.UP)),
                "maxValue", amt(d.max().divide(rate, 8, RoundingMode.DOWN)));
    }

    synchronized Map<String, Object> validateWithdraw(long uid, Direction d, String card, Token t, BigDecimal amount,
                                                      boolean autoGas) {
        checkDirection(t, null, d, false);
        Wallet w = wallet(uid);
        String f = d.currency();
        BigDecimal rate = t.rate(f);
        Op op = newOp(w, "withdraw", t, amount);
        op.source = w.address(t.chain());
        op.destination = card;
        op.direction = d;
        op.fiat = f;
        BigDecimal gross = amount.multiply(rate);
        op.commission = gross.multiply(Tokens.WITHDRAW_FEE_PCT).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        op.commissionCurrency = f;
        op.fiatAmount = gross.subtract(op.commission).setScale(2, RoundingMode.DOWN);
        String err = !validCard(card) ? "Not a card number" : null;
        if (err == null && amount.compareTo(d.min().divide(rate, 8, RoundingMode.UP)) < 0) err = "Below the minimum";
        if (err == null && amount.compareTo(d.max().divide(rate, 8, RoundingMode.DOWN)) > 0) err = "Above the maximum";
        if (err == null) err = planGas(w, op, autoGas);
        Token n = t.nativeToken();
        Map<String, Object> r = obj("can_proceed", err == null, "error_message", err, "destination", card,
                "direction", direction(d), "rate", fiat(rate), "fiatAmount", fiat(op.fiatAmount),
                "estimatedGasFeeCoinAmount", amt(t.chain().gasFee()), "estimatedGasFeeCoinCurrency", n.ticker(),
                "estimatedGasFeeRUBAmount", fiat(n.fiatValue(t.chain().gasFee(), "RUB")),
                "estimatedGasFeeUSDAmount", fiat(n.fiatValue(t.chain().gasFee(), "USD")),
                "estimatedGasFeeEURAmount", fiat(n.fiatValue(t.chain().gasFee(), "EUR")),
                "extraCommission", amt(Tokens.WITHDRAW_FEE_PCT), "autoGasCoinAmount", amt(op.autoGasCost), "currency", f);
        if (err == null) {
            pending.put(op.id, op);
            r.put("withdrawId", op.id);
        }
        return r;
    }

    synchronized void confirmWithdraw(long uid, String id) {
        Wallet w = wallet(uid);
        Op op = takePending(w, id, "withdraw");
        if (!covers(w, op)) {
            op.status = "FAIL";
            record(w, op);
            throw new Fail(409, "Insufficient balance");
        }
        settle(w, op);
        op.status = "SUCCESS";
        record(w, op);
    }

    synchronized Map<String, Object> depositRate(Token t, String fiat, Direction d) {
        checkDirection(t, fiat, d, true);
        return obj("rate", fiat(t.rate(fiat)), "minValue", fiat(d.min()), "maxValue", fiat(d.max()));
    }

    /** Tokens bought: amountOut when it is a positive number, else amountIn (fiat) at the rate. */
    private static BigDecimal tokensBought(Token t, String fiat, String amountIn, String amountOut) {
        BigDecimal out = WalletServer.decimalOrNull(amountOut), in = WalletServer.decimalOrNull(amountIn);
        if (out != null && out.signum() > 0) return out;
        if (in == null) throw new Fail(400, "amountIn or amountOut must be a number");
        return in.divide(t.rate(fiat), 8, RoundingMode.DOWN);
    }

    private Op depositOp(Wallet w, Token t, String fiat, String card, String amountIn, String amountOut) {
        Op op = newOp(w, "deposit", t, tokensBought(t, fiat, amountIn, amountOut));
        op.fiat = fiat;
        op.fiatAmount = t.fiatValue(op.amount, fiat);
        op.source = card;
        op.destination = w.address(t.chain());
        return op;
    }

    synchronized Map<String, Object> validateDeposit(long uid, Direction d, Token t, String card, String name,
                                                     String amountIn, String amountOut) {
        checkDirection(t, null, d, true);
        Op op = depositOp(wallet(uid), t, d.currency(), card, amountIn, amountOut);
        op.direction = d;
        String err = !validCard(card) ? "Not a card number" : name == null || name.isBlank() ? "No cardholder name"
                : op.fiatAmount.compareTo(d.min()) < 0 ? "Below the minimum"
                : op.fiatAmount.compareTo(d.max()) > 0 ? "Above the maximum" : null;
        Map<String, Object> r = obj("can_proceed", err == null, "error_message", err, "destination", op.destination,
                "direction", direction(d), "rate", fiat(t.rate(d.currency())), "fiatAmount", fiat(op.fiatAmount),
                "currency", d.currency());
        if (err == null) {
            pending.put(op.id, op);
            r.put("withdrawId", op.id);
        }
        return r;
    }

    /** The deposit order is placed: it shows in history as in progress until it is paid and confirmed. */
    synchronized Map<String, Object> confirmDeposit(long uid, String id) {
        Wallet w = wallet(uid);
        Op op = takePending(w, id, "deposit");
        op.status = "IN_PROCESS";
        record(w, op);
        return obj("url", baseUrl + "/pay/" + id);
    }

    private Op historyOp(Wallet w, String id, String type) {
        for (Op op : w.history) if (op.id.equals(id) && !op.incoming && op.type.equals(type)) return op;
        return null;
    }

    private void credit(Op op) {
        Wallet w = wallets.get(op.uid);
        add(w, op.token, op.amount);
        op.status = "SUCCESS";
        w.unseen.merge("deposit", 1L, Long::sum);
    }

    /** The user says they paid: credited now when the payment page was paid, else when it is. */
    synchronized boolean confirmDepositPaid(long uid, String id) {
        Wallet w = wallet(uid);
        Op op = historyOp(w, id, "deposit");
        if (op == null) throw new Fail(pending.containsKey(id) ? 409 : 404, "No such placed deposit");
        if (op.status.equals("SUCCESS")) return true;
        op.userConfirmed = true;
        if (op.paid) credit(op);
        return op.paid;
    }

    /** The payment page was paid. Card deposits are credited once the user also confirmed; bank-details ones at once. */
    synchronized Op pay(String id) {
        Op op = deposit(id);
        if (op == null || !op.status.equals("IN_PROCESS")) return op;
        op.paid = true;
        if (op.userConfirmed || op.requisite) credit(op);
        return op;
    }

    synchronized Op deposit(String id) {
        for (Wallet w : wallets.values()) {
            Op op = historyOp(w, id, "deposit");
            if (op != null) return op;
        }
        return null;
    }

    synchronized Map<String, Object> requisiteRate(Token t, String fiat) {
        if (!Tokens.REQUISITE_CURRENCY.equals(fiat) || !t.canDeposit()) throw new Fail(400, "Not served");
        return obj("rate", fiat(t.rate(fiat)), "minValue", fiat(Tokens.REQUISITE_MIN),
                "maxValue", fiat(Tokens.REQUISITE_MAX));
    }

    /** Deposit by bank details: places the order and answers the account to pay to and the sum. */
    synchronized Map<String, Object> requisite(long uid, String fiat, Token t, String card, String name,
                                               String amountIn, String amountOut) {
        requisiteRate(t, fiat);
        Wallet w = wallet(uid);
        Op op = depositOp(w, t, fiat, card, amountIn, amountOut);
        if (!validCard(card) || name == null || name.isBlank()) throw new Fail(422, "Card and name are required");
        if (op.fiatAmount.compareTo(Tokens.REQUISITE_MIN) < 0 || op.fiatAmount.compareTo(Tokens.REQUISITE_MAX) > 0)
            throw new Fail(422, "Outside the limits");
        op.requisite = true;
        op.status = "IN_PROCESS";
        record(w, op);
        return obj("card", Tokens.REQUISITE_CARD, "amount", fiat(op.fiatAmount), "currency", fiat,
                "commission", fiat(BigDecimal.ZERO), "coin_amount", amt(op.amount), "coin_currency", t.ticker());
    }

    // endregion
    // region NFT

    synchronized Map<String, Object> validateNft(long uid, String name, String description, String price,
                                                 String currency, String contentType, byte[] image) {
        Wallet w = wallet(uid);
        Chain c = Tokens.nftChain(currency);
        BigDecimal p = WalletServer.decimalOrNull(price);
        String[] err = image == null || image.length == 0 ? new String[]{"Выберите изображение", "Choose an image"}
                : name == null || name.isBlank() ? new String[]{"Введите название", "Enter a name"}
                : p == null || p.signum() <= 0 ? new String[]{"Неверная цена", "Wrong price"}
                : c == null ? new String[]{"Валюта не поддерживается", "Unsupported currency"} : null;
        Token n = c == null ? null : Tokens.find(c.nativeSlug());
        Op op = null;
        if (err == null) {
            op = newOp(w, "nft", n, c.gasFee());
            op.debit = c.gasFee();
            op.gas = c.gasFee();
            op.gasToken = n;
            op.comment = "NFT " + name;
            op.source = w.address(c);
            op.destination = w.address(c);
            String hash = HexFormat.of().formatHex(Tokens.sha256(image));
            op.nft = new Nft(op.id, uid, name, description == null ? "" : description, amt(p), n.ticker(),
                    amt(c.gasFee()), hash, contentType);
            op.image = image;
            if (!covers(w, op)) {
                err = new String[]{"Недостаточно " + n.ticker() + " для оплаты газа", "Not enough " + n.ticker() + " for the gas fee"};
            } else {
                pending.put(op.id, op);
            }
        }
        boolean ok = err == null;
        return obj("success", ok, "name", name == null ? "" : name, "operationId", ok ? op.id : "",
                "description", description == null ? "" : description, "price", p == null ? "" : amt(p),
                "currency", currency == null ? "" : currency, "ipfsHash", op == null ? "" : op.nft.ipfsHash(),
                "gasFee", c == null ? "" : amt(c.gasFee()), "messageRu", ok ? "" : err[0], "messageEn", ok ? "" : err[1]);
    }

    synchronized Map<String, Object> confirmNft(long uid, String id) {
        Wallet w = wallet(uid);
        Op op = takePending(w, id, "nft");
        if (!covers(w, op)) {
            op.status = "FAIL";
            record(w, op);
            return obj("success", false, "operationId", id, "messageRu", "Недостаточно средств для газа",
                    "messageEn", "Not enough funds for the gas fee");
        }
        settle(w, op);
        op.status = "SUCCESS";
        record(w, op);
        w.nfts.add(op.nft);
        nftImages.put(op.nft.id(), op.image);
        return obj("success", true, "operationId", id);
    }

    synchronized List<String> nftCurrencies() {
        List<String> list = new ArrayList<>();
        for (Chain c : Tokens.CHAINS) if (c.nft()) list.add(Tokens.find(c.nativeSlug()).ticker());
        return list;
    }

    synchronized Map<String, Object> nftList(long uid) {
        List<Object> items = new ArrayList<>();
        for (Nft n : wallet(uid).nfts) {
            items.add(obj("id", n.id(), "name", n.name(), "price", n.price(), "description", n.description(),
                    "currency", n.currency(), "imageUrl", baseUrl + "/nft/image/" + n.id()));
        }
        return obj("items", items);
    }

    synchronized Nft nft(String id) {
        for (Wallet w : wallets.values()) for (Nft n : w.nfts) if (n.id().equals(id)) return n;
        return null;
    }

    synchronized Map<String, Object> nftDetail(String id) {
        Nft n = nft(id);
        if (n == null) throw new Fail(404, "No such NFT");
        return obj("id", n.id(), "name", n.name(), "description", n.description(), "price", n.price(),
                "currency", n.currency(), "gasFee", n.gasFee(), "imageUrl", baseUrl + "/nft/image/" + n.id(),
                "ipfsHash", n.ipfsHash());
    }

    synchronized byte[] nftImage(String id) {
        return nftImages.get(id);
    }

    /** Marks a profile photo as an NFT avatar; the wallet must own an NFT. */
    synchronized void setAvatar(long uid, long imageId) {
        Wallet w = wallet(uid);
        if (w.nfts.isEmpty()) throw new Fail(409, "This wallet owns no NFT");
        w.avatarImageIds.add(imageId);
        avatars.put(imageId, uid);
    }

    synchronized boolean isAvatar(long imageId) {
        return avatars.containsKey(imageId);
    }

    // endregion
    // region history

    private static Boolean success(Op op) {
        return op.status.equals("SUCCESS") ? Boolean.TRUE : op.status.equals("FAIL") ? Boolean.FALSE : null;
    }

    private static String date(long millis) {
        synchronized (DATE) {
            return DATE.format(new Date(millis));
        }
    }

    private Map<String, Object> item(Op op, String f) {
        return obj("success", success(op), "sendType", op.incoming ? "IN" : "OUT", "id", op.id,
                "status", op.status.equals("VALIDATED") ? "IN_PROCESS" : op.status, "created", date(op.created),
                "tokenSlug", op.token.slug(), "token", op.token.ticker(), "amount", amt(op.amount),
                "sourceWallet", op.source, "destinationWallet", op.destination,
                "amountFiat", fiat(op.token.fiatValue(op.amount, f)), "comment", op.comment, "operationType", op.type,
                "destinationToken", op.destToken == null ? null : op.destToken.ticker(),
                "destinationAmount", amt(op.destAmount),
                "destinationAmountFiat", op.destToken == null ? null : fiat(op.destToken.fiatValue(op.destAmount, f)));
    }

    synchronized List<Object> history(long uid, Token t, String fiat) {
        Wallet w = wallet(uid);
        List<Object> list = new ArrayList<>();
        for (int i = w.history.size() - 1; i >= 0; i--) {
            Op op = w.history.get(i);
            if (t == null || op.token == t || op.destToken == t) list.add(item(op, fiat));
        }
        if (t == null) w.unseen.clear();
        return list;
    }

    private Op find(Wallet w, String id) {
        for (Op op : w.history) if (op.id.equals(id)) return op;
        Op op = pending.get(id);
        return op != null && op.uid == w.uid ? op : null;
    }

    synchronized Map<String, Object> detail(long uid, String id, String f) {
        Op op = find(wallet(uid), id);
        if (op == null) throw new Fail(404, "No such operation");
        Map<String, Object> m = item(op, f);
        m.put("fiatAmount", m.remove("amountFiat"));
        boolean out = !op.incoming;
        m.put("commission", out ? amt(op.autoGasCost != null ? op.autoGasCost : op.commission) : null);
        m.put("commissionCurrency", out ? (op.autoGasCost != null ? op.token.ticker() : op.commissionCurrency) : null);
        m.put("gas", out ? amt(op.gas) : null);
        m.put("gas_currency", out && op.gasToken != null ? op.gasToken.ticker() : null);
        m.put("gas_fiat_amount", out && op.gas != null ? fiat(op.gasToken.fiatValue(op.gas, f)) : null);
        m.put("link_title", op.token.chain().name());
        m.put("link_url", baseUrl + "/tx/" + op.id);
        return m;
    }

    synchronized List<Object> shorts(long uid, List<String> ids) {
        Wallet w = wallet(uid);
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            Op op = find(w, id);
            if (op != null) list.add(obj("id", id, "success", success(op)));
        }
        return list;
    }

    synchronized Map<String, Object> notifications(long uid) {
        return obj("transactions", new LinkedHashMap<>(wallet(uid).unseen));
    }

    /** The outgoing side of an operation in any wallet (for the explorer page). */
    synchronized Op operation(String id) {
        Op found = null;
        for (Wallet w : wallets.values()) {
            for (Op op : w.history) if (op.id.equals(id) && (found == null || !op.incoming)) found = op;
        }
        return found;
    }

    // endregion
    // region read-only views for tests

    synchronized Wallet existing(long uid) {
        return wallets.get(uid);
    }

    synchronized Map<String, BigDecimal> balances(long uid) {
        Wallet w = wallets.get(uid);
        return w == null ? Map.of() : java.util.Collections.unmodifiableMap(new LinkedHashMap<>(w.balances));
    }

    synchronized List<Entry> entries(long uid) {
        Wallet w = wallets.get(uid);
        List<Entry> list = new ArrayList<>();
        if (w == null) return list;
        for (Op op : w.history) {
            list.add(new Entry(op.id, op.type, op.incoming, op.token.slug(), op.amount,
                    op.destToken == null ? null : op.destToken.slug(), op.destAmount, op.status,
                    op.incoming ? op.source : op.destination, op.comment));
        }
        return list;
    }

    synchronized long unseen(long uid) {
        Wallet w = wallets.get(uid);
        return w == null ? 0 : w.unseen.values().stream().mapToLong(Long::longValue).sum();
    }

    synchronized <T> List<T> copy(long uid, java.util.function.Function<Wallet, java.util.Collection<T>> part) {
        Wallet w = wallets.get(uid);
        return w == null ? List.of() : List.copyOf(part.apply(w));
    }

    // endregion
}
