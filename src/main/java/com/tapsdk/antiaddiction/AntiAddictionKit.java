/*
 * Holds the logged-in user's state in static fields that every method shares, and runs the
 * play-time countdown on the main looper. login sets the state. enterGame asks the server for the
 * time left with syncPlayTime(0) and starts TICK, which counts remaining and played seconds once a
 * second. leaveGame, logout and timeLimit stop the count and send the played seconds. init must
 * run first, so that IdentifyModel has its preferences and the listener is set; until then the
 * default config keeps both limits on.
 */
package com.tapsdk.antiaddiction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.IdentifyState;
import com.tapsdk.antiaddiction.entities.response.PlayTimeResult;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;
import com.tapsdk.antiaddiction.models.IdentifyModel;
import com.tapsdk.antiaddiction.skynet.AntiAddictionHttp;
import com.tapsdk.antiaddiction.utils.AntiAddictionLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * The anti-addiction core: the logged-in user's token, age range and play time left, the play-time
 * countdown, and the pay limit. Play time and payments are asked of the anti-addiction server.
 */
public class AntiAddictionKit {

    /**
     * Carried by a state read from the kept answers in standalone mode when it is not verified.
     */
    public static final String STANDALONE_TOKEN = "standalone_anti_addiction_token";

    /**
     * Events of the core that the UI shows.
     */
    public interface Listener {
        void onTimeLimit();

        void onLogout();
    }

    private static AntiAddictionFunctionConfig functionConfig = new AntiAddictionFunctionConfig.Builder().build();
    private static Listener listener;
    private static String user;
    /**
     * Empty, never null, between logout and the next login; syncPlayTime and payFields send it as
     * it is.
     */
    private static String token = "";
    /**
     * Reset to -1 by logout.
     */
    private static int ageLimit = -1;
    /**
     * TICK counts it down and startCountdown sets it; a -1 from the server leaves it at -1 with no
     * tick running.
     */
    private static int remainingSeconds;
    /**
     * Set by allowStandalone; standalone becomes true only through checkIfStartStandAloneMode
     * while this is true.
     */
    private static boolean standaloneAllowed;
    private static boolean standalone;

    /**
     * Play-time syncs go out one after another, so the server adds played time before it answers a
     * later entry.
     */
    private static final Scheduler PLAY_TIME_SCHEDULER = Schedulers.from(Executors.newSingleThreadExecutor());
    /**
     * TICK runs on the main thread, as do the answers that deliver hands back.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * True from enterGame until stopCountdown; it blocks a second enterGame and tells a late
     * server answer whether the player is still in the game.
     */
    private static boolean inGame;
    private static int playedSeconds;
    private static final Runnable TICK = new Runnable() {
        @Override
        public void run() {
            // Example: remainingSeconds 3 gives ticks at 1, 2 and 3 seconds; the third leaves 0
            // remaining and 3 played, so timeLimit runs and sends those 3 seconds.
            remainingSeconds--;
            playedSeconds++;
            if (remainingSeconds > 0) {
                HANDLER.postDelayed(this, 1000);
            } else {
                timeLimit();
            }
        }
    };

    /**
     * IdentifyModel.init must run before cachedIdentifyState can find kept states; the given
     * config replaces the default for every later check.
     */
    public static void init(Context context, AntiAddictionFunctionConfig functionConfig, Listener listener) {
        IdentifyModel.init(context);
        AntiAddictionKit.functionConfig = functionConfig;
        AntiAddictionKit.listener = listener;
    }

    /**
     * The user is verified: its token and age range become the current ones.
     */
    public static void login(String user, String token, int ageLimit) {
        AntiAddictionKit.user = user;
        AntiAddictionKit.token = token;
        AntiAddictionKit.ageLimit = ageLimit;
    }

    public static String currentToken() {
        return token;
    }

    public static int currentUserAgeLimit() {
        return ageLimit;
    }

    /**
     * Play time left in seconds; -1 means no limit, as with the time limit off.
     */
    public static int currentUserRemainingTime() {
        return functionConfig.useOnLineTimeLimit ? remainingSeconds : -1;
    }

    /**
     * Starts counting play time down, with the time limit on and a user logged in. The server tells
     * the time left; at 0 the listener hears of the time limit.
     */
    public static void enterGame() {
        // A second call while counting does nothing, so no second countdown or zero-second sync
        // starts.
        if (!functionConfig.useOnLineTimeLimit || user == null || inGame) {
            return;
        }
        inGame = true;
        // The token at entry, compared in startCountdown: if the user logs out, or another logs
        // in, before the answer arrives, the answer is dropped.
        final String enteredToken = token;
        AntiAddictionHttp.deliver(syncPlayTime(0), PLAY_TIME_SCHEDULER, new Callback<PlayTimeResult>() {
            @Override
            public void onSuccess(PlayTimeResult result) {
                startCountdown(enteredToken, result.remainingSeconds);
            }

            @Override
            public void onError(Throwable t) {
                AntiAddictionLogger.e("enterGame: " + t.getMessage());
                // A failed sync counts as no time left, so timeLimit runs at once, provided the
                // player is still in the game with the same token.
                startCountdown(enteredToken, 0);
            }
        });
    }

    /**
     * Stops counting and tells the server the time played.
     */
    public static void leaveGame() {
        if (!inGame) {
            return;
        }
        // stopCountdown runs first, so no TICK adds seconds after the count that syncPlayedSeconds
        // sends.
        stopCountdown();
        syncPlayedSeconds();
    }

    public static void logout() {
        // Runs before the token is cleared, because syncPlayTime reads token while building the
        // request; the last played seconds go out under the user's token.
        leaveGame();
        user = null;
        token = "";
        ageLimit = -1;
        remainingSeconds = 0;
        standalone = false;
        if (listener != null) {
            listener.onLogout();
        }
    }

    public static void checkPayLimit(long amount, Callback<CheckPayResult> callback) {
        // With the payment limit off every amount is allowed, and the callback runs at once on the
        // calling thread rather than later on the main thread.
        if (!functionConfig.usePaymentLimit) {
            CheckPayResult result = new CheckPayResult();
            result.status = true;
            callback.onSuccess(result);
            return;
        }
        // The server's answer, or an AntiServerException for a non-2xx reply, reaches the callback
        // on the main thread.
        AntiAddictionHttp.deliver(AntiAddictionHttp.post("pay/check", payFields(amount), CheckPayResult.class), Schedulers.io(), callback);
    }

    public static void submitPayResult(long amount, Callback<SubmitPayResult> callback) {
        if (!functionConfig.usePaymentLimit) {
            callback.onSuccess(new SubmitPayResult());
            return;
        }
        AntiAddictionHttp.deliver(AntiAddictionHttp.post("pay/submit", payFields(amount), SubmitPayResult.class), Schedulers.io(), callback);
    }

    public static void setRndEnvironment(String rndEnvironment) {
        AntiAddictionHttp.setRndEnvironment(rndEnvironment);
    }

    public static void setUnityVersion(String version) {
        AntiAddictionHttp.setUnityVersion(version);
    }

    /**
     * Whether a failed identity check may fall back on the kept answers; startup sets it.
     */
    public static void allowStandalone(boolean allowed) {
        standaloneAllowed = allowed;
        // Resets the mode, so a new startup never keeps an earlier standalone state.
        standalone = false;
    }

    public static boolean isStandalone() {
        return standalone;
    }

    /**
     * Enters standalone mode when startup allowed it; otherwise fails.
     */
    public static void checkIfStartStandAloneMode(Callback<Boolean> callback) {
        if (standaloneAllowed) {
            standalone = true;
            callback.onSuccess(true);
        } else {
            callback.onError(new IllegalStateException("standalone mode is not allowed"));
        }
    }

    /**
     * The last state the server answered for the user. One that is not verified, or none kept (not
     * verified, no auth record), carries {@link #STANDALONE_TOKEN}.
     */
    public static IdentifyState cachedIdentifyState(String clientId, String user) {
        IdentifyState state = IdentifyModel.cachedIdentifyState(clientId, user);
        // A missing kept state is treated as not verified (2), with hasAuthRecord false.
        if (state == null) {
            state = new IdentifyState();
            state.identifyState = 2;
        }
        // Under review (1) and not verified both carry the standalone token; a verified state
        // keeps the token the server gave.
        if (state.identifyState != 0) {
            state.antiAddictionToken = STANDALONE_TOKEN;
        }
        return state;
    }

    private static void startCountdown(String enteredToken, int seconds) {
        // Ignores an answer that arrives after leaveGame or after the token changed.
        if (!inGame || !enteredToken.equals(token)) {
            return;
        }
        remainingSeconds = seconds;
        if (seconds > 0) {
            // Removing first keeps a single TICK chain, so no second is counted twice.
            HANDLER.removeCallbacks(TICK);
            HANDLER.postDelayed(TICK, 1000);
        } else if (seconds == 0) {
            timeLimit();
        }
    }

    private static void stopCountdown() {
        inGame = false;
        HANDLER.removeCallbacks(TICK);
    }

    private static void timeLimit() {
        // Stops first, so inGame is already false when the listener runs and a later enterGame can
        // start a new countdown.
        stopCountdown();
        syncPlayedSeconds();
        if (listener != null) {
            listener.onTimeLimit();
        }
    }

    /**
     * Tells the server the seconds played since the last sync, if any.
     */
    private static void syncPlayedSeconds() {
        // If nothing was played since the last sync, no request is sent.
        if (playedSeconds == 0) {
            return;
        }
        AntiAddictionHttp.deliver(syncPlayTime(playedSeconds), PLAY_TIME_SCHEDULER, new Callback<PlayTimeResult>() {
            @Override
            public void onSuccess(PlayTimeResult result) {
            }

            @Override
            public void onError(Throwable t) {
                AntiAddictionLogger.e("syncPlayTime: " + t.getMessage());
            }
        });
        // Zeroed right after the request is built, since syncPlayTime has already copied the count
        // into its fields; a failed sync does not restore it.
        playedSeconds = 0;
    }

    private static Observable<PlayTimeResult> syncPlayTime(int seconds) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("token", token);
        fields.put("playedSeconds", seconds);
        return AntiAddictionHttp.post("play/sync", fields, PlayTimeResult.class);
    }

    private static Map<String, Object> payFields(long amount) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("token", token);
        fields.put("amount", amount);
        return fields;
    }
}
