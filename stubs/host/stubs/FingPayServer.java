package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the FingPay transaction server, serving on this machine. It keeps accounts by
 * Aadhaar number and bank IIN (a beneficiary account by account number and IFSC), all opened
 * empty, and really debits, credits, transfers and reports balances. It answers in the
 * TransactionResponse / BalanceEnquiryResponse form: status 10000 with the server code M, CW, CD,
 * BE, FAA, FAC or MS, or another status and a message for what the request can't do. After
 * sessionSeconds the merchant's session has expired and every request gets 10006.
 */
public class FingPayServer {
    private static final String MERCHANT = "merchant", TERMINAL = "STANDIN01";
    private final HttpServer server;
    private final Map<String, Double> balances = new HashMap<>();
    private final Map<String, List<String>> statements = new HashMap<>();
    private final long sessionEnd;
    private long lastRrn;

    /** Port 0 takes a free one. */
    public FingPayServer(int port, long sessionSeconds) throws IOException {
        sessionEnd = System.currentTimeMillis() + sessionSeconds * 1000;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            answer = answer(exchange.getRequestURI().getPath(), JsonParser.parseReader(body).getAsJsonObject());
        } catch (RuntimeException e) {
            answer = status(10001, "Bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static JsonObject status(long statusCode, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", statusCode);
        answer.addProperty("message", message);
        return answer;
    }

    private double balance(String account) {
        return balances.getOrDefault(account, 0.0);
    }

    private void post(String account, double amount, String code, String time) {
        balances.put(account, balance(account) + amount);
        statements.computeIfAbsent(account, a -> new ArrayList<>()).add(time + " " + code + " " + String.format("%+.2f", amount));
    }

    synchronized JsonObject answer(String path, JsonObject request) {
        if (System.currentTimeMillis() > sessionEnd)
            return status(10006, "Session expired, please log in again");
        JsonObject capture = request.getAsJsonObject("captureResponse");
        if (text(capture, "piddata").isEmpty() || text(capture, "hmac").isEmpty() || text(capture, "sessionKey").isEmpty())
            return status(10002, "Biometric data missing");
        if (text(request, "aadhaarNumber").length() != 12)
            return status(10003, "Invalid Aadhaar number");
        String customer = text(request, "aadhaarNumber") + "@" + text(request, "iin");
        String code, from = null, to = null;
        switch (path) {
            case "/aadhaarpay":
            case "/aadhaarpay/iris":
                code = "M";
                from = customer;
                to = MERCHANT;
                break;
            case "/cashwithdrawal":
                code = "CW";
                from = customer;
                break;
            case "/cashdeposit":
                code = "CD";
                to = customer;
                break;
            case "/fundtransfer/aadhaar":
                code = "FAA";
                from = customer;
                to = text(request, "beneficiaryAadhaarNumber") + "@" + text(request, "beneficiaryIin");
                break;
            case "/fundtransfer/account":
                code = "FAC";
                from = customer;
                to = text(request, "accountNumber") + "@" + text(request, "ifsc");
                break;
            case "/balanceenquiry":
                code = "BE";
                break;
            case "/ministatement":
                code = "MS";
                break;
            default:
                return status(10004, "Unknown service " + path);
        }
        double amount = request.has("amount") ? request.get("amount").getAsDouble() : 0;
        String time = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        if (from != null || to != null) {
            if (!(amount > 0))
                return status(10005, "Invalid amount");
            if (from != null && balance(from) < amount)
                return status(10007, "Insufficient funds");
            if (from != null)
                post(from, -amount, code, time);
            if (to != null)
                post(to, amount, code, time);
        }
        JsonObject data = new JsonObject();
        data.addProperty("terminalId", TERMINAL);
        data.addProperty("requestTransactionTime", time);
        data.addProperty("transactionAmount", amount);
        data.addProperty("balanceAmount", balance(customer));
        data.addProperty("bankRRN", String.format("%012d", ++lastRrn));
        data.addProperty("transactionType", code);
        data.addProperty("transactionStatus", "SUCCESS");
        if (code.equals("MS")) {
            JsonArray lines = new JsonArray();
            statements.getOrDefault(customer, new ArrayList<>()).forEach(lines::add);
            data.add("miniStatement", lines);
        }
        JsonObject answer = status(10000, "Transaction successful");
        answer.add("data", data);
        return answer;
    }
}
