// Stand-in for the wallet backend: the server's own table of blockchains, tokens, fiat rates,
// fees and fiat payment directions, plus the number formats the app parses.
package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

final class Tokens {
    private Tokens() {
    }

    /** Fiat currencies the app knows (FiatType / TokenCurrencyType), with their price of 1 USD. */
    static final List<String> FIATS = List.of("RUB", "USD", "EUR");
    private static final Map<String, BigDecimal> PER_USD =
            Map.of("RUB", new BigDecimal("90"), "USD", BigDecimal.ONE, "EUR", new BigDecimal("0.92"));

    /** Swap commission, percent of the amount paid, taken in the token paid. */
    static final BigDecimal SWAP_FEE_PCT = new BigDecimal("0.5");
    /** Withdrawal commission, percent of the fiat payout. */
    static final BigDecimal WITHDRAW_FEE_PCT = BigDecimal.ONE;
    /** Smallest transfer the app allows (TransferActivity.MIN_TRANSFER_SUM), in TON. */
    static final BigDecimal MIN_TRANSFER = new BigDecimal("0.00015");

    /** A blockchain: its native token pays the gas fee of every transfer, withdrawal or mint on it. */
    record Chain(String id, String name, String nativeSlug, BigDecimal gasFee, boolean evm, boolean nft) {
        boolean validAddress(String a) {
            return a != null && a.matches(evm ? "0x[0-9a-fA-F]{40}" : "(UQ|EQ)[A-Za-z0-9_-]{46}");
        }
    }

    record Token(String slug, String code, String ticker, String name, Chain chain, BigDecimal usd,
                 boolean canSend, boolean canDeposit, boolean canWithdraw, boolean canSwap, boolean canTrade,
                 BigDecimal min, BigDecimal max, String color) {
        boolean isNative() {
            return chain.nativeSlug.equals(slug);
        }

        Token nativeToken() {
            return find(chain.nativeSlug);
        }

        /** Price of one token in the fiat, 2 decimals. */
        BigDecimal rate(String fiat) {
            return usd.multiply(PER_USD.get(fiat)).setScale(2, RoundingMode.HALF_UP);
        }

        BigDecimal fiatValue(BigDecimal amount, String fiat) {
            return amount.multiply(rate(fiat)).setScale(2, RoundingMode.HALF_UP);
        }

        /** How many of `to` one of this token buys, from the USD prices. */
        BigDecimal rateTo(Token to) {
            return usd.divide(to.usd, 8, RoundingMode.DOWN);
        }

        /** Token amount that buys this chain's gas fee (auto-gas). */
        BigDecimal autoGasCost() {
            return chain.gasFee.multiply(nativeToken().usd).divide(usd, 8, RoundingMode.UP);
        }
    }

    /** A fiat payment provider; limits are in its currency. */
    record Direction(String id, String name, String currency, boolean deposit, boolean withdraw,
                     BigDecimal min, BigDecimal max) {
    }

    static final Chain TON = new Chain("ton", "The Open Network (TON)", "ton", new BigDecimal("0.01"), false, false);
    static final Chain BSC = new Chain("bsc", "Binance Smart Chain (BEP20)", "bnb", new BigDecimal("0.0005"), true, true);
    static final Chain ETH = new Chain("eth", "Ethereum (ERC20)", "eth", new BigDecimal("0.0003"), true, false);
    static final List<Chain> CHAINS = List.of(TON, BSC, ETH);

    static final List<Token> TOKENS = List.of(
            token("ton", "TON", "TON", "Toncoin (TON)", TON, "5.20", "11111", "0.1", "10000", "#0098EA"),
            token("usdt_ton", "USDT_TON", "USDT", "Tether on TON (USDT)", TON, "1", "11110", "1", "50000", "#26A17B"),
            token("bnb", "BNB", "BNB", "BNB (BNB)", BSC, "300", "11111", "0.005", "100", "#F3BA2F"),
            token("usdt_bep20", "USDT_BEP20", "USDT", "Tether BEP20 (USDT)", BSC, "1", "11110", "1", "50000", "#1BA27A"),
            token("eth", "ETH", "ETH", "Ether (ETH)", ETH, "2500", "11011", "0.001", "50", "#627EEA"),
            token("usdc_erc20", "USDC_ERC20", "USDC", "USD Coin ERC20 (USDC)", ETH, "1", "10010", "1", "50000", "#2775CA"));

    static final List<Direction> DIRECTIONS = List.of(
            new Direction("card-rub", "Bank card RUB", "RUB", true, true, new BigDecimal("500"), new BigDecimal("300000")),
            new Direction("sbp-rub", "Fast payments RUB", "RUB", true, false, new BigDecimal("100"), new BigDecimal("150000")),
            new Direction("card-usd", "Bank card USD", "USD", true, true, new BigDecimal("10"), new BigDecimal("5000")),
            new Direction("sepa-eur", "SEPA transfer EUR", "EUR", true, true, new BigDecimal("10"), new BigDecimal("10000")));

    /** Deposit by bank details: the account the user pays to (digits only; the app groups them), its currency and limits. */
    static final String REQUISITE_CARD = "2200700123456789";
    static final String REQUISITE_CURRENCY = "RUB";
    static final BigDecimal REQUISITE_MIN = new BigDecimal("1000");
    static final BigDecimal REQUISITE_MAX = new BigDecimal("500000");

    /** flags: canSend, canDeposit, canWithdraw, canSwap, canTrade as '1'/'0'. */
    private static Token token(String slug, String code, String ticker, String name, Chain chain, String usd,
                               String flags, String min, String max, String color) {
        return new Token(slug, code, ticker, name, chain, new BigDecimal(usd), flags.charAt(0) == '1',
                flags.charAt(1) == '1', flags.charAt(2) == '1', flags.charAt(3) == '1', flags.charAt(4) == '1',
                new BigDecimal(min), new BigDecimal(max), color);
    }

    /** By slug, code or id, ignoring case; null when the server has no such token. */
    static Token find(String key) {
        if (key == null) return null;
        for (Token t : TOKENS) {
            if (t.slug.equalsIgnoreCase(key) || t.code.equalsIgnoreCase(key)) return t;
        }
        return null;
    }

    static Direction direction(String id) {
        for (Direction d : DIRECTIONS) {
            if (d.id.equals(id)) return d;
        }
        return null;
    }

    static Chain nftChain(String currencyTicker) {
        for (Chain c : CHAINS) {
            if (c.nft && find(c.nativeSlug).ticker.equalsIgnoreCase(currencyTicker)) return c;
        }
        return null;
    }

    /** The wallet's address on a chain, derived from that chain's secret words. */
    static String address(Chain c, String secretWords) {
        byte[] h = sha256((c.id + ":" + secretWords).getBytes(StandardCharsets.UTF_8));
        if (c.evm) return "0x" + HexFormat.of().formatHex(h, 0, 20);
        byte[] raw = new byte[36]; // non-bounceable tag, workchain 0, account hash, CRC16-XMODEM
        raw[0] = 0x51;
        System.arraycopy(h, 0, raw, 2, 32);
        int crc = 0;
        for (int i = 0; i < 34; i++) {
            crc ^= (raw[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        raw[34] = (byte) (crc >> 8);
        raw[35] = (byte) crc;
        return Base64.getUrlEncoder().encodeToString(raw);
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Token amounts: plain decimal without trailing zeros ("1.5", "0"). */
    static String amt(BigDecimal v) {
        return v == null ? null : v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }

    /** Fiat amounts: plain decimal with 2 places. */
    static String fiat(BigDecimal v) {
        return v == null ? null : v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String iconSvg(Token t) {
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"64\" height=\"64\" viewBox=\"0 0 64 64\">"
                + "<circle cx=\"32\" cy=\"32\" r=\"32\" fill=\"" + t.color + "\"/>"
                + "<text x=\"32\" y=\"38\" font-size=\"16\" text-anchor=\"middle\" fill=\"#FFFFFF\" font-family=\"sans-serif\">"
                + t.ticker + "</text></svg>";
    }
}
