// Stand-in for the anti-addiction server and the real-name part of TapTap's open API: real-name
// states, played time and payments per user, in memory; a user is verified only by submitting a
// person the test or run seeded.
package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taptap.signin.TapTapSignIn;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stands in for the anti-addiction server and the real-name part of TapTap's open API (serve
 * "anti-addiction.example" and "taptap-open-api.example"). People known to the national real-name
 * system are seeded by the test or run ({@link #addPerson}); a user is verified only by submitting
 * such a person's name and ID number, or a TapTap code for one. Played time and payments are kept
 * per verified user.
 */
public class AntiAddictionEndpoints {
    private static final int ADULT_AGE = 18;

    /**
     * Limits for minors: play seconds per day, largest single payment and monthly total (smallest
     * currency unit).
     */
    public int minorDailySeconds = 3600;
    public long minorSinglePaymentCap = 5000;
    public long minorMonthlyPaymentCap = 20000;

    private final Map<String, Person> people = new HashMap<>();
    private final Map<String, Person> tapTapRealNames = new HashMap<>();
    private final Map<String, Person> tapTapCodes = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();

    private static class Person {
        final int age;
        final boolean pending;

        Person(int age, boolean pending) {
            this.age = age;
            this.pending = pending;
        }
    }

    private static class Account {
        int identifyState = 2;
        String token = "";
        int ageLimit = -1;
        boolean hasAuthRecord;
        int isSaveToken;
        LocalDate playDay;
        int playedSeconds;
        YearMonth payMonth;
        long paidThisMonth;
    }

    AntiAddictionEndpoints(LocalServer server) {
        server.route("POST", "/identify/state", (request, path) -> identify(body(request), null))
                .route("POST", "/identify/manual", (request, path) -> {
                    JsonObject body = body(request);
                    return identify(body, person(body.get("name").getAsString(), body.get("idCard").getAsString()));
                })
                .route("POST", "/identify/taptap", (request, path) -> {
                    JsonObject body = body(request);
                    Person person = takeCode(body.get("code").getAsString());
                    if (person == null) {
                        return message(400, "unknown or used code");
                    }
                    return identify(body, person);
                })
                .route("POST", "/play/sync", (request, path) -> syncPlayTime(body(request)))
                .route("POST", "/pay/check", (request, path) -> checkPay(body(request)))
                .route("POST", "/pay/submit", (request, path) -> submitPay(body(request)))
                .route("GET", "/identity/code", (request, path) -> tapTapIdentityCode(request));
    }

    /**
     * A person the real-name system knows; pending ones are still under review.
     */
    public synchronized void addPerson(String name, String idCard, int age, boolean pending) {
        people.put(name + "/" + idCard, new Person(age, pending));
    }

    /**
     * The TapTap account (open id of the sign-in stand-in) has a real-name record for this person.
     */
    public synchronized void setTapTapRealName(String openId, String name, String idCard) {
        tapTapRealNames.put(openId, person(name, idCard));
    }

    private synchronized Person person(String name, String idCard) {
        return people.get(name + "/" + idCard);
    }

    private synchronized Person takeCode(String code) {
        return tapTapCodes.remove(code);
    }

    /**
     * A submission (name and ID number, or a TapTap code) of a known person verifies the user, or
     * puts it under review; of no known person (null) it fails. A state query changes nothing.
     */
    private synchronized MockResponse identify(JsonObject body, Person person) {
        String key = body.get("clientId").getAsString() + "/" + body.get("userId").getAsString();
        Account account = accounts.get(key);
        boolean submission = body.has("name") || body.has("code");
        if (account == null) {
            account = new Account();
            if (submission) {
                accounts.put(key, account);
            }
        }
        // A verified user stays verified.
        if (submission && account.identifyState != 0) {
            account.hasAuthRecord = true;
            if (body.has("isSaveToken")) {
                account.isSaveToken = body.get("isSaveToken").getAsInt();
            }
            if (person == null) {
                account.identifyState = 2;
            } else if (person.pending) {
                account.identifyState = 1;
            } else {
                account.identifyState = 0;
                account.ageLimit = person.age;
                account.token = UUID.randomUUID().toString();
                accountsByToken.put(account.token, account);
            }
        }
        JsonObject state = new JsonObject();
        state.addProperty("identifyState", account.identifyState);
        state.addProperty("antiAddictionToken", account.token);
        state.addProperty("ageLimit", account.ageLimit);
        state.addProperty("hasAuthRecord", account.hasAuthRecord);
        return LocalServer.json(200, state);
    }

    private synchronized MockResponse syncPlayTime(JsonObject body) {
        Account account = accountsByToken.get(body.get("token").getAsString());
        if (account == null) {
            return message(401, "unknown token");
        }
        if (!LocalDate.now().equals(account.playDay)) {
            account.playDay = LocalDate.now();
            account.playedSeconds = 0;
        }
        account.playedSeconds += body.get("playedSeconds").getAsInt();
        JsonObject result = new JsonObject();
        result.addProperty("remainingSeconds", account.ageLimit >= ADULT_AGE ? -1
                : Math.max(0, minorDailySeconds - account.playedSeconds));
        return LocalServer.json(200, result);
    }

    private synchronized MockResponse checkPay(JsonObject body) {
        Account account = accountsByToken.get(body.get("token").getAsString());
        long amount = body.get("amount").getAsLong();
        JsonObject result = new JsonObject();
        if (account == null) {
            result.addProperty("title", "Not verified");
            result.addProperty("description", "Payments need a verified real name.");
        } else if (account.ageLimit < ADULT_AGE && amount > minorSinglePaymentCap) {
            result.addProperty("title", "Payment limit");
            result.addProperty("description", "A single payment may not be over " + minorSinglePaymentCap + ".");
        } else if (account.ageLimit < ADULT_AGE && paidThisMonth(account) + amount > minorMonthlyPaymentCap) {
            result.addProperty("title", "Payment limit");
            result.addProperty("description", "Payments this month may not be over " + minorMonthlyPaymentCap + ".");
        }
        result.addProperty("status", !result.has("title"));
        return LocalServer.json(200, result);
    }

    private synchronized MockResponse submitPay(JsonObject body) {
        Account account = accountsByToken.get(body.get("token").getAsString());
        if (account == null) {
            return message(401, "unknown token");
        }
        account.paidThisMonth = paidThisMonth(account) + body.get("amount").getAsLong();
        return LocalServer.json(200, "{}");
    }

    private static long paidThisMonth(Account account) {
        if (!YearMonth.now().equals(account.payMonth)) {
            account.payMonth = YearMonth.now();
            account.paidThisMonth = 0;
        }
        return account.paidThisMonth;
    }

    /**
     * TapTap: a one-time code for the real-name record of the account whose MAC token signed the
     * request.
     */
    private synchronized MockResponse tapTapIdentityCode(RecordedRequest request) throws Exception {
        TapTapSignIn.Account account = LocalServer.macSigner(request);
        if (account == null) {
            return message(401, "invalid authorization");
        }
        Person person = tapTapRealNames.get(account.openId);
        if (person == null) {
            return message(404, "no real-name record");
        }
        String code = UUID.randomUUID().toString();
        tapTapCodes.put(code, person);
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        return LocalServer.json(200, result);
    }

    private static JsonObject body(RecordedRequest request) {
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    private static MockResponse message(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return LocalServer.json(status, body);
    }
}
